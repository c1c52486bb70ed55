/*
 * Lists the progress events a channel reports: eight parameterless game milestones from init to
 * the role page, then five role events that each carry a RoleInfoBean.
 */
package com.cyrelia.function.channel;

import com.cyrelia.common.data.bean.RoleInfoBean;

public interface InternalSdkAgent {

    void gameInit();

    void gameInitSuccess();

    void gameSplashScreenStart();

    void gameSplashScreenSuccess();

    void gameHotfixStart();

    void gameHotfixSuccess();

    void gameServerPage();

    void gameRolePage();

    void roleCreated(RoleInfoBean bean);

    void roleLogin(RoleInfoBean bean);

    void roleLevelUp(RoleInfoBean bean);

    void roleLogout(RoleInfoBean bean);

    void completeTutorial(RoleInfoBean bean);
}

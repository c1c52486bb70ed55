package com.cyrelia.function.channel;

import com.cyrelia.common.data.bean.RoleInfoBean;

/**
 * The game's reports of its own flow and of role events, handed out by IPlatform.getSdkAgent().
 */
public interface SdkAgent {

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

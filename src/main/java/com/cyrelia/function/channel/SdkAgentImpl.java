/*
 * Adapts an InternalSdkAgent to the SdkAgent type by forwarding every method shown here, with its
 * RoleInfoBean where present, unchanged to the delegate and adding no logic of its own.
 */
package com.cyrelia.function.channel;

import com.cyrelia.common.data.bean.RoleInfoBean;

public class SdkAgentImpl implements SdkAgent {

    /**
     * Set once in the constructor and never replaced, so every forwarded call reaches the same
     * delegate.
     */
    private final InternalSdkAgent mDelegate;

    /**
     * No null check happens here; a null delegate only fails later, with a NullPointerException on
     * the first forwarded call.
     */
    public SdkAgentImpl(InternalSdkAgent internalSdkAgent) {
        this.mDelegate = internalSdkAgent;
    }


    @Override
    public void gameInit() {
        mDelegate.gameInit();
    }

    @Override
    public void gameInitSuccess() {
        mDelegate.gameInitSuccess();
    }

    @Override
    public void gameSplashScreenStart() {
        mDelegate.gameSplashScreenStart();
    }

    @Override
    public void gameSplashScreenSuccess() {
        mDelegate.gameSplashScreenSuccess();
    }

    @Override
    public void gameHotfixStart() {
        mDelegate.gameHotfixStart();
    }

    @Override
    public void gameHotfixSuccess() {
        mDelegate.gameHotfixSuccess();
    }

    @Override
    public void gameServerPage() {
        mDelegate.gameServerPage();
    }

    @Override
    public void gameRolePage() {
        mDelegate.gameRolePage();
    }

    @Override
    public void roleCreated(RoleInfoBean bean) {
        mDelegate.roleCreated(bean);
    }

    @Override
    public void roleLogin(RoleInfoBean bean) {
        mDelegate.roleLogin(bean);
    }

    @Override
    public void roleLevelUp(RoleInfoBean bean) {
        mDelegate.roleLevelUp(bean);
    }

    @Override
    public void roleLogout(RoleInfoBean bean) {
        mDelegate.roleLogout(bean);
    }

    @Override
    public void completeTutorial(RoleInfoBean bean) {
        mDelegate.completeTutorial(bean);
    }


}

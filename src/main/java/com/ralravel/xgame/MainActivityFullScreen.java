/*
 * Launch variant that initialises the bootstrap, then marks the game full screen without a
 * screen-mode override.
 */
package com.ralravel.xgame;

import org.bradalix.lib.EvtBootstrap;
import org.bradalix.lib.EvtHelper;

public class MainActivityFullScreen extends MainActivity {
    @Override
    protected void initAfterAttach() {

        EvtBootstrap.init();

        EvtHelper.isFullScreen = true;
        EvtHelper.screenModeOverride = false;
    }
}

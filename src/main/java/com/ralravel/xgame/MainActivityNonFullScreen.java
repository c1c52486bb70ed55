/*
 * Launch variant that initialises the bootstrap, then marks the game windowed without a
 * screen-mode override.
 */
package com.ralravel.xgame;

import org.bradalix.lib.EvtBootstrap;
import org.bradalix.lib.EvtHelper;

public class MainActivityNonFullScreen extends MainActivity {
    @Override
    protected void initAfterAttach() {

        EvtBootstrap.init();

        EvtHelper.isFullScreen = false;
        EvtHelper.screenModeOverride = false;
    }
}

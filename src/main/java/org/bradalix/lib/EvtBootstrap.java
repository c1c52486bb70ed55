package org.bradalix.lib;

/**
 * Runs once per activity, on the UI thread, after the first onResume with the window attached:
 * the UI half of the handshake with the engine, and a fresh read of the content size.
 */
public class EvtBootstrap {
    public static void init() {
        EvtHelper.markActivityUiInited();
        EvtHelper.markSafeAreaDirty();
    }
}

package org.bradalix.lib;

import android.util.Log;

/**
 * Stand-in for the speech-to-text service the engine drives through messages 54 to 58: the cloud
 * recognizer behind it is outside code that this program does not have. It keeps the settings
 * given to initialize and refuses every request, so the engine receives an error
 * (message 2001 {request id}) for each.
 */
public class EvtAudioToText {
    private static EvtAudioToText instance = null;
    private String appId;

    public static void initialize(String appId, String secretId, String secretKey, boolean debug) {
        getInstance().appId = appId;
        Log.i("xgame-log", "EvtAudioToText.initialize " + appId + " (no recognition service in this build)");
    }

    public static EvtAudioToText getInstance() {
        if (instance == null) instance = new EvtAudioToText();
        return instance;
    }

    public boolean recognizeFile(int requestId, String fileName) {
        return false;
    }

    public boolean recognizeMic(int requestId, int format, int durationSec) {
        return false;
    }

    public void stopRequest(int requestId) {
    }

    public void cancelRequest(int requestId) {
    }

    public static void postError(int requestId) {
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(2001);
        EvtHelper.nativePostMsgInt(requestId);
        EvtHelper.nativeEndPostMsg();
    }

    public static void release() {
        instance = null;
    }
}

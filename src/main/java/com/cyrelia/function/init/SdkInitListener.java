package com.cyrelia.function.init;

/**
 * The outcome of an init step: the platform, the channel and their activation requests.
 */
public interface SdkInitListener {

    void onInitSuccess();

    void onInitFail(SqInitError error);
}

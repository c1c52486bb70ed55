package com.navercorp.nng.android.sdk

/**
 * The game's side of the SDK: the lounge was shown or closed, or a banner asked for an in-game menu.
 */
interface NNGCallbackListener {
    fun onSdkDidLoaded()

    fun onSdkDidUnloaded()

    fun onCallInGameMenuCode(menuCode: String)
}

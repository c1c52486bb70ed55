/*
 * Exposes the NNGLink SDK calls as static methods that native code can call, and sends SDK events
 * back to native code through three native methods. Calling initModule sets up the SDK and then
 * registers the event listener, so events reach native code only after that call, or after
 * initListeners is called on its own. A native library that binds the native methods must be
 * loaded before any event fires, or the JVM throws UnsatisfiedLinkError.
 */
package com.navercorp.nng.android.sdk;

import android.app.Activity;

import java.io.IOException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import org.jetbrains.annotations.NotNull;

/*
  C/C++ 코드에서 NNG SDK 를 사용하기 위한 래퍼 클래스.
  SDK 이벤트는 native 메소드(nngSdkLoaded, nngSdkUnLoaded, nngSdkCallInGameMenuCode)로 전달된다.
 */

public class NngNdkWrapper {

    public static void initModule(Activity activity, String gameId, String clientKey, String clientSecret) throws IOException, InvalidKeyException, NoSuchAlgorithmException {
        NNGLink.initModule(activity, gameId, clientKey, clientSecret);
        // The listener is registered only after initModule returns, so if initModule throws, no
        // listener is set.
        initListeners();
    }

    public static void finishSdk() {
        NNGLink.finishSdk();
    }

    /**
     * Each SDK callback passes straight through to its matching native method, and the menu code
     * string is handed over unchanged.
     */
    public static void initListeners() {
        NNGLink.setSdkLoadListener(new NNGCallbackListener() {
            @Override
            public void onSdkDidLoaded() {
                nngSdkLoaded();
            }

            @Override
            public void onSdkDidUnloaded() {
                nngSdkUnLoaded();
            }

            @Override
            public void onCallInGameMenuCode(@NotNull final String menuCode) {
                //게임 입장 코드 수신 처리
                nngSdkCallInGameMenuCode(menuCode);
            }
        });
    }

    public static String getCountryCode(Activity mActivity) {
        return NNGLink.getCountryCode(mActivity);
    }

    public static void startHome(Activity mActivity) {
        NNGLink.startHome(mActivity);
    }

    public static void startFeed(Activity mActivity, int index, boolean isNewPost) {
        NNGLink.startFeed(mActivity, index, isNewPost);
    }

    public static void startBoard(Activity mActivity, int index) {
        NNGLink.startBoard(mActivity, index);
    }

    public static void startSorry(Activity mActivity) {
        NNGLink.startSorry(mActivity);
    }

    // 콜백 함수 관련
    public static native void nngSdkLoaded();

    public static native void nngSdkUnLoaded();

    /**
     * Receives the menu code from onCallInGameMenuCode.
     */
    public static native void nngSdkCallInGameMenuCode(String inGameMenuCode);

}

package org.bradalix.lib;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;

import org.json.JSONObject;

/**
 * The platform SDK as the engine and the activity see it (EvtHelper.getPlatformSDK). PlatformSDK
 * holds the common part; the methods with a default body are the ones a platform adapter fills.
 */
public interface PlatformSDKDelegate {
    void onStart();

    void onRestart();

    void onResume();

    void onPause();

    void onStop();

    void onDestroy();

    void onNewIntent(Intent intent);

    void onConfigurationChanged(Configuration newConfig);

    void setFloatViewVisible(boolean visible);

    boolean isInitSuccessed();

    void onAgeIconClicked();

    void setTrialState(boolean visible);

    void submitGameAction(int action);

    void attachActivity(Activity activity);

    void destroyFloatView();

    ClassLoader wrapClassLoader(ClassLoader orig);

    void setAgreementShown(boolean shown);

    boolean hasAgreement();

    void initSdk(Activity activity, Bundle savedInstanceState);

    void callExtendFunc(String func, JSONObject paramsJson);

    boolean isSubmitGameActionAvailable();

    Resources wrapResources(Resources orig);

    boolean canShowWebPage();

    void showCertificationView();

    void onWindowFocusChanged(boolean hasFocus);

    void startActivity(Intent intent);

    void startActivityForResult(Intent intent, int requestCode);

    Activity getActivity();

    int getGid();

    int getPid();

    default void onCreate(Activity activity, Bundle savedInstanceState) {}

    default void onActivityResult(int requestCode, int resultCode, Intent data) {}

    default void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {}

    default void login() {}

    default boolean isLoggedIn() { return false; }

    default void swichLogin() {}

    default void onCSButtonClicked() {}

    default void onNaverButtonClicked() {}

    default void pay2(PlatformSDKPayParams param) {}

    default void roleReport(PlatformSDKRoleReport param) {}

    default void itemShare(PlatformSDKItemShare param) {}

    default void showFloatView() {}

    default void startExtension() {}

    default void reviewApp() {}

    default boolean isCertificationShown() { return false; }

    default void exitGame() {}

    default void showWebPage(String url) {}

    /** True when the SDK shows its own exit confirmation, so the activity shows none. */
    default boolean handlesExit() { return false; }

    /** Asks the SDK to end the game; it answers through ActivityHandler.onPlatformSdkExit. */
    default void requestExit() { EvtHelper.getMessenger().onPlatformSdkExit(); }

    // Messages the engine may post to ActivityHandler that no platform here implements.
    default void showStoreView() {}

    default void logout() {}

    default void setSwitchAccountListener(boolean enable) {}

    default void showUserCenter() {}

    default void setExitListener(boolean enable) {}

    default void bindAccount() {}

    default void unbindAccount() {}

    default void fetchData(String key) {}

    default void getAnnouncement() {}

    default void exit() {}

    default void initAd() {}

    default void showGameAd() {}

    default void setLoginListener(boolean enable) {}

    default void getFbUser() {}
}

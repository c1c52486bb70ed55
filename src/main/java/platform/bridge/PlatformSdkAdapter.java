/*
 * Adapts the game's cross-platform SDK interface onto the Platform SDK singleton. Activity
 * lifecycle calls are forwarded to Platform, and game requests such as pay, share, role reports
 * and game actions are turned into Platform beans or agent calls. The Platform SDK reports back
 * through onResult, since this adapter is registered as its result listener. onResult turns those
 * codes into the base class's init, login, switch-account and pay callbacks. onCreate must run
 * first, because it stores the activity that later calls read. The switchingAccount flag, raised
 * when an account change starts, decides whether a later cancel counts as a failed switch or a
 * cancelled login.
 */
package platform.bridge;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.cyrelia.common.api.SqResultListener;
import com.cyrelia.common.constants.BundleConstants;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqPayBean;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.platform37.ExitCallback;
import com.cyrelia.platform37.PerformFeature;
import com.cyrelia.platform37.Platform;
import com.cyrelia.platform37.SqSimpleCallback;

import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDK;
import org.bradalix.lib.PlatformSDKItemShare;
import org.bradalix.lib.PlatformSDKPayParams;
import org.bradalix.lib.PlatformSDKRoleReport;
import org.bradalix.lib.PlatformSDKUserInfo;

public class PlatformSdkAdapter extends PlatformSDK implements SqResultListener {
    //此处替换为Platform查看到的游戏appkey
    private final String appKey = "YOUR_APP_KEY";
    private String pendingMessage = "";
    /**
     * Raised only in onNaverButtonClicked. It is cleared when changeAccount throws, on the
     * change-account result, or when a cancel result arrives while it is set.
     */
    private boolean switchingAccount = false; // 追踪是否正在切换账号
    private boolean loginPending = false;

    /**
     * Package-private, so code outside this package obtains instances through SdkAdapterFactory.
     * The flags set here are base-class fields, configured before any lifecycle call.
     */
    PlatformSdkAdapter() {
        super();
        this.reserved = 0x4;
        this.agreementAvailable = false;
        this.webPageEnabled = true;
        this.gameActionAvailable = true;

    }

    /**
     * Android 13+ 请求通知权限
     */
    private void requestNotificationPermission() {
        // The POST_NOTIFICATIONS runtime permission exists only from API 33, so older versions
        // skip the request entirely.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) { // Android 13+
            // The request is issued only while the permission is not granted, so no request is
            // made once the user has allowed it.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                org.bradalix.lib.EvtHelper.requestPermissions(64, 64, 0, null, 2);
            }
        }
    }

    /**
     * 只在 Google Play 版本才请求通知权限
     */
    private void requestNotificationPermissionIfGooglePlay() {
        // 如果 activity 为 null，跳过
        if (activity != null && org.bradalix.lib.EvtHelper.isGooglePlay()) {
            // The activity check comes first because checkSelfPermission needs a context; onCreate
            // calls this right after storing the activity.
            requestNotificationPermission();
        }
    }

    @Override
     public void onCSButtonClicked() {
        // The customer-service button reuses the account-switch path unchanged.
        onNaverButtonClicked();
    }

    @Override
    public void onNaverButtonClicked() {
        // 实现切换账号的逻辑
        try {
            // 这里调用 Platform 中的切换账号方法
            switchingAccount = true; // 设置标记，表示正在切换账号
            // The flag must be set before this call so that onResult treats a following cancel
            // code as a failed switch rather than a cancelled login.
            Platform.getInstance().changeAccount();
        } catch (Exception e) {
            // Clearing here keeps a later plain login cancel from being reported as a switch
            // failure.
            switchingAccount = false; // 失败时重置标记
            Log.e("xgame-log", "切换帐号异常：" + e.toString());
        }
    }

    @Override
    public void reviewApp() {
    }

    @Override
    public void startExtension() {
        Platform.getInstance().showGameHallHome();
    }

    @Override
    public boolean isCertificationShown() {
        Platform.getInstance().startAppReview(activity, null);
        return true;
    }

    @Override
    public void itemShare(PlatformSDKItemShare param) {
        // Only the URL is copied into the bean; every share uses link content, and the type
        // selects the target platform.
        ShareWebBean shareWebBean = new ShareWebBean();
        shareWebBean.setWebPageUrl(param.shareUrl);
        // Types outside 0 to 3 match no case, so nothing is shared and this listener receives no
        // share result.
        switch (param.type) {
            case 0:
                Log.i("xgame-log", "ItemShare 调起Facebook分享页面");
                Platform.getInstance().share(SharePlatformType.FACEBOOK, ShareContentType.LINK, shareWebBean, this);
                break;
            case 1:
                Log.i("xgame-log", "ItemShare 调起KAKAO分享页面");
                Platform.getInstance().share(SharePlatformType.KAKAO, ShareContentType.LINK, shareWebBean, this);
                break;
            case 2:
                Log.i("xgame-log", "ItemShare 调起INSTAGRAM分享页面");
                Platform.getInstance().share(SharePlatformType.INSTAGRAM, ShareContentType.LINK, shareWebBean, this);
                break;
            case 3:
                Log.i("xgame-log", "ItemShare 调起LINE分享页面");
                Platform.getInstance().share(SharePlatformType.LINE, ShareContentType.LINK, shareWebBean, this);
                break;
        }
    }

    @Override
    public boolean isLoggedIn() {
        return false;
    }

    @Override
    public void showFloatView() {
        // Nothing happens until onCreate has stored the activity.
        if (activity != null) {
            Platform.getInstance().performFeature(activity, PerformFeature.PerformFeatureType.SHOW_AGE_APPROPRIATE, null, null);
        }
    }

    @Override
    public void pay2(PlatformSDKPayParams param) {
        // A null cp_param becomes empty so the extend field sent to Platform is never null; the
        // caller's params object is changed in place.
        if (param.cp_param == null) {
            param.cp_param = "";
        }
        // debugLog gates only the logging, and payment proceeds either way.
        if (debugLog) {
            Log.i("xgame-log", "SDK pay info:");
            Log.i("xgame-log", "sid=" + param.sid);
            Log.i("xgame-log", "serverName=" + param.serverName);
            Log.i("xgame-log", "cp_param=" + param.cp_param);
            Log.i("xgame-log", "roleId=" + param.roleId);
            Log.i("xgame-log", "roleName=" + param.roleName);
            Log.i("xgame-log", "roleLevel=" + param.roleLevel);
            Log.i("xgame-log", "money=" + param.money);
            Log.i("xgame-log", "radio=" + param.radio);
            Log.i("xgame-log", "product_name=" + param.subject);
            Log.i("xgame-log", "product_desc=" + param.product_desc);
            Log.i("xgame-log", "cp_param=" + param.cp_param);
        }

        // Each game field maps to one bean setter. Numeric sid and orderTime become decimal
        // strings, e.g. sid 12 gives serverId "12".
        SqPayBean sqPayBean = new SqPayBean();
        sqPayBean.setOrderId(param.order_no)
                .setProductName(param.subject)
                .setServerId(Integer.toString(param.sid))
                .setServerName(param.serverName)
                .setExtend(param.cp_param)
                .setRoleId(param.roleId)
                .setRoleName(param.roleName)
                .setProductDesc(param.product_desc)
                .setProductId(param.product_id)
                .setCurrencyName(param.currency)
                .setMoney(param.money)
                .setTime(Long.toString(param.orderTime))
                .setRadio(param.radio)
                .setRoleLevel(param.roleLevel)
                .setSign(param.sign);
        // The outcome is handled in onResult under request code 2, where only resState 0 counts as
        // success.
        Platform.getInstance().pay(sqPayBean);
    }

    /**
     * Holds the most recent report given to roleReport; it is assigned after dispatch.
     */
    private PlatformSDKRoleReport lastRoleReport;
    @Override
    public void roleReport(PlatformSDKRoleReport param) {
        RoleInfoBean roleInfoBean = new RoleInfoBean();
        // zoneId, roleId and balance become decimal strings. The create and update times are
        // narrowed to int by cast, so values beyond int range wrap.
        roleInfoBean.setServerId(Integer.toString(param.zoneId))
                .setServerName(param.zoneName)
                .setPartyName(param.partyName)
                .setRoleId(Long.toString(param.roleId))
                .setRoleName(param.roleName)
                .setRoleBalance(Long.toString(param.balance))
                .setRoleCreateTime((int) param.roleCreateTime)
                .setRoleLevel(param.roleLevel)
                .setRoleLevelUpTime((int) param.roleUpdateTime)
                .setVipLevel(5);

        if (debugLog) {
            Log.i("xgame-log", "SDK roleReport info:");
            Log.i("xgame-log", "type=" + param.type);
            Log.i("xgame-log", "zoneId=" + param.zoneId);
            Log.i("xgame-log", "roleId=" + param.roleId);
            Log.i("xgame-log", "roleName=" + param.roleName);
            Log.i("xgame-log", "roleLevel=" + param.roleLevel);
            Log.i("xgame-log", "roleCreateTime=" + param.roleCreateTime);
            Log.i("xgame-log", "roleUpdateTime=" + param.roleUpdateTime);
        }
        // Type 0 only signals the role page and ignores the bean. Types 1 to 5 pass the bean to
        // the matching agent event. Any other type dispatches nothing but is still stored below.
        switch (param.type) {
            case 0:
                Platform.getInstance().getSdkAgent().gameRolePage();
                break;
            case 1:
                Platform.getInstance().getSdkAgent().roleCreated(roleInfoBean);
                break;
            case 2:
                Platform.getInstance().getSdkAgent().roleLogin(roleInfoBean);
                break;
            case 3:
                Platform.getInstance().getSdkAgent().roleLevelUp(roleInfoBean);
                break;
            case 4:
                Log.i("xgame-log", "reportGameEvent EVENT_GAME_TUTORIAL_COMPLETION");
                Platform.getInstance().getSdkAgent().completeTutorial(roleInfoBean);
                break;
            case 5:
                Log.i("xgame-log", "reportGameEvent EVENT_EXIT_GAME");
                Platform.getInstance().getSdkAgent().roleLogout(roleInfoBean);
                break;
        }
        lastRoleReport = param;
    }

    @Override
    public void requestExit() {
        // Before the SDK's init has succeeded its exit answers nothing, so the game ends at once.
        if (!isInitSuccessed()) {
            EvtHelper.getMessenger().onPlatformSdkExit();
            return;
        }
        // After init the game exits only when the dialog's onExit fires; onCancel tells the game
        // the exit was cancelled so it can resume.
        Platform.getInstance().showExitDialog(new ExitCallback() {
            @Override
            public void onExit(Bundle data) {
                EvtHelper.getMessenger().onPlatformSdkExit();
            }

            @Override
            public void onCancel() {
                EvtHelper.getMessenger().onExitCancelled();
            }
        });
    }

     @Override
     public void exitGame() {
         Platform.getInstance().openCustomService();
    }

     @Override
     public void showWebPage(String param) {
        // The string goes straight to Platform as the web view target, with no check here.
        Platform.getInstance().openActionWebView(param);
    }
     @Override
        public void swichLogin() {
            Log.i("xgame-log", "PlatformSDK.startExtension");
            // The age-rating config arrives asynchronously. Only a non-empty AGE_APPROPRIATE_ICON
            // value is stored through setAgeIconUrl; otherwise nothing changes.
            Platform.getInstance().performFeature(activity, PerformFeature.PerformFeatureType.AGE_APPROPRIATE_CONFIG, null, new SqSimpleCallback<Bundle>() {
                @Override
                public void onSuccess(@NonNull Bundle result) {
                    String icon = result.getString("AGE_APPROPRIATE_ICON");
                    if (!TextUtils.isEmpty(icon)) {
                        PlatformSDK.setAgeIconUrl(icon);
                    } else {
                        Log.i("xgame-log", "PlatformSDK.startExtension, NO NEED to show ageIcon");
                    }
                }
            });
        }

     @Override
     public void sendGameAction(int action) {
        // Action 3 reports init success and then hotfix start, so the hotfix-start event follows
        // init success. Actions other than 2, 3 and 4 are ignored.
        switch (action) {
            case 2:
                Log.i("xgame-log", "reportGameEvent EVENT_GAME_INIT");
                Platform.getInstance().getSdkAgent().gameInit();
                break;
            case 3:
                Log.i("xgame-log", "reportGameEvent EVENT_GAME_INIT_SUCC");
                Platform.getInstance().getSdkAgent().gameInitSuccess();
                Platform.getInstance().getSdkAgent().gameHotfixStart();
                break;
            case 4:
                Log.i("xgame-log", "reportGameEvent EVENT_GAME_Hotfix_SUCC");
                Platform.getInstance().getSdkAgent().gameHotfixSuccess();
                break;
        }

    }

     @Override
     public void login() {
        // The login result comes back through onResult under CODE_LOGIN. A thrown exception is
        // only logged, and no login callback is raised for it here.
        try {
            Platform.getInstance().login();
        } catch (Exception e) {
            Log.e("xgame-log", "登录异常：" + e.toString());
        }
    }

     @Override
     public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Passed through unfiltered; no request code is checked here.
        Platform.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Activity activity, Bundle savedInstanceState) {
        // Later calls such as showFloatView, swichLogin and the permission request read this
        // field.
        this.activity = activity;
        activity.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        // This adapter is registered as the result listener, so later init, login, pay and account
        // results arrive in onResult.
        Platform.getInstance().init(activity, appKey, this);
        Log.i("xgame-log", "reportGameEvent EVENT_GAME_OPEN");
        // Game-open is reported directly after the init call, without waiting for its result.
        Platform.getInstance().reportGameEvent(false, "game_open", null, "CP调用上报游戏启动");

        // 只在 Google Play 版本时才请求通知权限
        requestNotificationPermissionIfGooglePlay();
    }

     @Override
     public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        Platform.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void onNewIntent(Intent intent) {
        // Forwarded so the Platform SDK sees an intent that reaches the running game (a notification).
        Platform.getInstance().onNewIntent(activity, intent);
    }

    @Override
    public void onResult(int reqCode, int resState, Bundle bundle) {
        // The cases are the SDK constants plus the literals 1000 for cancel and 2 for pay; any
        // other code is ignored.
        switch (reqCode) {
            case CODE_INIT: // 初始化
                Log.i("xgame-log", "--->SDK init state " + resState);
                // The gid and pid are read from assets before the base class hears about init,
                // whatever the state.
                readGidPidFromAssets();
                // Any state other than STATE_OK counts as init failure, and the raw state is
                // passed along.
                this.onInitResult(resState == STATE_OK, resState, null);
                break;
            case CODE_LOGIN: // 登录
                if (bundle != null) {
                    String loginType = bundle.getString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_TYPE);
                    String uid = bundle.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID);
                    String token = bundle.getString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN);


                    if (debugLog) {
                        Log.i("xgame-log", "登录回调:" + "\n loginType:" + loginType + "\n uid:" + uid);
                    }

                    // Success needs a non-null, non-empty token; uid may still be null and is
                    // copied as it is.
                    if (token != null && token.length() != 0) {
                        //登录成功
                        PlatformSDKUserInfo info = new PlatformSDKUserInfo();
                        info.token = token;
                        info.uid = uid;
                        onLoginSuccess(info);
                        // The server-page event is sent only after the base class has been told of
                        // the login.
                        Platform.getInstance().getSdkAgent().gameServerPage();
                    } else {
                        onLoginFail(reqCode, "로그인 실패");
                    }
                } else {
                    onLoginFail(reqCode, "로그인 실패");
                }
                break;
            case CODE_ACCOUNT_LOGOUT: // 登出
                // A logout from the SDK's account panel ends the game's login as well.
                this.onLoginFail(reqCode, "로그아웃");
                break;
            case 1000: // 取消
                // Cancel is shared by login and account switching, so the flag decides which
                // failure to report. It is cleared so the next cancel reads as a login cancel.
                if (switchingAccount) {
                    switchingAccount = false; // 重置切换标记
                    Log.i("xgame-log", "切换账号取消");
                    this.onSwitchAccountFail(reqCode, "계정 전환 실패");
                } else {
                    Log.i("xgame-log", "登陆取消");
                    this.onLoginFail(reqCode, "로그인 취소");
                }
                break;
            case 2: // 支付
                // Only resState 0 is success; the bundle is not read for payments.
                if (resState == 0) {
                    this.onPaySuccess();
                } else {
                    this.onPayFail(reqCode, "지불 실패");
                }
                break;
            case CODE_CHANGE_ACCOUNT: // 切换账号
                // Cleared first so every outcome of the switch, success or failure, ends the
                // pending state.
                switchingAccount = false; // 重置切换标记
                if (bundle != null) {
                    String loginType = bundle.getString(BundleConstants.KeyBundle.KEY_PLATFORM_LOGIN_TYPE);
                    String uid = bundle.getString(BundleConstants.KeyBundle.KEY_PLATFORM_USER_ID);
                    String token = bundle.getString(BundleConstants.KeyBundle.KEY_PLATFORM_TOKEN);

                    if (debugLog) {
                        Log.i("xgame-log", "切换账号成功:" + "\n loginType:" + loginType + "\n uid:" + uid);
                    }

                    if (token != null && token.length() != 0) {
                        //登录成功
                        PlatformSDKUserInfo info = new PlatformSDKUserInfo();
                        info.uid = uid;
                        info.token = token;
                        onSwitchAccountSuccess(info);
                    } else {
                        Log.i("xgame-log", "切换账号失败");
                        this.onSwitchAccountFail(reqCode, "계정 전환 실패");
                    }
                } else {
                    Log.i("xgame-log", "切换账号失败");
                    // A missing bundle is reported with the cancel message, while a bundle without
                    // a token gets the failure message.
                    this.onSwitchAccountFail(reqCode, "계정 전환 취소");
                }
                break;

        }
    }
}

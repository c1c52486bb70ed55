/*
 * Tests the calls the game makes on Platform once init has succeeded. Each test first runs
 * GameHost.ready, which resets the Standin server, starts an activity, accepts the agreement and
 * waits for init success; many tests then log in through StandinSdk. Results are read from
 * callback strings kept in answers, from event names parsed from the log, from requests the
 * Standin server received, and from Robolectric shadows of activities, windows and sensors. The
 * tests run in GameHost.SANDBOX so that the app's start does not leave singletons set up for other
 * test classes. tearDown undoes the global state the tests change.
 */
package com.cyrelia.platform37;

import static com.cyrelia.platform37.GameHost.activity;
import static com.cyrelia.platform37.GameHost.await;
import static com.cyrelia.platform37.GameHost.dialog;
import static com.cyrelia.platform37.GameHost.events;
import static com.cyrelia.platform37.GameHost.idle;
import static com.cyrelia.platform37.GameHost.text;
import static com.navercorp.nng.android.sdk.LoungeTestSupport.top;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.pm.PackageInfo;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;

import com.cyrelia.age.AgeFloatView;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.data.share.ShareContentType;
import com.cyrelia.common.data.share.SharePlatformType;
import com.cyrelia.common.data.share.ShareWebBean;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.diagnostic.DiagnosticAssistantHelper;
import com.cyrelia.function.channel.SdkAgent;
import com.cyrelia.platform37.common.SqAppConfig;
import com.cyrelia.platform37.user.SqUserInfo;
import com.cyrelia.platform37.pay.SqProductDetail;
import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.privoza.login.websocket.StandinSdk;

import app.banner.ui.BannerFragment;
import app.banner.ui.FeedListFragment;
import com.navercorp.nng.android.sdk.ui.WebViewFragment;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import standin.Standin;

/** What the game asks of the platform once init has succeeded, through Platform as the adapter calls it. */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = GameHost.SANDBOX)
public class PlatformJobsTest {

    /**
     * Each entry is "code state" from a callback, sometimes with extra fields appended. JUnit
     * creates a new test instance per test, so the list starts empty.
     */
    private final List<String> answers = new ArrayList<>();

    @After
    public void tearDown() {
        // buglessEnable lives on the shared multiconfig singleton; diagnosticsOn sets it, so it is
        // cleared here after every test.
        SqSdkCommonDataRam.getInstance().getMultiConfig().buglessEnable = false;
        GameHost.finish();
        LoungeTestSupport.close();
    }

    private static RoleInfoBean role() {
        // Role 7001 on server 12 at level 30 is the role whose id and server appear as "7001@12"
        // in the server reports.
        return new RoleInfoBean().setRoleId("7001").setRoleName("Hero").setServerId("12").setServerName("S12").setRoleLevel(30);
    }

    /** The event types the server's "report/event" got, sorted, each with the role it carries. */
    private static List<String> platformReports() {
        List<String> reports = new ArrayList<>();
        for (Object sent : Standin.received("report/event")) {
            Map<?, ?> p = (Map<?, ?>) sent;
            reports.add(p.get("event_type") + " " + p.get("drid") + "@" + p.get("dsid"));
        }
        // Sorting makes the comparison independent of the order in which reports arrived.
        Collections.sort(reports);
        return reports;
    }

    /** sendGameAction and roleReport: the game flow's and the role's events, and the role reports on the server. */
    @Test
    public void roleAndGameFlowReportsReachTheReportersAndTheServer() throws Exception {
        GameHost.ready();
        StandinSdk.login();
        SdkAgent agent = Platform.getInstance().getSdkAgent();
        agent.gameInit();
        agent.gameInitSuccess();
        agent.gameHotfixStart();
        agent.gameHotfixSuccess();
        agent.gameRolePage();
        agent.roleCreated(role());
        agent.roleLogin(role());
        agent.roleLevelUp(role().setRoleLevel(31));
        agent.completeTutorial(role());
        agent.roleLogout(role());
        // All ten game flow and role events reach the event log, but only three of them reach the
        // server as reports.
        assertTrue(events().containsAll(List.of("game_init", "game_init_succ", "game_hotfix_start", "game_hotfix_succ",
                "game_role_select", "game_role_create", "game_role_login", "game_role_level_up", "game_tutorial_completion",
                "game_role_exit")));
        await("role reports", () -> platformReports().size() == 3);
        assertEquals("[createrole 7001@12, entergame 7001@12, levelup 7001@12]", platformReports().toString());
    }

    /** itemShare: the link goes to the app, and its success is reported with the player's role and server. */
    @Test
    public void aSharedLinkIsReportedWithTheRole() throws Exception {
        GameHost.ready();
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        // A package named com.facebook.katana is installed so the Facebook share finds the app to
        // start.
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        StandinSdk.login();
        Platform.getInstance().getSdkAgent().roleLogin(role());
        ShareWebBean link = new ShareWebBean();
        link.setWebPageUrl("https://sdk-api.xscs2.test/page/event");
        Platform.getInstance().share(SharePlatformType.FACEBOOK, ShareContentType.LINK, link,
                (code, state, data) -> answers.add(code + " " + state));
        idle();
        // The request code of the activity the share started is fed back as a RESULT_OK result
        // with no data, completing the share with "4 0".
        int request = shadowOf(activity).getNextStartedActivityForResult().requestCode;
        Platform.getInstance().onActivityResult(request, Activity.RESULT_OK, null);
        await("share result", () -> answers.contains("4 0"));
        await("share report", () -> !Standin.received("activity/sharing").isEmpty());
        Map<?, ?> sent = (Map<?, ?>) Standin.received("activity/sharing").get(0);
        // The sharing report carries the role id, the server as game_area, "facebook" as the share
        // way and act_id 2.
        assertEquals("7001 12 facebook 2", sent.get("role_id") + " " + sent.get("game_area") + " " + sent.get("share_way") + " "
                + sent.get("act_id"));
    }

    /** startExtension and the hall's banner and board: the "naver" plugin's lounge. */
    @Test
    public void theGameHallOpensTheLounge() {
        GameHost.ready();
        Platform.getInstance().showGameHallHome();
        await("the home banners", () -> top() instanceof BannerFragment);
        Platform.getInstance().showGameHallBoard(2);
        await("the board", () -> top() instanceof FeedListFragment);
        // Setting a downtime for the game on the Standin server makes the banner call open the
        // notice page at that URL.
        Standin.setDowntime("xscs2", "https://web.portal.example/notice/xscs2");
        Platform.getInstance().showGameHallBanner();
        await("the notice", () -> top() instanceof WebViewFragment && "https://web.portal.example/notice/xscs2"
                .equals(shadowOf(((WebViewFragment) top()).webView).getLastLoadedUrl()));
    }

    /** isCertificationShown: the review flow runs; with no Play Store here it ends in the review's failure. */
    @Test
    public void inAppReviewAnswersTheGame() {
        GameHost.ready();
        Platform.getInstance().startAppReview(activity, (code, state, data) -> answers.add(code + " " + state));
        await("review result", () -> !answers.isEmpty());
        // No Play Store is present, so the single answer is "7 1".
        assertEquals("[7 1]", answers.toString());
    }

    /** exitGame and showWebPage: the customer-service page with the player's token, and an action page. */
    @Test
    public void customerServiceAndActionPagesOpen() throws Exception {
        GameHost.ready();
        UserInfo user = StandinSdk.login();
        Platform.getInstance().openCustomService();
        idle();
        // Both pages start an activity whose "key_url" extra is the address; the customer-service
        // page carries the logged-in user's token.
        Uri service = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));
        assertEquals("/page/role_list", service.getPath());
        assertEquals(user.token, service.getQueryParameter("token"));

        Platform.getInstance().openActionWebView("https://sdk-api.xscs2.test/page/event");
        idle();
        Uri page = Uri.parse(shadowOf(activity).getNextStartedActivity().getStringExtra("key_url"));
        assertEquals("/page/event", page.getPath());
    }

    /** swichLogin and showFloatView: the age-rating icon for the engine, and its notice. */
    @Test
    public void ageRatingIconAndNotice() {
        GameHost.ready();
        Bundle[] icon = new Bundle[1];
        // AGE_APPROPRIATE_CONFIG answers with a Bundle holding the icon URL; SHOW_AGE_APPROPRIATE
        // opens a SimpleTextDialog with the title and rating.
        Platform.getInstance().performFeature(activity, PerformFeature.PerformFeatureType.AGE_APPROPRIATE_CONFIG, null,
                new SqSimpleCallback<Bundle>() {
                    @Override
                    public void onSuccess(Bundle result) {
                        icon[0] = result;
                    }
                });
        await("age icon", () -> icon[0] != null);
        assertEquals("https://sdk-api.xscs2.test/static/age.png", icon[0].getString("AGE_APPROPRIATE_ICON"));

        Platform.getInstance().performFeature(activity, PerformFeature.PerformFeatureType.SHOW_AGE_APPROPRIATE, null, null);
        DialogFragment notice = dialog("SimpleTextDialog");
        assertEquals("Age rating", text(notice, com.cyrelia.common.R.id.txt_title));
        assertEquals("12+", text(notice, com.cyrelia.common.R.id.txt_content));
    }

    /** The SDK's own age float shows its icon on the game's window once init succeeds. */
    @Test
    public void ageFloatShowsAfterInit() {
        GameHost.ready();
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        // The check passes once any view on the game window is an AgeFloatView.
        await("age float", () -> wm.getViews().stream().anyMatch(v -> v instanceof AgeFloatView));
    }

    /** setSdkLanguage: the SDK's resources follow the chosen language, kept for the next start; null follows the system. */
    @Test
    public void sdkLanguageIsSetAndCleared() {
        GameHost.ready();
        // The activity's locale follows the setting, and so does a new base context from
        // attachBaseContext. After null, the locale returns to the system default.
        assertTrue(Platform.getInstance().setSdkLanguage(Locale.KOREA));
        assertEquals(Locale.KOREA, activity.getResources().getConfiguration().getLocales().get(0));
        assertEquals(Locale.KOREA, Platform.getInstance().attachBaseContext(activity.getApplication().getBaseContext())
                .getResources().getConfiguration().getLocales().get(0));
        Platform.getInstance().setSdkLanguage(null);
        assertEquals(Locale.getDefault(), activity.getResources().getConfiguration().getLocales().get(0));
    }

    /** With diagnostics on, a shake of the device opens the diagnostic assistant over the game. */
    @Test
    public void aShakeOpensTheDiagnosticAssistant() {
        ShadowSensorManager sensors = diagnosticsOn();
        // A single accelerometer event is sent to the registered listeners; idle lets the dialog
        // show.
        sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                .setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER)).setValues(new float[]{30f, 20f, 9.8f})
                .setTimestamp(1).build());
        idle();
        assertNotNull(ShadowDialog.getLatestDialog());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertTrue(events().contains("diagnostic_assistant_home_show"));
    }

    /** The game activity's pause and resume reach the channel: the shake sensor is only heard in the foreground. */
    @Test
    public void lifecycleIsForwardedToTheChannel() {
        ShadowSensorManager sensors = diagnosticsOn();
        // Pausing removes every sensor listener and resuming adds them back.
        GameHost.controller.pause();
        assertTrue(sensors.getListeners().isEmpty());
        GameHost.controller.resume();
        assertFalse(sensors.getListeners().isEmpty());
    }

    /** The app's start with diagnostics on (multiconfig buglessEnable), then the SDK ready on a device with an accelerometer. */
    private static ShadowSensorManager diagnosticsOn() {
        // The order matters. The accelerometer and buglessEnable must be in place before the
        // assistant is initialised. The pause and resume then make the resume-time registration
        // take place, which the assertion below checks.
        GameHost.ready();
        SensorManager manager = (SensorManager) activity.getApplication().getSystemService(SensorManager.class);
        ShadowSensorManager sensors = shadowOf(manager);
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        SqSdkCommonDataRam.getInstance().getMultiConfig().buglessEnable = true;
        DiagnosticAssistantHelper.init(activity.getApplication());
        GameHost.controller.pause().resume();
        assertFalse(sensors.getListeners().isEmpty());
        return sensors;
    }

    /** With the server's touch config on, the first login starts collecting the player's touches. */
    @Test
    public void touchesAreCollectedAfterLogin() throws Exception {
        // The settings run after the server reset and before launch, so touch_config is enabled
        // when the game starts.
        GameHost.ready(() -> Standin.setGameConfig("touch_config", Map.of("enable", true)));
        StandinSdk.login();
        View window = activity.getWindow().getDecorView();
        // Twenty down and up pairs are dispatched at (10, 10) to the window's decor view.
        for (int i = 0; i < 20; i++) {
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
            window.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 10, 10, 0));
        }
        await("touch report", () -> events().contains("touch_information_37_sea"));
    }

    /** The public calls no engine route reaches. */
    @Test
    public void publicCallsWorkWhenCalled() throws Exception {
        GameHost.ready();
        Platform platform = Platform.getInstance();
        UserInfo user = StandinSdk.login();
        platform.getSdkAgent().roleLogin(role());

        platform.track("stage_clear", "boss", Map.of("stage", "3"));
        // The tracked event reaches the server's report/event with the role from roleLogin.
        await("tracked", () -> platformReports().contains("stage_clear 7001@12"));

        platform.callDynamicFunction("remote_7", Map.of("gift", "box"), new SqSimpleCallback<String>() {
            @Override
            public void onSuccess(String result) {
                answers.add("dynamic " + result);
            }
        });
        // The dynamic function answers with the parameters as JSON.
        await("dynamic", () -> answers.contains("dynamic {\"gift\":\"box\"}"));

        platform.showRewardedAd(activity, null, (code, state, data) -> answers.add(code + " " + state + " " + data.getString("ad_name") + " " + data.getString("ad_unit_id")));
        await("rewarded", () -> answers.stream().anyMatch(a -> a.startsWith("6 0")));
        // The rewarded ad answers "6 0" with the ad name and unit id, and the reward is reported
        // to activity/sharing with act_id 5.
        assertTrue(answers.toString(), answers.contains("6 0 admob standin-rewarded"));
        await("reward report", () -> !Standin.received("activity/sharing").isEmpty());
        Map<?, ?> reward = (Map<?, ?>) Standin.received("activity/sharing").get(0);
        assertEquals("5 admob", reward.get("act_id") + " " + reward.get("share_way"));

        platform.queryProductDetails(Collections.singletonList("gem60"), new SqSimpleCallback<Map<String, SqProductDetail>>() {
            @Override
            public void onSuccess(Map<String, SqProductDetail> result) {
                answers.add("products " + result.keySet());
            }

            @Override
            public void onFailed(int code, String msg) {
                answers.add("products failed " + code);
            }
        });
        // Only the arrival of a product answer, success or failure, is checked.
        await("products", () -> answers.stream().anyMatch(a -> a.startsWith("products")));

        SqAppConfig config = platform.getAppConfig();
        // pid, gid and refer come from the app config, while uid and token match the user
        // StandinSdk logged in.
        assertEquals("1 1001 official", config.pid + " " + config.gid + " " + config.refer);
        SqUserInfo info = platform.getUserInfo();
        assertEquals(user.uid + " " + user.token, info.uid + " " + info.token);
        assertEquals(user.uid, platform.getUserId());

        platform.showExitDialog(new ExitCallback() {
            @Override
            public void onExit(Bundle data) {
                answers.add("exit");
            }

            @Override
            public void onCancel() {
                answers.add("stay");
            }
        });
        idle();
        // After one idle, the exit dialog has already called onExit, with no click made.
        assertTrue(answers.contains("exit"));
    }
}

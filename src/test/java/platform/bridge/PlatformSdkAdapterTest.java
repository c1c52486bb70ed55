package platform.bridge;

import static org.bradalix.lib.EngineHost.activity;
import static org.bradalix.lib.EngineHost.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;

import app.banner.ui.BannerFragment;

import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.user.GuestAccount;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.navercorp.nng.android.sdk.LoungeTestSupport;
import com.privoza.login.SqLoginManager;
import com.sq.tool.logger.AndroidLogAdapter;
import com.sq.tool.logger.SQLog;

import org.bradalix.lib.EngineHost;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDKDelegate;
import org.bradalix.lib.PlatformSDKItemShare;
import org.bradalix.lib.PlatformSDKPayParams;
import org.bradalix.lib.PlatformSDKRoleReport;
import org.bradalix.lib.ShadowEvtHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.util.ReflectionHelpers;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import standin.Standin;

/**
 * The engine's calls into the SDK through the platform delegate, and what the engine hears back.
 * A sandbox of its own (a package that does not exist): the logins and pays here leave the SDK's
 * singletons (pay manager, replenishment timer) set up, which other areas' tests expect fresh.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "platform.bridge.sandbox")
public class PlatformSdkAdapterTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    private PlatformSDKDelegate sdk;

    @Before
    public void setUp() throws Exception {
        // a new process of the app: no login manager nor guest account left by an earlier test
        ReflectionHelpers.setStaticField(SqLoginManager.class, "sInstance", null);
        ReflectionHelpers.setStaticField(GuestAccount.class, "sGuestAccount", null);
        EngineHost.game();
        EngineHost.sdkReady();
        sdk = EvtHelper.getPlatformSDK();
    }

    /** Init ends with the game's ids from 37wan_config.xml and the SDK marked ready. */
    @Test
    public void initReadsTheGameIdsAndEnds() {
        assertTrue(sdk.isInitSuccessed());
        assertEquals(1001, sdk.getGid());
        assertEquals(1, sdk.getPid());
    }

    /** A first login registers a guest; the engine gets message 1000 with its uid and token. */
    @Test
    public void loginSendsTheUsersUidAndTokenToTheEngine() {
        UserInfo user = login();
        assertEquals("[msg(1000, " + user.uid + ", " + user.token + ")]", ShadowEvtHelper.messages(1000).toString());
    }

    /** The engine's pay reaches the pay manager; billing's unpaid answer comes back as 1007 and a toast. */
    @Test
    public void payFailsWithoutBillingAsMessage1007AndAToast() {
        login();
        PlatformSDKPayParams order = new PlatformSDKPayParams();
        order.order_no = "cp-7001";
        order.subject = "gem60";
        order.product_id = "gem60";
        order.product_desc = "60 gems";
        order.currency = "USD";
        order.money = 0.99f;
        order.sid = 1;
        order.serverName = "S1";
        order.roleId = 1001;
        order.roleName = "Hero";
        order.roleLevel = 20;
        order.orderTime = 1700000000;
        // a device is up longer than the platform's 2 s guard against repeated pays
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        sdk.pay2(order);
        await("pay result", () -> !ShadowEvtHelper.messages(1007).isEmpty());
        assertEquals("[msg(1007, 2, 지불 실패)]", ShadowEvtHelper.messages(1007).toString());
        assertTrue(EngineHost.toast(), EngineHost.toast().startsWith("Payment service unavailable["));
    }

    /** Type 2 is the role's login: the role becomes the SDK's and the platform hears "entergame". */
    @Test
    public void roleReportSetsTheRoleAndReportsItsLogin() {
        login();
        PlatformSDKRoleReport role = new PlatformSDKRoleReport();
        role.type = 2;
        role.zoneId = 3;
        role.zoneName = "S3";
        role.roleId = 42;
        role.roleName = "Hero";
        role.roleLevel = 12;
        sdk.roleReport(role);
        assertEquals("Hero", UserInfoManager.getInstance().getCurrentRoleInfo().getRoleName());
        await("entergame", () -> reported("report/event", "entergame"));
    }

    /** Game actions 2, 3 and 4: the game's init, its end with the hotfix's start, and the hotfix's end. */
    @Test
    public void gameActionsReportTheGamesInitAndHotfix() {
        // the app is no debug build, so its start turned the SDK's log off; the events are read from it
        SQLog.replaceLogAdapter(new AndroidLogAdapter("sq_sdk"), AndroidLogAdapter.class);
        sdk.submitGameAction(2);
        sdk.submitGameAction(3);
        sdk.submitGameAction(4);
        List<String> events = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("sq_sdk")) {
            int at = item.msg.indexOf("触发上报");
            if (at >= 0) {
                events.add(item.msg.substring(at + 4).replaceFirst(",.*", ""));
            }
        }
        assertEquals(Arrays.asList("game_init", "game_init_succ", "game_hotfix_start", "game_hotfix_succ"), events);
    }

    /** Type 0 shares the link to Facebook through its send intent. */
    @Test
    public void itemShareSendsTheLinkToTheChosenApp() {
        PackageInfo facebook = new PackageInfo();
        facebook.packageName = "com.facebook.katana";
        shadowOf(activity.getPackageManager()).installPackage(facebook);
        PlatformSDKItemShare share = new PlatformSDKItemShare();
        share.type = 0;
        share.shareUrl = "https://sdk-api.xscs2.test/page/event";
        sdk.itemShare(share);
        ShadowActivity.IntentForResult[] started = new ShadowActivity.IntentForResult[1];
        await("share", () -> (started[0] = shadowOf(activity).getNextStartedActivityForResult()) != null);
        Intent send = started[0].intent.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("com.facebook.katana", send.getPackage());
        assertEquals(share.shareUrl, send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** The game hall (the community's lounge) opens on its home. */
    @Test
    public void extensionOpensTheGameHallsHome() {
        sdk.startExtension();
        try {
            await("hall home", () -> LoungeTestSupport.top() instanceof BannerFragment);
        } finally {
            LoungeTestSupport.close();
        }
    }

    /** The review asks Play's review flow, which this machine lacks; the engine is told it was shown. */
    @Test
    public void reviewAsksPlaysReviewFlow() {
        assertTrue(sdk.isCertificationShown());
        await("review asked", () -> ShadowLog.getLogsForTag("sq_sdk").toString().contains("获取ReviewInfo失败"));
    }

    @Test
    public void customerServiceOpensTheServicePage() {
        sdk.exitGame();
        Intent page = started();
        assertEquals(Uri.parse(UrlSqPlatform.CUSTOMER_SERVICE_V3).getPath(), Uri.parse(page.getStringExtra("key_url")).getPath());
    }

    @Test
    public void showWebPageOpensTheActionPage() {
        sdk.showWebPage("https://sdk-api.xscs2.test/page/event");
        Intent page = started();
        assertTrue(page.getStringExtra("key_url"), page.getStringExtra("key_url").startsWith("https://sdk-api.xscs2.test/page/event?"));
    }

    /** The age config's icon reaches the engine as message 1014. */
    @Test
    public void ageIconUrlReachesTheEngine() {
        sdk.swichLogin();
        await("age icon", () -> !ShadowEvtHelper.messages(1014).isEmpty());
        assertEquals("[msg(1014, https://sdk-api.xscs2.test/static/age.png)]", ShadowEvtHelper.messages(1014).toString());
    }

    /** A notification opened while the game runs: its intent becomes the game's, where the push plugin reads it on resume. */
    @Test
    public void aNotificationOpenedWhileRunningReachesThePlatform() {
        Intent tap = new Intent(activity, activity.getClass()).putExtra("google.message_id", "m-1");
        activity.onNewIntent(tap);
        assertSame(tap, activity.getIntent());
    }

    private static UserInfo login() {
        EvtHelper.getPlatformSDK().login();
        await("login", () -> !ShadowEvtHelper.messages(1000).isEmpty());
        return UserInfoManager.getInstance().getCurrentUser();
    }

    private static Intent started() {
        Intent[] intent = new Intent[1];
        await("page", () -> (intent[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return intent[0];
    }

    @SuppressWarnings("unchecked")
    private static boolean reported(String path, String event) {
        for (Object sent : Standin.received(path)) {
            if (event.equals(((Map<String, Object>) sent).get("event_type"))) {
                return true;
            }
        }
        return false;
    }
}

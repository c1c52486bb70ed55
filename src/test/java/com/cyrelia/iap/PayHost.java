/*
 * Sets up the SDK state every pay test needs and gives tests their waits and probes. start starts
 * Standin, builds an activity, stores the app key and fetches the M-init config. It then registers
 * a guest and sets a level-20 role. Each request it posts waits for its answer before the next
 * step uses it. Paid collects the game callback. await turns the main looper until a condition
 * holds or 10 seconds pass. events and reported parse events out of Robolectric's ShadowLog.
 */
package com.cyrelia.iap;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqGppConfigBean;
import com.cyrelia.common.data.bean.SqIapConfigBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.PayInfoModel;
import com.sq.sdk.tool.util.SpUtils;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWindowManagerImpl;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import standin.Standin;

/**
 * The pay jobs' host in tests: an activity, the stand-in servers, the M-init config and a new guest
 * logged in with a role, as the SDK's init and login leave them.
 */
final class PayHost {
    /**
     * Set by start. startPay, toast and FakeBilling.install all use it, so each of them needs
     * start first.
     */
    static Activity activity;

    private PayHost() {
    }

    static void start() throws Exception {
        Standin.start();
        // Robolectric's setup drives the activity through create, start and resume, so dialogs and
        // toasts can attach to its window.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(activity);
        SpUtils.getInstance().setContext(activity.getApplication());
        SqSdkCommonDataRam.getInstance().saveAppKey("YOUR_APP_KEY");
        UrlSqPlatform.setUpHost();
        // post waits until the answer arrives, so the config below is parsed before start goes on.
        JSONObject m = post(SqRequest.of(UrlSqPlatform.URL_M_INIT));
        // The api value from M-init is passed on to the URL setup for the requests that follow.
        UrlSqPlatform.updateUrlWhenActive(m.optString("api"));
        JSONObject game = m.getJSONObject("game");
        SqIapConfigBean.getInstance().parse(game);
        // optJSONObject yields null when M-init has no google_points_config.
        SqGppConfigBean.getInstance().parse(game.optJSONObject("google_points_config"));
        JSONObject guest = post(SqRequest.of(UrlSqPlatform.GUEST_REG));
        // getString throws when the guest answer lacks one of these fields, so start fails at this
        // point.
        UserInfoManager.getInstance().setLoginUser(new UserInfo.GuestUserInfo(guest.getString("uid"),
                guest.getString("token"), guest.getString("uname"), guest.getString("hashed_password")));
        UserInfoManager.getInstance().setCurrentRoleInfo(new RoleInfoBean().setRoleId("1001").setRoleName("Hero")
                .setServerId("1").setServerName("S1").setRoleLevel(20));
        // Runs whatever the login and role change posted to the main looper before a test starts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** What the game would send for a product: role, server, its cp order and price. */
    static PayInfoModel payInfo(String productId, float money) {
        return new PayInfoModel().setProductId(productId).setProductName(productId).setMoney(money)
                .setCurrencyName("USD").setRoleId(1001).setRoleName("Hero").setRoleLevel(20).setServerId("1")
                .setServerName("S1").setOrderId("cp" + System.nanoTime()).setTime("1700000000").setExtend("ext");
    }

    /** The pay's outcome, as the game's callback gets it. */
    static final class Paid implements IPayWay.PayCallback {
        IapContext ctx;
        String outcome;
        SqPayError error;

        @Override
        public void onSuccess(IapContext c) {
            // Every callback stores the context. outcome is set last and is what await waits for.
            ctx = c;
            outcome = "success";
        }

        @Override
        public void onCancel(IapContext c) {
            ctx = c;
            outcome = "cancel";
        }

        @Override
        public void onFailed(IapContext c, SqPayError e) {
            ctx = c;
            error = e;
            outcome = "fail";
        }

        /**
         * Returns itself, so a test can write startPay(...).await(). It fails the test after
         * await's 10 second limit.
         */
        Paid await() throws InterruptedException {
            PayHost.await(() -> outcome != null);
            return this;
        }
    }

    /** Starts a pay as the channel does (SeaChannel.pay); dialogs may still wait for the player. */
    static Paid startPay(PayInfoModel info) {
        Paid paid = new Paid();
        // Each pay gets a new IapContext, which the callback later hands back.
        SqSdkPayManager.getInstance().pay(activity, new IapContext("pay"), info, paid);
        return paid;
    }

    /** The text of the last toast shown on the activity's window, or null. */
    static String toast() {
        // Goes through every view on the window, so a later match replaces an earlier one. If no
        // view has tv_msg, the result is null.
        String text = null;
        ShadowWindowManagerImpl wm = Shadow.extract(activity.getWindowManager());
        for (View v : wm.getViews()) {
            TextView t = v.findViewById(com.cyrelia.common.R.id.tv_msg);
            if (t != null) {
                text = t.getText().toString();
            }
        }
        return text;
    }

    /** The names of the events reported so far in this test, oldest first. */
    static List<String> events() {
        List<String> names = new ArrayList<>();
        for (String event : reported()) {
            // Keeps only the text before the first comma, which is the event name.
            names.add(event.replaceFirst(",.*", ""));
        }
        return names;
    }

    /** The events reported so far, each as "name, params={...}". */
    static List<String> reported() {
        List<String> events = new ArrayList<>();
        // DOTALL lets the group run past line breaks, so a multi-line params map is kept whole
        // after the marker.
        Pattern p = Pattern.compile("触发上报(.*)", Pattern.DOTALL);
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) {
            Matcher m = p.matcher(item.msg);
            if (m.find()) {
                events.add(m.group(1));
            }
        }
        return events;
    }

    static String uid() {
        return UserInfoManager.getInstance().getCurrentUser().uid;
    }

    static JSONObject post(SqRequest request) throws Exception {
        // A one-element array lets the anonymous callback store the answer despite Java's
        // effectively-final rule.
        final JSONObject[] data = new JSONObject[1];
        request.post(new com.cyrelia.common.net.sq.SqHttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject d) {
                data[0] = d;
            }

            @Override
            public void onSeverError(int code, String msg) {
                // A server or request error throws AssertionError from the callback and leaves
                // data empty, so the await below also ends with no answer in time.
                throw new AssertionError(msg);
            }

            @Override
            public void onRequestError(int code, String msg, com.sqnetwork.voly.VolleyError error) {
                throw new AssertionError(msg);
            }
        }, JSONObject.class);
        await(() -> data[0] != null);
        return data[0];
    }

    /** Runs the UI thread until done holds (the servers answer on other threads). */
    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls every 5 ms up to 10000 ms, idling the main looper each time so that answers posted
        // by other threads get delivered.
        long end = System.currentTimeMillis() + 10000;
        while (!done.getAsBoolean() && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(5);
        }
        // One more idle and check after the loop. If the loop ended on the deadline with done
        // still false, the assertion fails.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue("no answer in time", done.getAsBoolean());
    }
}

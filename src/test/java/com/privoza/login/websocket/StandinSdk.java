package com.privoza.login.websocket;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.net.sq.SqRequestTest.Result;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

import standin.Standin;

/** The services' tests' start: the SDK's settings and URLs from the stand-in servers, and a user. */
public final class StandinSdk {

    private StandinSdk() {
    }

    /** As the SDK's init does: app key, hosts, then the URLs of the M-init reply. */
    public static Application start() throws Exception {
        Standin.start();
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        SpUtils.getInstance().setContext(app);
        SqSdkCommonDataRam.getInstance().saveAppKey("YOUR_APP_KEY");
        UrlSqPlatform.setUpHost();
        Result<JSONObject> m = new Result<>(JSONObject.class);
        SqRequest.of(UrlSqPlatform.URL_M_INIT).post(m, JSONObject.class);
        UrlSqPlatform.updateUrlWhenActive(m.await().data.optString("api"));
        return app;
    }

    /** No user and no long connection, whatever the tests before left. */
    public static SqWs loggedOut(Application app) throws InterruptedException {
        UserInfoManager.getInstance().logout();
        SqWs ws = SqWs.getInstance();
        ws.init(app);
        ws.disconnect();
        await("disconnected", () -> !ws.isConnected());
        return ws;
    }

    /** A new guest account of the stand-in, logged in as the login module does. */
    public static UserInfo login() throws Exception {
        Result<JSONObject> reg = new Result<>(JSONObject.class);
        SqRequest.of(UrlSqPlatform.GUEST_REG).post(reg, JSONObject.class);
        JSONObject a = reg.await().data;
        UserInfo user = new UserInfo.SelfUserInfo(a.getString("uid"), a.getString("token"), a.getString("uname"),
                a.getString("hashed_password"));
        UserInfoManager.getInstance().setLoginUser(user);
        return user;
    }

    /** Runs the main looper until the condition holds (10 s at most). */
    public static void await(String what, BooleanSupplier condition) throws InterruptedException {
        long end = System.currentTimeMillis() + 10000;
        boolean met;
        while (!(met = condition.getAsBoolean()) && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
        assertTrue(what, met);
    }
}

/*
 * Sends SqRequest posts to a RecordingServer on loopback and checks both what the SDK sent and how
 * it judged each reply. setUp stores the same key in the SDK's data and in the server, so
 * signatures agree unless a test changes one side. Each test posts through post(), which blocks in
 * Result.await until one of the three callbacks fires. The cases are a good reply, a bad signature
 * or id, a server error code and an HTTP 401.
 */
package com.cyrelia.common.net.sq;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import com.sdk.sq.net.RequestErrorCode;
import com.sdk.sq.net.SqVerifyError;
import com.sq.sdk.tool.util.SpUtils;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The SDK's signed POST: what goes out, and how the reply is checked. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SqRequestTest {

    /**
     * The client signs with this key and the server checks with it. The refusal test changes only
     * the server's copy to break the match.
     */
    private static final String KEY = "test-app-key";
    private RecordingServer mServer;

    /** What a callback was handed: one of the three outcomes. */
    public static class Result<T> extends SqHttpCallback<T> {
        public T data;
        public Integer serverCode;
        public VolleyError error;
        public int errorCode;
        boolean done;

        public Result(Class<T> clz) {
            super(clz);
        }

        @Override
        public void onSuccess(T d) {
            data = d;
            done = true;
        }

        @Override
        public void onSeverError(int code, String msg) {
            serverCode = code;
            done = true;
        }

        @Override
        public void onRequestError(int code, String msg, VolleyError e) {
            errorCode = code;
            error = e;
            done = true;
        }

        /**
         * Polls for up to 10 seconds. Each pass idles the main looper so callbacks posted to the
         * main thread can run, then sleeps 10 ms. If no callback arrives in time, the test fails
         * with "no answer".
         */
        public Result<T> await() throws InterruptedException {
            long end = System.currentTimeMillis() + 10000;
            while (!done && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(10);
            }
            assertTrue("no answer", done);
            return this;
        }
    }

    @Before
    public void setUp() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        SQContextWrapper.init(app);
        SpUtils.getInstance().setContext(app);
        // The SDK signs requests with this key. It matches the KEY the server is built with on the
        // next line.
        SqSdkCommonDataRam.getInstance().saveAppKey(KEY);
        mServer = new RecordingServer(KEY);
    }

    @After
    public void tearDown() {
        mServer.close();
        // The current user is cleared so the login from the first test does not carry over into
        // the others.
        UserInfoManager.getInstance().clearCurrentUser();
    }

    private <T> Result<T> post(String path, Class<T> clz) throws InterruptedException {
        Result<T> result = new Result<>(clz);
        // Every post adds product=p1, which the first test finds in the body.
        SqRequest.of(mServer.url(path)).addParam("product", "p1").post(result, clz);
        return result.await();
    }

    @Test
    public void signedPostCarriesCommonHeadersAndParamsAndItsReplyIsChecked() throws Exception {
        // Logging in supplies the token that becomes the Bearer header and part of the request
        // signature.
        UserInfoManager.getInstance().setLoginUser(new UserInfo.ThirdUserInfo(
                com.cyrelia.common.base.LoginType.GOOGLE, "42", "tok"));
        mServer.reply = "{\"code\":0,\"msg\":\"ok\",\"data\":{\"x\":7}}";

        Result<JSONObject> result = post("/sdk/v1/test", JSONObject.class);

        assertEquals(7, result.data.getInt("x"));
        assertEquals("1", mServer.headers.get("Pid"));
        assertEquals("1001", mServer.headers.get("Gid"));
        assertEquals("1.0.0", mServer.headers.get("Sversion"));
        assertNotNull(mServer.headers.get("Locale"));
        assertEquals("Bearer tok", mServer.headers.get("Authorization"));
        assertNotNull(mServer.headers.get("Req-Id"));
        // The expected signature is the SHA-256 hex of the MD5 hex of path + pid + gid + token +
        // raw body + key, e.g. "/sdk/v1/test" + "1" + "1001" + "tok" + body + KEY.
        assertEquals(RecordingServer.hex("SHA-256", RecordingServer.hex("MD5",
                "/sdk/v1/test" + "1" + "1001" + "tok" + mServer.body + KEY)), mServer.headers.get("Sign"));
        JSONObject body = new JSONObject(mServer.body);
        assertEquals("p1", body.getString("product"));
        assertEquals(1, body.get("pid"));
        assertEquals(1001, body.get("gid"));
        // A millisecond clock value would not fit an int and would parse as Long, so an Integer
        // here means time is sent at a coarser unit.
        assertTrue(body.get("time") instanceof Integer);
        assertEquals("official", body.getString("refer"));
        assertTrue(body.has("os") && body.has("locale") && body.has("timezone") && body.has("vpn_status"));
    }

    @Test
    public void replyWithAWrongSignatureOrRequestIdIsRefused() throws Exception {
        // "0000" can never equal a 32-character hex digest, so this reply must fail verification.
        mServer.replySign = "0000";
        Result<JSONObject> badSign = post("/sdk/v1/test", JSONObject.class);
        assertTrue(badSign.error instanceof SqVerifyError);
        assertEquals(RequestErrorCode.VERIFY, badSign.errorCode);
        assertNull(badSign.data);

        mServer.replySign = null;
        // The server signs with "another" itself, so the signature is consistent. Only the id
        // mismatch can cause the refusal, which shows the id is checked on its own.
        mServer.replyId = "another";
        Result<JSONObject> badId = post("/sdk/v1/test", JSONObject.class);
        assertTrue(badId.error instanceof SqVerifyError);

        mServer.replyId = null;
        // The server now signs with a different key, so the client's recomputed signature no
        // longer matches.
        mServer.key = "someone-else";
        assertTrue(post("/sdk/v1/test", JSONObject.class).error instanceof SqVerifyError);
    }

    @Test
    public void serverErrorCodeGoesToOnSeverError() throws Exception {
        // The HTTP status stays 200 and only the body's code is non-zero, so the result must come
        // through onSeverError rather than onRequestError.
        mServer.reply = "{\"code\":20003,\"msg\":\"wrong password\"}";
        Result<Void> result = post("/sdk/v1/user/login", Void.class);
        assertEquals(Integer.valueOf(20003), result.serverCode);
        assertNull(result.error);
    }

    @Test
    public void http401SendsTheReloginBroadcast() throws Exception {
        // Only the status becomes 401. The test then checks the error's network response and the
        // broadcast that reports the code.
        mServer.status = 401;
        mServer.reply = "{\"code\":401,\"msg\":\"token expired\"}";
        Result<JSONObject> result = post("/sdk/v1/user/bind/list", JSONObject.class);

        assertEquals(401, result.error.networkResponse.statusCode);
        List<Intent> sent = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
        // The latest broadcast is taken because earlier ones may already be in the list.
        Intent intent = sent.get(sent.size() - 1);
        assertEquals(TokenInvalidRequestInterceptor.SY_ERROR_CODE_ACTION, intent.getAction());
        assertEquals(401, intent.getIntExtra(TokenInvalidRequestInterceptor.SY_ERROR_CODE_EXTRA, -1));
    }
}

/*
 * Calls BaseJsObj's page-facing methods directly, as a web page would, and reads their JSON
 * replies. A lambda registered with FunctionRouterManager records each route name and the bundle's
 * "data" string, so page actions are checked without opening real screens. User info is read once
 * while logged out and once after a login and role are set. The test logs out at the end.
 */
package com.cyrelia.common.other;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.base.LoginType;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.route.FunctionRouterManager;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/** The "Tools" object that the SDK's web pages call. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class BaseJsObjTest {

    @Test
    public void toolsAnswersAppAndUserInfoAndRoutesPageRequests() throws Exception {
        SpUtils.getInstance().setContext(RuntimeEnvironment.getApplication());
        // A real activity is set up because BaseJsObj is built with one, and it also serves as the
        // SDK's context.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        SQContextWrapper.init(activity);
        List<String> calls = new ArrayList<>();
        FunctionRouterManager.getInstance().register((a, name, bundle) ->
                calls.add(name + (bundle == null ? "" : ":" + bundle.getString("data"))));
        BaseJsObj tools = new BaseJsObj(activity);

        JSONObject app = new JSONObject(tools.getAndroidAppInfo());
        // Replies are JSON envelopes with a code and a data object, and the app values sit inside
        // data.
        assertEquals(1, app.getInt("code"));
        assertEquals(1001, app.getJSONObject("data").getInt("gid"));
        assertEquals(1, app.getJSONObject("data").getInt("pid"));
        assertEquals("1.0.0", app.getJSONObject("data").getString("sversion"));

        JSONObject nobody = new JSONObject(tools.getAndroidUserInfo());
        // While nobody is logged in, data is still present but has no uid.
        assertFalse(nobody.getJSONObject("data").has("uid"));

        UserInfoManager.getInstance().setLoginUser(new UserInfo.ThirdUserInfo(LoginType.GOOGLE, "42", "tok"));
        UserInfoManager.getInstance().setCurrentRoleInfo(new RoleInfoBean().setRoleId("r7").setServerId("s1"));
        // The role set just above supplies drid and dsid, and the login supplies uid.
        JSONObject user = new JSONObject(tools.getAndroidUserInfo()).getJSONObject("data");
        assertEquals("42", user.getString("uid"));
        assertEquals("r7", user.getString("drid"));
        assertEquals("s1", user.getString("dsid"));

        tools.openBindPage();
        tools.share("{\"url\":\"u\"}");
        // openBindPage routes with no bundle, so only its name is recorded. List equality also
        // checks that the two calls arrived in order.
        assertEquals(List.of("goto_connect_account", "func_share:{\"url\":\"u\"}"), calls);
        // The logout keeps this login out of other tests that use the same singleton.
        UserInfoManager.getInstance().logout();
    }
}

/*
 * Carries out the native functions the JavaScript bridge exposes. UI work (a toast, routing to the
 * account binding page, routing to sharing) is re-posted to the main thread, then needs an
 * activity from the owning bridge's WebView and does nothing without one. The two info methods
 * build JSON strings synchronously on the calling thread, always shaped with a "code" of 1 on
 * success or 0 on failure.
 */
package com.cyrelia.common.other;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Looper;

import com.sq.sdk.tool.util.AppUtils;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.route.FunctionRouterManager;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.user.UserInfo;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;

import org.json.JSONException;
import org.json.JSONObject;

public class DefaultFunctionImpl implements JsInterface.FunctionInterface {

    private final BaseJsObj mBaseJsObj;

    public DefaultFunctionImpl(BaseJsObj baseJsObj) {
        mBaseJsObj = baseJsObj;
    }

    @Override
    public void showTips(String message) {
        // Bridge calls arrive off the main thread; the toast must be shown on it, so the call
        // re-posts itself with the same message and returns.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> showTips(message));
            return;
        }
        // Looked up on the main thread each time, because the WebView may no longer be attached to
        // an activity.
        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }
        ToastView.show(activity, message, 3000, true);
    }

    @Override
    public String getAndroidAppInfo() {
        JSONObject json = new JSONObject();
        try {
            Context context = SQContextWrapper.getApplicationContext();
            // parseInt throws NumberFormatException on a non-numeric config value; for example
            // "1001" becomes 1001, but "" jumps to the catch and the result is {"code":0}.
            int gid = Integer.parseInt(SqSdkCommonDataRam.getInstance().getSqWanConfig().getGameId());
            int pid = Integer.parseInt(SqSdkCommonDataRam.getInstance().getSqWanConfig().getPartner());
            String appName = AppUtils.getAppLabel(context, context.getPackageName());
            String version = AppUtils.getAppVersionName(context);
            int versionCode = AppUtils.getAppVersionCode(context, context.getPackageName());
            String sdkVersion = SqSdkCommonDataRam.getInstance().getSqInfo().sdkVersion;

            JSONObject data = new JSONObject();
            data.put("gid", gid);
            data.put("pid", pid);
            data.put("appName", appName);
            data.put("version", version);
            data.put("versionCode", versionCode);
            data.put("sversion", sdkVersion);

            // Set only after every field has been read, so a failure anywhere above never leaves
            // code 1 in the result.
            json.put("code", 1);
            json.put("data", data);
        } catch (Exception e) {
            try {
                json.put("code", 0);
                // With org.json, putting null removes the key, so the failure result is just
                // {"code":0} with no data entry.
                json.put("data", null);
            } catch (JSONException e1) {
                //ignore
            }
        }
        return json.toString();
    }

    @Override
    public String getAndroidUserInfo() {
        JSONObject json = new JSONObject();
        try {
            UserInfo userInfo = UserInfoManager.getInstance().getCurrentUser();
            RoleInfoBean roleInfoBean = UserInfoManager.getInstance().getCurrentRoleInfo();

            JSONObject data = new JSONObject();
            // Null values are removed rather than written as JSON null, so with a user but no role
            // only "uid" appears in data, and with neither, data is an empty object.
            data.put("uid", userInfo == null ? null : userInfo.uid);
            data.put("dsid", roleInfoBean == null ? null : roleInfoBean.getServerId());
            data.put("dsname", roleInfoBean == null ? null : roleInfoBean.getServerName());
            data.put("drid", roleInfoBean == null ? null : roleInfoBean.getRoleId());
            data.put("drname", roleInfoBean == null ? null : roleInfoBean.getRoleName());

            json.put("code", 1);
            json.put("data", data);
        } catch (Exception e) {
            try {
                json.put("code", 0);
                json.put("data", null);
            } catch (JSONException e1) {
                //ignore
            }
        }
        return json.toString();
    }

    @Override
    public void openBindPage() {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(this::openBindPage);
            return;
        }
        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }
        // No extra arguments are passed to the route; the activity alone is enough for it.
        FunctionRouterManager.getInstance().call(activity, "goto_connect_account", null);
    }

    @Override
    public void share(String data) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            ThreadHelper.getInstance().postRunInUiThread(() -> share(data));
            return;
        }
        Activity activity = mBaseJsObj.getActivityFromWebView();
        if (activity == null) {
            return;
        }
        Bundle bundle = new Bundle();
        // The script's string is forwarded unparsed under the key "data" for the share route to
        // interpret.
        bundle.putString("data", data);
        FunctionRouterManager.getInstance().call(activity, "func_share", bundle);
    }
}

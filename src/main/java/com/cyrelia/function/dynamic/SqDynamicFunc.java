/*
 * Routes a named dynamic API call: names of the form remote_ followed by a positive number become
 * a POST to the platform's dynamic API endpoint, and any other name fails at once. One lazily
 * created instance serves all callers, and HTTP outcomes are mapped back onto the caller's
 * callback.
 */
package com.cyrelia.function.dynamic;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.util.TypeUtil;

import java.util.Map;

import org.json.JSONObject;

public class SqDynamicFunc {

    private static volatile SqDynamicFunc sInstance;

    /**
     * Double-checked locking: the volatile field lets the unsynchronized first check see a fully
     * built instance, and the second check inside the lock stops two threads from both creating
     * one.
     */
    public static SqDynamicFunc getInstance() {
        if (sInstance == null) {
            synchronized (SqDynamicFunc.class) {
                if (sInstance == null) {
                    sInstance = new SqDynamicFunc();
                }
            }
        }
        return sInstance;
    }

    private SqDynamicFunc() {
    }

    private static final String TAG = "【DynamicFunc】";

    /**
     * Remote calls hand the callback a String, so callers of remote_ APIs must use String for T;
     * apiName and callback must be non-null.
     */
    @SuppressWarnings("unchecked")
    public <T> void callDynamicFunction(String apiName, Map<String, Object> param,
                                        SqSimpleInternalCallback<T> callback) {
        SqLogUtil.i(TAG + "调用动态接口" + apiName + ", param=" + param);
        // For example remote_12 is stripped to 12 and sent as api_type 12, while remote_0 or a
        // plain name such as login reaches the Not support failure with code -1.
        if (apiName.startsWith("remote_")) {
            int apiType = TypeUtil.safeParseInteger(apiName.replace("remote_", ""), 0);
            if (apiType > 0) {
                callHttpFunction(apiType, param, (SqSimpleInternalCallback<String>) callback);
                return;
            }
        }

        callback.onFailed(-1, "Not support " + apiName);

    }

    /**
     * A null param omits json_data entirely; server errors map to -1 and request errors to -2,
     * dropping the original errCode, and a null success body becomes an empty string.
     */
    private void callHttpFunction(int apiType, Map<String, Object> param,
                                  final SqSimpleInternalCallback<String> callback) {
        SqRequest request = SqRequest.of(UrlSqPlatform.URL_DYNAMIC_API);
        if (param != null) {
            request.addParam("json_data", new JSONObject(param).toString());
        }
        request.addParam("api_type", apiType)
                .post(new SqHttpCallback<String>() {
                    @Override
                    public void onSuccess(String data) {
                        callback.onSuccess(data == null ? "" : data);
                    }

                    @Override
                    public void onSeverError(int errCode, String errMsg) {
                        callback.onFailed(-1, errMsg);
                    }

                    @Override
                    public void onRequestError(int errCode, String errMsg, VolleyError error) {
                        callback.onFailed(-2, errMsg);
                    }
                }, String.class);
    }

}

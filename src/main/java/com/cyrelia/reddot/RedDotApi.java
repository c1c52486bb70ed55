/*
 * Wraps the two red-dot HTTP calls, which post keys to the platform's get and read endpoints, and
 * declares the Gson beans that the get response is parsed into. The manager supplies the
 * callbacks, and this class keeps no state.
 */
package com.cyrelia.reddot;

import com.google.gson.annotations.SerializedName;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;

import java.util.Collection;
import java.util.List;

class RedDotApi {

    private RedDotApi() {}

    /**
     * 通过业务方的自定义名称(key) 获取红点情况.
     */
    static void requestRedDots(Collection<String> keys, SqHttpCallback<RedDotDataBean> callback) {
        // Null or empty key sets send no request and never invoke the callback.
        if (keys == null || keys.isEmpty()) {
            return;
        }

        // Keys are joined into one comma-separated parameter, e.g. [a, b] becomes "a,b".
        String entry = String.join(",", keys);
        SqRequest.of(UrlSqPlatform.URL_RED_DOT_GET)
                .addParam("red_dot_title", entry)
                .post(callback, RedDotDataBean.class);
    }

    /**
     * 红点设置为已读
     */
    static void requestRedDotCallback(String key, SqHttpCallback<Void> callback) {
        SqRequest.of(UrlSqPlatform.URL_RED_DOT_CALLBACK)
                .addParam("red_dot_title", key)
                .post(callback, Void.class);
    }

    /**
     * Response body: res_data maps to the list of beans.
     */
    static class RedDotDataBean {
        @SerializedName("res_data")
        List<RedDotBean> list;
    }

    static class RedDotBean {
        /**
         * 类型
         */
        @SerializedName("red_dot_type")
        int type;

        /**
         * 唯一标识
         */
        @SerializedName("red_dot_title")
        String title;

        /**
         * 数字类型需显示的数量
         */
        int num;

        @Override
        public String toString() {
            return title + "(t=" + type + "/n=" + num + ")";
        }
    }
}

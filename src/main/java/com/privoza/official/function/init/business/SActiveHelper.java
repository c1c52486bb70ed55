/*
 * Sends the S-layer init request and turns the JSON response into side effects and a small result
 * bean. On success it applies server URL overrides from "api", passes "announcement" to the
 * announcement bean and parses "protocol" into an SActiveBean before calling the success callback.
 * Server errors and request errors are each reported and handed to onInitFail as an SqInitError
 * under ERROR_HTTP_S. Each parsing step catches its own exceptions, so a malformed section only
 * logs and does not stop the other sections or the success callback.
 */
package com.privoza.official.function.init.business;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.data.bean.SqAnnouncementBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.function.init.SqInitError;

import org.json.JSONObject;

/**
 * s层激活业务
 */
class SActiveHelper {

    private static final String TAG = "【Init S】";

    void active(final SActiveListener listener) {
        SqLogUtil.d(TAG + "s层激活");
        SqRequest.of(UrlSqPlatform.URL_S_INIT_NEW)
                .post(new SqHttpCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject response) {
                        SqLogUtil.i(TAG + "s层激活成功");
                        // URLs and announcement are applied before the listener is told, so they
                        // are already updated when ChannelInit shows an agreement dialog.
                        parseApi(response);
                        parseAnnouncement(response);
                        listener.onInitSuccess(parseSActiveBean(response));
                    }

                    @Override
                    public void onSeverError(int code, String msg) {
                        // onSeverError carries the server's error code and message, while
                        // onRequestError carries the transport error object.
                        SqLogUtil.e(TAG + "s层激活失败, " + wrapStr(code, msg));
                        BuglessAction.reportCatchException(new RequestException(), wrapStr(code, msg), BuglessActionType.S_INIT);
                        listener.onInitFail(SqInitError.httpRespError(SqInitError.ERROR_HTTP_S, code, msg));
                    }

                    @Override
                    public void onRequestError(int code, String msg, VolleyError error) {
                        SqLogUtil.e(TAG + "s层激活异常, " + msg);
                        BuglessAction.reportCatchException(error, msg, BuglessActionType.S_INIT);
                        listener.onInitFail(SqInitError.httpReqError(SqInitError.ERROR_HTTP_S, error));
                    }
                });
    }

    private void parseApi(JSONObject response) {
        try {
            JSONObject api = response.optJSONObject("api");
            updateUrl(api);
        } catch (Exception e) {
            SqLogUtil.e(TAG + "解析api异常", e);
        }
    }

    private void parseAnnouncement(JSONObject response) {
        try {
            JSONObject announcement = response.optJSONObject("announcement");
            SqAnnouncementBean.getInstance().parse(announcement);
        } catch (Exception e) {
            SqLogUtil.e(TAG + "解析公告异常", e);
        }
    }

    /**
     * Returns null when "protocol" is missing or parsing throws, and ChannelInit treats null as no
     * re-sign config. Missing fields default to version 0, need_resign false and an empty
     * resign_url.
     */
    private SActiveBean parseSActiveBean(JSONObject response) {
        try {
            JSONObject protocol = response.optJSONObject("protocol");
            if (protocol == null) {
                return null;
            }
            SActiveBean bean = new SActiveBean();

            bean.privacyVersion = protocol.optInt("version", 0);
            bean.needResignPrivacy = protocol.optBoolean("need_resign");
            bean.resignPrivacyUrl = protocol.optString("resign_url");
            return bean;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * 解析url
     */
    private void updateUrl(JSONObject response) {
        // Each URL is replaced only when the server sends a non-empty value; otherwise the current
        // static value in UrlSqPlatform stays. For example, a "user" object with only privacy_url
        // changes SEA_PRIVACYPOLICY alone.
        if (response == null) {
            return;
        }
        JSONObject user = response.optJSONObject("user");
        if (user == null) {
            return;
        }
        String agreementUrl = user.optString("agreement_url");
        String privacyUrl = user.optString("privacy_url");
        String contactUrl = user.optString("contact_url");
        String infoCollectionStatement = user.optString("info_collection_statement"); //个人信息收集说明
        if (!TextUtils.isEmpty(agreementUrl)) {
            UrlSqPlatform.SEA_TERMSOFSERVICE = agreementUrl;
        }
        if (!TextUtils.isEmpty(privacyUrl)) {
            UrlSqPlatform.SEA_PRIVACYPOLICY = privacyUrl;
        }
        if (!TextUtils.isEmpty(contactUrl)) {
            UrlSqPlatform.SEA_CONTACTUS = contactUrl;
        }
        if (!TextUtils.isEmpty(infoCollectionStatement)) {
            UrlSqPlatform.SEA_COLLECTION = infoCollectionStatement;
        }
    }

    /**
     * Protocol section of the init response. ChannelInit compares privacyVersion with the saved
     * version to decide whether to show a re-sign.
     */
    public static class SActiveBean {
        public int privacyVersion;
        public boolean needResignPrivacy;
        public String resignPrivacyUrl;
    }

    /**
     * Success carries the bean, which may be null, and failure carries the mapped init error.
     */
    public interface SActiveListener {
        void onInitSuccess(SActiveBean bean);

        void onInitFail(SqInitError error);
    }

}

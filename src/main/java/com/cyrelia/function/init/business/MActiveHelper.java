/*
 * Sends the M init request and applies its response. The "api" host is set first. Each config
 * section under "game" then goes to its parser or shared singleton, and the update config goes
 * back to the caller through ActiveListener. All parsing runs inside one try block, so any
 * exception makes the whole activation fail, but parsers that already ran are not rolled back.
 * Server errors and request errors are logged, sent to the exception reporter and turned into
 * SqInitError with the ERROR_HTTP_M code.
 */
package com.cyrelia.function.init.business;

import android.text.TextUtils;

import com.sq.sdk.tool.util.SpUtils;
import com.sq.sdk.tool.util.SqLogUtil;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.data.bean.SqAgeAppropriateBean;
import com.cyrelia.common.data.bean.SqGameHallBean;
import com.cyrelia.common.data.bean.SqGppConfigBean;
import com.cyrelia.common.data.bean.SqIapConfigBean;
import com.cyrelia.common.data.bean.SqLoginStyleBean;
import com.cyrelia.common.data.bean.SqMoreServiceStyleBean;
import com.cyrelia.common.data.bean.SqPermissionConfigBean;
import com.cyrelia.common.data.bean.SqPgsSwitchBean;
import com.cyrelia.common.data.bean.SqPrivacyConfigBean;
import com.cyrelia.common.data.bean.SqPushProtocolBean;
import com.cyrelia.common.data.bean.SqSwitchBean;
import com.cyrelia.common.data.bean.SqThirdLoginPassBean;
import com.cyrelia.common.data.bean.SqTouchConfigBean;
import com.cyrelia.common.data.bean.SqUpdateConfigBean;
import com.cyrelia.common.data.parser.SqLoginStyleParser;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.function.init.SqInitError;

import org.json.JSONObject;

/**
 * m层激活
 */
class MActiveHelper {

    private static final String TAG = "【Init M】";

    /**
     * Each of the three callback handlers below ends by calling exactly one listener method, so
     * every handled response gives the caller either success or failure.
     */
    void active(final ActiveListener listener) {
        SqLogUtil.d(TAG + "m层激活");
        SqRequest.of(UrlSqPlatform.URL_M_INIT).post(new SqHttpCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject json) {
                // Stays null unless parsing throws, and it alone decides which listener method
                // runs after the try block.
                SqInitError error = null;
                // Stays null when the response has no "game" object, and activation still
                // succeeds, passing null to onActiveSuccess.
                SqUpdateConfigBean updateBean = null;
                try {
                    // api
                    String apiHost = json.optString("api");
                    UrlSqPlatform.updateUrlWhenActive(apiHost);

                    JSONObject game = json.optJSONObject("game");
                    // Without a "game" object none of the section parsers run, so config state
                    // held from before is left as it was.
                    if (null != game) {
                        // 风格配置
                        checkStyleConfig(game);

                        // 绑定中心弹窗配置
                        checkBindPopupConfig(game);

                        // 权限配置
                        checkPermissionConfig(game);

                        // 隐私配置
                        checkPrivacyConfig(game);

                        // pgs配置
                        checkPgsSwitch(game);

                        // 注销配置
                        checkCancelConfig(game);

                        // gpp解析
                        checkGPPConfig(game);

                        // Naver游戏大厅解析
                        checkNaverConfig(game);

                        // 三方登录渠道配置解析
                        checkThirdLoginPassConfig(game);

                        // 海外环境、渠道开关
                        checkSwitchConfig(game);

                        // 解析 iap 验单配置
                        SqIapConfigBean.getInstance().parse(game);

                        // 解析 防沉迷配置
                        SqAgeAppropriateBean.getInstance().parse(game);

                        // push屏蔽协议
                        SqPushProtocolBean.getInstance().parse(game);

                        // 更新配置
                        updateBean = parseUpdateConfig(game);

                        // 解析点击配置
                        SqTouchConfigBean.getInstance().parseTouchConfig(game);
                    }

                } catch (Exception e) {
                    // Any exception from a parser lands here. Sections parsed earlier in the block
                    // stay applied, and the raw response text goes to the exception reporter.
                    error = SqInitError.httpParseError(SqInitError.ERROR_HTTP_M, e);
                    BuglessAction.reportCatchException(e, json.toString(), BuglessActionType.M_INIT);
                }

                if (null == error) {
                    SqLogUtil.i(TAG + "m层激活成功");
                    listener.onActiveSuccess(updateBean);
                } else {
                    SqLogUtil.e(TAG + "m层激活失败, " + error);
                    listener.onActiveFail(error);
                }
            }

            // Called when the server answers with an error, and errorNo and errorMsg become part
            // of the SqInitError.
            @Override
            public void onSeverError(int errorNo, String errorMsg) {
                SqLogUtil.e(TAG + "m层激活失败, " + wrapStr(errorNo, errorMsg));
                BuglessAction.reportCatchException(
                        new RequestException(),
                        wrapStr(errorNo, errorMsg),
                        BuglessActionType.M_INIT);
                listener
                        .onActiveFail(SqInitError.httpRespError(SqInitError.ERROR_HTTP_M, errorNo, errorMsg));
            }

            // Called when the request itself fails, such as on a network error, and the
            // VolleyError is kept as the cause.
            @Override
            public void onRequestError(int errorNo, String errorMsg, VolleyError volleyError) {
                SqLogUtil.e(TAG + "m层激活异常, " + errorMsg);
                BuglessAction.reportCatchException(volleyError, errorMsg, BuglessActionType.M_INIT);
                listener.onActiveFail(SqInitError.httpReqError(SqInitError.ERROR_HTTP_M, volleyError));
            }
        });
    }

    /**
     * Receives the activation outcome, and PlatformInit uses success to go on to the update check.
     */
    public interface ActiveListener {

        void onActiveSuccess(SqUpdateConfigBean configBean);

        void onActiveFail(SqInitError error);
    }

    /**
     * optJSONObject returns null when "upgrade_config" is missing, and that null is passed on to
     * SqUpdateConfigBean.parse.
     */
    private SqUpdateConfigBean parseUpdateConfig(JSONObject json) {
        JSONObject jsonObject = json.optJSONObject("upgrade_config");
        return SqUpdateConfigBean.parse(jsonObject);
    }

    private void checkBindPopupConfig(JSONObject json) {}

    // 风格配置
    private void checkStyleConfig(JSONObject json) {
        // When "style_config" is missing both parsers are skipped, but both lists are still
        // logged, showing whatever they held before.
        JSONObject styleJson = json.optJSONObject("style_config");
        if (null != styleJson) {
            SqLoginStyleParser.parse(styleJson);

            SqMoreServiceStyleBean.parse(styleJson);
        }

        SqLogUtil.d("登录配置 " + SqLoginStyleBean.getLoginTypeList());
        SqLogUtil.d("更多服务配置 " + SqMoreServiceStyleBean.getMoreServiceTypeList());
    }

    private void checkPgsSwitch(JSONObject json) {
        JSONObject pgsJson = json.optJSONObject("pgs_switch");
        // pgsJson is null when the "pgs_switch" section is missing, and it is passed on as it is.
        SqPgsSwitchBean.parse(pgsJson);
        SqLogUtil.d("PGS配置: " + pgsJson);
    }

    private void checkCancelConfig(JSONObject json) {
        JSONObject cancelJson = json.optJSONObject("cancel_config");
        if (null == cancelJson) {
            return;
        }

        // optString returns an empty string when the key is missing, so an absent or empty URL
        // keeps the current URL_ACCOUNT_DELETE.
        String cancelUrl = cancelJson.optString("cancel_website_url");
        if (!TextUtils.isEmpty(cancelUrl)) {
            UrlSqPlatform.URL_ACCOUNT_DELETE = cancelUrl;
        }
    }

    private void checkGPPConfig(JSONObject json) {
        SqGppConfigBean.getInstance().parse(json.optJSONObject("google_points_config"));
    }


    private void checkNaverConfig(JSONObject json) {
        SqGameHallBean.getInstance().parse(json.optJSONObject("naver_game_config"));
    }

    private void checkThirdLoginPassConfig(JSONObject json) {
        SqThirdLoginPassBean.getInstance().parse(json.optJSONObject("third_party_login_bypass"));
    }

    /**
     * Unlike the sub-section parsers above, this parser and the permission and privacy parsers get
     * the whole "game" object and pick out their own keys.
     */
    private void checkSwitchConfig(JSONObject json) {
        SqSwitchBean.getInstance().parse(json);
    }
    private void checkPermissionConfig(JSONObject json) {
        SqPermissionConfigBean.getInstance().parse(json);
        SqLogUtil.d("权限配置 :" + SqPermissionConfigBean.getInstance().getPermissions());
    }
    private void checkPrivacyConfig(JSONObject json) {
        SqPrivacyConfigBean.getInstance().parse(json);
        SqLogUtil.d("隐私协议配置 :" + SqPrivacyConfigBean.getInstance().getPopupStyle());
    }

    /**
     * 是否首次安装
     */
    private boolean isFirstInstall() {
        // Returns false when the flag has never been written to the "sq_prefs_sea" store.
        final String first_open_game = "FIRST_OPEN_GAME";
        final String sq_prefs_sea = "sq_prefs_sea";
        return SpUtils.getInstance().getBoolean(sq_prefs_sea, first_open_game, false);
    }

}

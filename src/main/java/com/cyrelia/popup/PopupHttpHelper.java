/*
 * Sends the popup-check request for each trigger point (activation, login, register, entering a
 * server, before and after payment) and turns the JSON reply into a list of PopupBean. Each
 * request method builds an SqRequest with its own URL and parameters and posts it with a
 * SimpleCallback. On success, SimpleCallback converts the reply through convertJson2Object and
 * forwards the list; either kind of failure goes to onFailed. The role, order and pay requests are
 * sent only while UserInfoManager reports a login.
 */
package com.cyrelia.popup;

import android.text.TextUtils;

import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.net.UrlSqPlatform;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.net.sq.SqRequest;
import com.cyrelia.common.user.UserInfoManager;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONObject;

public class PopupHttpHelper {

    static void requestActivePopup(SqSimpleInternalCallback<List<PopupBean>> callback) {
        SqRequest.of(UrlSqPlatform.URL_POPUP_ACTIVE)
                .post(new SimpleCallback(callback));
    }

    /**
     * Login and register popups share one URL and differ only in the action_type parameter.
     */
    static void requestLoginPopup(SqSimpleInternalCallback<List<PopupBean>> callback) {
        SqRequest.of(UrlSqPlatform.URL_POPUP_LOGIN)
                .addParam("action_type", "login")
                .post(new SimpleCallback(callback));
    }

    static void requestRegisterPopup(SqSimpleInternalCallback<List<PopupBean>> callback) {
        SqRequest.of(UrlSqPlatform.URL_POPUP_LOGIN)
                .addParam("action_type", "register")
                .post(new SimpleCallback(callback));
    }

    static void requestRoleEnterPopup(RoleInfoBean roleInfo, SqSimpleInternalCallback<List<PopupBean>> callback) {
        // Returns without sending anything and without calling the callback, so a caller's
        // completion step tied to that callback never runs.
        if (!UserInfoManager.getInstance().isLogin()) {
            return;
        }

        // Numeric role fields are turned into strings with String.valueOf, and string fields are
        // passed as they are.
        SqRequest.of(UrlSqPlatform.URL_POPUP_ENTER)
                .addParam("dsid", roleInfo.getServerId())
                .addParam("dsname", roleInfo.getServerName())
                .addParam("drid", roleInfo.getRoleId())
                .addParam("drname", roleInfo.getRoleName())
                .addParam("drlevel", String.valueOf(roleInfo.getRoleLevel()))
                .addParam("dviplevel", String.valueOf(roleInfo.getVipLevel()))
                .addParam("drctime", String.valueOf(roleInfo.getRoleCreateTime()))
                .addParam("drlevelmtime", String.valueOf(roleInfo.getRoleLevelUpTime()))
                .addParam("dpname", roleInfo.getPartyName())
                .addParam("drbalance", roleInfo.getRoleBalance())
                .post(new SimpleCallback(callback));
    }

    static void requestOrderPopup(RoleInfoBean roleInfo, String goodsName, String merOrder, String money,
                                         double amount, SqSimpleInternalCallback<List<PopupBean>> callback) {
        if (!UserInfoManager.getInstance().isLogin()) {
            return;
        }

        // The English symbols keep the decimal point a dot on any device locale, and the pattern
        // always gives four decimals, e.g. 6.5 becomes "6.5000" and 1.23456 becomes "1.2346".
        String dMoney = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
        SqRequest.of(UrlSqPlatform.URL_POPUP_ORDER)
                .addParam("moid", merOrder)
                .addParam("doid", goodsName)
                .addParam("dmoney", dMoney)
                .addParam("dpt", money)
                .addParam("dsid", roleInfo.getServerId())
                .addParam("dsname", roleInfo.getServerName())
                .addParam("drid", roleInfo.getRoleId())
                .addParam("drname", roleInfo.getRoleName())
                .addParam("drlevel", String.valueOf(roleInfo.getRoleLevel()))
                .post(new SimpleCallback(callback));
    }

    static void requestPayPopup(RoleInfoBean roleInfo, String goodsName, String merOrder, String money,
                                       double amount, int status, SqSimpleInternalCallback<List<PopupBean>> callback) {
        if (!UserInfoManager.getInstance().isLogin()) {
            return;
        }

        // Uses the same four-decimal formatting as the order request. The caller's money string is
        // sent unchanged as dpt, and the formatted amount is sent as dmoney.
        String dMoney = new DecimalFormat("0.0000", DecimalFormatSymbols.getInstance(Locale.ENGLISH)).format(amount);
        // The int status is passed straight through as operate_type, unlike the role-enter
        // numbers, which are stringified.
        SqRequest.of(UrlSqPlatform.URL_POPUP_RECHARGE)
                .addParam("operate_type", status)
                .addParam("moid", merOrder)
                .addParam("doid", goodsName)
                .addParam("dmoney", dMoney)
                .addParam("dpt", money)
                .addParam("dsid", roleInfo.getServerId())
                .addParam("dsname", roleInfo.getServerName())
                .addParam("drid", roleInfo.getRoleId())
                .addParam("drname", roleInfo.getRoleName())
                .post(new SimpleCallback(callback));
    }

    /**
     * Holds one popup to display. SqPopupManager reads its package-private fields directly when it
     * builds the dialog.
     */
    public static class PopupBean {

        final int type;
        final String title;
        final String content;
        final boolean closable;
        final boolean hasBtn;

        public PopupBean(int type, String title, String content, boolean closable, boolean hasBtn) {
            this.type = type;
            this.title = title;
            this.content = content;
            this.closable = closable;
            this.hasBtn = hasBtn;
        }

        /**
         * Type 1 is shown in a full-screen web view with content as the URL. Type 2 is shown as a
         * text dialog. SqPopupManager skips any other type.
         */
        boolean isWebview() {
            return type == 1;
        }

        boolean isText() {
            return type == 2;
        }

        @Override
        public String toString() {
            // Also used as the tag of the text dialog fragment, e.g. "PopupBean(2)hello".
            return "PopupBean(" + type + ")" + content;
        }

        /**
         * Builds a type-1 bean with no title or button that the user can close, for popups that
         * are not returned by the server.
         */
        public static PopupBean createWebView(String url) {
            return new PopupBean(1, null, url, true, false);
        }
    }

    /**
     * Adapts the HTTP callback to the internal one, so the callers only ever see a converted list
     * or a code with a message.
     */
    private static class SimpleCallback extends SqHttpCallback<JSONObject> {

        private final SqSimpleInternalCallback<List<PopupBean>> callback;

        SimpleCallback(SqSimpleInternalCallback<List<PopupBean>> callback) {
            this.callback = callback;
        }

        @Override
        public void onSuccess(JSONObject jsonObject) {
            callback.onSuccess(convertJson2Object(jsonObject));
        }

        @Override
        public void onSeverError(int code, String desc) {
            callback.onFailed(code, desc);
        }

        @Override
        public void onRequestError(int code, String msg, VolleyError volleyError) {
            // Transport-level failures are always reported with code -1, whatever code the request
            // layer supplied.
            callback.onFailed(-1, msg);
        }
    }

    /**
     * Returns an immutable empty list when the body or its popups array is null or empty.
     * Otherwise it returns a new ArrayList, so the result is never null.
     */
    private static List<PopupBean> convertJson2Object(JSONObject jb) {
        if (jb == null) {
            return Collections.emptyList();
        }

        JSONArray array = jb.optJSONArray("popups");
        if (array == null || array.length() <= 0) {
            return Collections.emptyList();
        }

        List<PopupBean> beans = new ArrayList<>(array.length());
        for (int i=0; i<array.length(); i++) {
            JSONObject item = array.optJSONObject(i);
            if (item == null) {
                continue;
            }

            // A missing popup_type reads as 0, and that entry is dropped along with any whose
            // content is empty. For example, [{popup_type:1,popup_content:"u"},{popup_type:2}]
            // yields one bean.
            int type = item.optInt("popup_type", 0);
            String content = item.optString("popup_content");
            if (type == 0 || TextUtils.isEmpty(content)) {
                continue;
            }

            // Every server popup gets an empty title, can be closed, and has no button. Only the
            // type and content come from the reply.
            PopupBean popup = new PopupBean(type, "", content, true, false);
            beans.add(popup);
        }
        return beans;
    }

}

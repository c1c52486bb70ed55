/*
 * Decides when popups are shown and in what order. Each check method asks PopupHttpHelper for one
 * trigger point's popups, and a PopupCallback tags the reply with a scene name, adds any stored
 * extras and passes the list to popup. popupOne shows one entry at a time, and each dialog's
 * dismiss listener calls it again with the next index. An optional CheckPopupCallback fires once
 * the index passes the end of the list. Extras added through addLoginExtraPopupBean stay in the
 * singleton until the next login or register check takes them, and each shown popup is reported
 * when a scene name is present.
 */
package com.cyrelia.popup;

import android.app.Activity;
import android.text.TextUtils;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.ui.dialog.FullWebViewDialog;
import com.cyrelia.common.ui.dialog.SqCommonInfoDialog;
import com.cyrelia.common.util.SqAtyRef;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SqPopupManager {

    private static final String TAG = "【Popup】";

    public interface CheckPopupCallback {
        void onDone();
    }

    /**
     * Joins a check request to the display chain. The scene string is used for logging and as the
     * reported push_scene_id.
     */
    private static class PopupCallback extends SqSimpleInternalCallback<List<PopupHttpHelper.PopupBean>> {

        private final String reportScene;
        private final CheckPopupCallback checkCallback;
        private final List<PopupHttpHelper.PopupBean> extra;

        PopupCallback(String scene) {
            this(scene, (CheckPopupCallback) null);
        }

        PopupCallback(String scene, CheckPopupCallback callback) {
            this(scene, null, callback);
        }

        PopupCallback(String scene, List<PopupHttpHelper.PopupBean> extra, CheckPopupCallback callback) {
            SqLogUtil.d(TAG + "检查[" + scene + "]弹窗");
            this.reportScene = scene;
            this.checkCallback = callback;
            this.extra = extra;
        }

        @Override
        public void onSuccess(List<PopupHttpHelper.PopupBean> data) {
            // The reply may be an immutable Collections.emptyList, so it is copied before the
            // extras are added. For example, two server popups plus one extra give a list of
            // three, with the extra last.
            if (extra != null && !extra.isEmpty()) {
                // 额外弹窗排在接口返回的弹窗之后
                List<PopupHttpHelper.PopupBean> newPopups = new ArrayList<>(data);
                newPopups.addAll(extra);
                data = newPopups;
            }

            if (!data.isEmpty()) {
                SqLogUtil.i(TAG + "触发[" + reportScene + "]弹窗");
                SqPopupManager.getInstance().popup(reportScene, data, checkCallback);
            } else {
                SqLogUtil.w(TAG + "[" + reportScene + "]无需弹窗");

                if (checkCallback != null) {
                    checkCallback.onDone();
                }
            }
        }

        @Override
        public void onFailed(int code, String desc) {
            SqLogUtil.e(TAG + "[" + reportScene + "]弹窗接口异常, code=" + code + ", msg=" + desc);

            // 接口失败时仍展示额外弹窗
            if (extra != null && !extra.isEmpty()) {
                // On failure only the extras are shown, and checkCallback is passed on, so it
                // still fires after they are dismissed.
                SqPopupManager.getInstance().popup(reportScene, extra, checkCallback);
            } else {
                // With nothing to show, onDone is called at once, so callers waiting on it are
                // never left hanging.
                if (checkCallback != null) {
                    checkCallback.onDone();
                }
            }
        }
    }

    /**
     * Volatile so the double-checked locking in getInstance publishes a fully built instance to
     * other threads.
     */
    private static volatile SqPopupManager sInstance;

    public static SqPopupManager getInstance() {
        if (sInstance == null) {
            synchronized (SqPopupManager.class) {
                if (sInstance == null) {
                    sInstance = new SqPopupManager();
                }
            }
        }
        return sInstance;
    }

    /**
     * Extras are shared by checkLogin and checkRegister, and the first of the two to run takes
     * them all.
     */
    private List<PopupHttpHelper.PopupBean> mLoginExtraPopup;

    private SqPopupManager() {}

    /**
     * <p>添加登录后触发的额外弹窗，保存在manager中，等下次调用checkLogin或checkRegister时展示</p>
     * <p>
     * 注意：manager处理完之后会自动清空之前添加记录
     *
     * @param bean 额外的弹窗
     */
    public void addLoginExtraPopupBean(PopupHttpHelper.PopupBean bean) {
        if (bean != null) {
            if (mLoginExtraPopup == null) {
                mLoginExtraPopup = new ArrayList<>();
            }
            mLoginExtraPopup.add(bean);
        }
    }

    /**
     * <p>激活后检查弹窗</p>
     * <p>无需处理弹窗，直接弹出</p>
     */
    public void checkActive() {
        PopupHttpHelper.requestActivePopup(new PopupCallback("激活后"));
    }

    /**
     * <p>登录后检查弹窗</p>
     * <p>弹窗全部处理完后回调</p>
     *
     * @param callback 处理回调
     */
    public void checkLogin(CheckPopupCallback callback) {
        if (mLoginExtraPopup != null && !mLoginExtraPopup.isEmpty()) {
            // Copies the extras and then clears the stored list, so they are shown once and later
            // additions don't change the list being displayed.
            List<PopupHttpHelper.PopupBean> extra = new ArrayList<>(mLoginExtraPopup);
            mLoginExtraPopup.clear();
            PopupHttpHelper.requestLoginPopup(new PopupCallback("sdk登录（账号登录成功）", extra, callback));
        } else {
            PopupHttpHelper.requestLoginPopup(new PopupCallback("sdk登录（账号登录成功）", callback));
        }
    }

    /**
     * <p>注册后检查弹窗</p>
     * <p>弹窗全部处理完后回调</p>
     *
     * @param callback 处理回调
     */
    public void checkRegister( CheckPopupCallback callback) {
        if (mLoginExtraPopup != null && !mLoginExtraPopup.isEmpty()) {
            List<PopupHttpHelper.PopupBean> extra = new ArrayList<>(mLoginExtraPopup);
            mLoginExtraPopup.clear();
            PopupHttpHelper.requestRegisterPopup(new PopupCallback("注册", extra, callback));
        } else {
            PopupHttpHelper.requestRegisterPopup(new PopupCallback("注册", callback));
        }
    }

    /**
     * <p>登录游戏后检查弹窗</p>
     * <p>无需处理弹窗，直接弹出</p>
     *
     * @param roleInfo 角色信息
     */
    public void checkRoleEnter(RoleInfoBean roleInfo) {
        PopupHttpHelper.requestRoleEnterPopup(roleInfo, new PopupCallback("登录后（进服后）"));
    }


    /**
     * Passes no completion callback, so these popups are shown without anyone waiting on them.
     */
    public void checkOrder(RoleInfoBean roleInfo, String goodsName, String merOrder, String money, double amount) {
        PopupHttpHelper.requestOrderPopup(roleInfo, goodsName, merOrder, money, amount, new PopupCallback("支付前"));
    }

    /**
     * <p>支付后检查弹窗</p>
     * <p>无需处理弹窗，直接弹出</p>
     *
     * @param roleInfo     角色信息
     * @param amount       保留4位小数
     */
    public void checkPay(RoleInfoBean roleInfo, String goods, String orderId, String currencyType
            , double amount, int status) {
        PopupHttpHelper.requestPayPopup(roleInfo, goods, orderId, currencyType, amount, status, new PopupCallback("支付后"));
    }

    public void popup(PopupHttpHelper.PopupBean popupBean) {
        // A null scene means the popups shown through this entry point are never reported.
        popup(null, popupBean);
    }

    public void popup(String scene, PopupHttpHelper.PopupBean popupBean) {
        if (popupBean == null) {
            return;
        }
        List<PopupHttpHelper.PopupBean> popups = new ArrayList<>();
        popups.add(popupBean);
        popup(scene, popups, 0);
    }

    public void popup(String scene, List<PopupHttpHelper.PopupBean> popups) {
        popup(scene, popups, 0);
    }

    public void popup(String scene, List<PopupHttpHelper.PopupBean> popups, int index) {
        // Uses no completion callback. index lets a caller start partway through the list.
        popup(scene, popups, index, null);
    }

    public void popup(List<PopupHttpHelper.PopupBean> popups, CheckPopupCallback callback) {
        popupOne(null, popups, 0, callback);
    }

    public void popup(String scene, List<PopupHttpHelper.PopupBean> popups, CheckPopupCallback callback) {
        popupOne(scene, popups, 0, callback);
    }

    public void popup(String scene, List<PopupHttpHelper.PopupBean> popups, int index, CheckPopupCallback callback) {
        popupOne(scene, popups, index, callback);
    }

    private void popupOne(String scene, List<PopupHttpHelper.PopupBean> popups,  int index,
                                 CheckPopupCallback callback) {
        // The end of the recursion: an empty list or the last dismissed popup ends here and fires
        // onDone.
        if (index >= popups.size()) {
            if (callback != null) {
                callback.onDone();
            }
            return;
        }

        PopupHttpHelper.PopupBean popup = popups.get(index);
        if (popup.isWebview()) {
            popupWebview(scene, popups, index, callback);
        } else if (popup.isText()) {
            popupText(scene, popups, index, callback);
        } else {
            SqLogUtil.w(TAG + "不支持弹窗类型, " + popup);
            // Unsupported types are skipped straight to the next index, so one bad entry does not
            // stop the rest.
            popupOne(scene, popups, index + 1, callback);
        }
    }

    private void popupWebview(String scene, List<PopupHttpHelper.PopupBean> popups, int index,
                                     CheckPopupCallback callback) {
        PopupHttpHelper.PopupBean webview = popups.get(index);
        Activity activity = SqAtyRef.getInstance().getActivity();
        // With no live activity the web popup is skipped rather than shown, and the chain
        // continues at once.
        if (activity == null || activity.isFinishing()) {
            popupOne(scene, popups, index + 1, callback);
        } else {
            FullWebViewDialog dialog = new FullWebViewDialog(activity);
            // The next popup is opened only when this dialog is dismissed, which keeps the popups
            // one at a time in list order.
            dialog.setOnDismissListener(dialog1 -> popupOne(scene, popups, index + 1, callback));
            dialog.setUrl(webview.content);
            dialog.show();
            // Only web popups report a push_link, and it holds the shown URL.
            report(scene, webview.content);
        }
    }

    private void popupText(String scene, List<PopupHttpHelper.PopupBean> popups, int index,
                                  CheckPopupCallback callback) {
        PopupHttpHelper.PopupBean text = popups.get(index);
        // Title, closable and button flags come from the bean, so server popups get an empty
        // title, can be closed and have no button.
        SqCommonInfoDialog dialog = SqCommonInfoDialog.newInstance(text.title, text.content, text.closable, text.hasBtn);
        dialog.setOnDismissListener(dialog1 -> popupOne(scene, popups, index + 1, callback));
        // Unlike the web view path, this does not check the activity here. Showing depends on
        // SqAtyRef, and the next popup waits for this dialog to be dismissed.
        SqAtyRef.getInstance().showDialogFragment(dialog, String.valueOf(text));
        report(scene, null);
    }

    private void report(String sceneId, String link) {
        // Popups shown without a scene name are not reported as events.
        if (TextUtils.isEmpty(sceneId)) {
            return;
        }
        Map<String, Object> extra = new HashMap<>();
        extra.put("push_scene_id", sceneId);
        if (!TextUtils.isEmpty(link)) {
            extra.put("push_link", link);
        }
        EventReporter.getInstance().report("sdk_push_show", extra);
    }
}

/*
 * Runs an in-app purchase from the game's request to the payment channel. init picks a payment
 * plugin by the configured pay type and wraps it in OfficialPayWay, and get() hands that wrapper
 * to the later steps. The public pay records the context and reports the checkout, then
 * payInternal rejects bad prices. For non-official builds it also runs an age-limit check, which
 * can open an H5 dialog. Each path that goes on ends in continueOrder, which creates a server
 * order and passes it to the channel's pay; a failure also shows a toast on the UI thread. init
 * must run before pay.
 */
package com.cyrelia.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.sqnetwork.voly.VolleyError;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.MultiConfigBean;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.external.SqSdkCommonDataRam;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.error.RequestException;
import com.cyrelia.common.net.sq.SqHttpCallback;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.ui.dialog.ConfigAgeDialog;
import com.cyrelia.common.ui.dialog.LoadingDialogManager;
import com.cyrelia.common.ui.widget.ToastView;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SqResUtilEx;
import com.cyrelia.iap.base.FakePayWay;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.iap.base.http.SqOrderHttpHelper;
import com.cyrelia.iap.base.http.bean.OrderBean;
import com.cyrelia.iap.base.report.PayReporter;
import com.cyrelia.iap.official.OfficialPayWay;
import com.cyrelia.media.statistics.event.reporter.MediaReporter;
import com.cyrelia.plugin.PluginManager;
import com.cyrelia.plugin.core.PluginType;
import com.cyrelia.popup.SqPopupManager;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 支付流程管理
 */
public class SqSdkPayManager {
    private static final String TAG = "【IAP Manager】";

    /**
     * volatile lets the double-checked locking in getInstance hand other threads a fully built
     * instance, not a partly constructed one.
     */
    private static volatile SqSdkPayManager sInstance;

    public static SqSdkPayManager getInstance() {
        if (sInstance == null) {
            synchronized (SqSdkPayManager.class) {
                if (sInstance == null) {
                    sInstance = new SqSdkPayManager();
                }
            }
        }
        return sInstance;
    }

    private SqSdkPayManager() {

    }

    /**
     * Null until init runs, and init is the only place that sets it. get() throws while it is
     * null, but checkOrder and the lifecycle forwards quietly do nothing.
     */
    private IPayWay mPayWay;

    public void init() {
        final MultiConfigBean multi = SqSdkCommonDataRam.getInstance().getMultiConfig();
        // Google is the default only when no multi-config is loaded; otherwise the type comes from
        // the config's pay field.
        PayType payType = PayType.GOOGLE;
        if (multi != null) {
            payType = PayType.get(multi.pay);
        }

        SqLogUtil.i(TAG + "初始化" + payType.desc);

        // The plugin is looked up by the type's desc string and is null when no IAP plugin is
        // registered under that name.
        final IPayWay pw = (IPayWay) PluginManager.getInstance().getPlugin(PluginType.IAP, payType.desc);
        IPayWay payWay = pw;
        // A missing plugin is reported and replaced by a FakePayWay of the same type, so mPayWay
        // is never null once init has run.
        if (payWay == null) {
            SqLogUtil.e(TAG + "插件不支持支付类型 " + payType.desc);
            BuglessAction.reportCatchException(new UnsupportedOperationException("插件不支持支付类型"), payType.desc, BuglessActionType.DEV_CATCH);
            payWay = new FakePayWay(payType);
        }

        mPayWay = new OfficialPayWay(payWay);
    }

    /**
     * Throws IllegalStateException before init. The public pay reaches this before it touches the
     * payment flow.
     */
    public IPayWay get() {
        if (mPayWay == null) {
            throw new IllegalStateException("请先初始化支付方式");
        }
        return mPayWay;
    }

    /**
     * Product details come from the shared product cache, not from mPayWay, so this works even
     * before init.
     */
    public void getGameProductDetails(List<String> products, final SqSimpleInternalCallback<Map<String, Iap.Product>> callback) {
        SqSdkPayProductsCache.getInstance().getGameProductDetails(products, callback);
    }

    /**
     * Before init this returns without ever calling the callback, so callers must not wait on it
     * in that state.
     */
    public void checkOrder(Context context, final IPayWay.CheckOrderCallback callback) {
        if (mPayWay != null) {
            // Each check gets a fresh context tagged "check" and carrying the current pay type,
            // unlike pay, which takes a context from its caller.
            IapContext iapContext = new IapContext("check");
            iapContext.setPayType(mPayWay.type());
            mPayWay.checkOrder(context, iapContext, callback);
        }
    }

    public void pay(final Activity activity, IapContext iapContext, final PayInfoModel payInfo, IPayWay.PayCallback callback) {
        SqLogUtil.d(TAG + "支付:\n" + payInfo);

        MediaReporter.getInstance().reportCheckout();

        // get() is called after the checkout report, so an uninitialised manager throws here once
        // that report has been sent.
        iapContext.setPayType(get().type());
        iapContext.setPayInfo(payInfo);
        PayReporter.reportPayChannelInvoke(iapContext, "37", payInfo);

        // Only onFailed is intercepted: it posts the error toast to the UI thread before passing
        // the failure on. Success and cancel pass through to UIPayCallback unchanged.
        payInternal(activity, iapContext, payInfo, new IPayWay.UIPayCallback(callback) {
            @Override
            public void onFailed(IapContext context, SqPayError error) {
                ThreadHelper.getInstance().postRunInUiThread(() -> handlePayErrorUI(activity, error));
                super.onFailed(context, error);
            }
        });
    }

    private void payInternal(final Activity activity, final IapContext iapContext, final PayInfoModel payInfo, final IPayWay.PayCallback callback) {
        // A price of zero or less fails at once with ERROR_SDK_PRICE and makes no network call.
        // handlePayErrorUI then shows the item-error text without error codes.
        if (payInfo.getMoney() <= 0.0f) {
            SqLogUtil.e(TAG + "商品金额异常: " + payInfo.getMoney());
            callback.onFailed(iapContext, new SqPayError(
                    SqPayError.ERROR_SDK_PRICE,
                    "invalid price " + payInfo.getMoney()));
            return;
        }

        final MultiConfigBean multi = SqSdkCommonDataRam.getInstance().getMultiConfig();
        // Official builds skip both age requests and go straight to order creation.
        if (multi != null && multi.isOfficial) {
            SqLogUtil.d(TAG + "官网包, 不走年龄限制查询");
            continueOrder(activity, iapContext, payInfo, callback);
            return;
        }
        SqLogUtil.d(TAG + "开始请求充值年龄限制接口");
        // None of the outcomes of this request blocks the purchase. Only a shown limit leads to
        // showLimit; a server error or a request error both go on to continueOrder.
        SqIapHttpHelper.getAgeConfig(new SqHttpCallback<SqIapHttpHelper.AgeConfig>() {
            @Override
            public void onSuccess(SqIapHttpHelper.AgeConfig ageConfig) {
                if (ageConfig.isShowLimit) {
                    showLimit(activity, iapContext, ageConfig, payInfo, callback);
                } else {
                    SqLogUtil.d(TAG + "无年龄限制");
                    continueOrder(activity, iapContext, payInfo, callback);
                }
            }

            @Override
            public void onSeverError(int code, String msg) {
                // A server error is neither logged nor reported here, unlike the request-error
                // branch below.
                continueOrder(activity, iapContext, payInfo, callback);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
                SqLogUtil.e(TAG + "充值年龄限制接口异常, " + msg);
                BuglessAction.reportCatchException(error, msg, BuglessActionType.AGE_CONFIG);
                continueOrder(activity, iapContext, payInfo, callback);
            }
        });
    }

    private void showLimit(final Activity activity, final IapContext iapContext, final SqIapHttpHelper.AgeConfig ageConfig, final PayInfoModel payInfo, final IPayWay.PayCallback callback) {
        SqLogUtil.d(TAG + "开始请求获取用户充值限制详情接口");
        SqIapHttpHelper.getUserRechargeLimit(payInfo, new SqHttpCallback<SqIapHttpHelper.RechargeLimit>() {
            @Override
            public void onSuccess(SqIapHttpHelper.RechargeLimit rechargeLimit) {
                // For a bound user aged 20 or more, payment goes on. Otherwise tipsUrl is shown
                // when meetRechargeConditions holds or isLimit is set, and limitUrl when neither
                // holds. For example, age 15 with 3000 recharged gives tipsUrl, while age 15 with
                // 6000 and isLimit false gives limitUrl. An unbound user gets the birth-date
                // dialog instead.
                if (rechargeLimit.isBind) {
                    if (rechargeLimit.age >= 20) {
                        SqLogUtil.d(TAG + "年龄已满20岁, 不限制充值");
                        continueOrder(activity, iapContext, payInfo, callback);
                    } else if (meetRechargeConditions(rechargeLimit.age, rechargeLimit.getRechargedNum()) || rechargeLimit.isLimit) {
                        showRechargeLimitDialog(activity, iapContext, ageConfig.tipsUrl, payInfo, callback);
                    } else {
                        showRechargeLimitDialog(activity, iapContext, ageConfig.limitUrl, payInfo, callback);
                    }
                } else {
                    showConfigAgeDialog(activity, iapContext, ageConfig, payInfo, callback);
                }
            }

            @Override
            public void onSeverError(int code, String msg) {
                // As with the age request, both failure branches here report the error and then
                // let the order go on.
                SqLogUtil.e(TAG + "获取用户充值限制详情接口失败, " + wrapStr(code, msg));
                BuglessAction.reportCatchException(new RequestException(), this.wrapStr(code, msg), BuglessActionType.RECHARGE_LIMIT);
                continueOrder(activity, iapContext, payInfo, callback);
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
                SqLogUtil.e(TAG + "获取用户充值限制详情接口异常, " + msg);
                BuglessAction.reportCatchException(error, msg, BuglessActionType.RECHARGE_LIMIT);
                continueOrder(activity, iapContext, payInfo, callback);
            }
        });
    }

    /**
     * True when either value is zero or below. Under 16 it is true below 5000 recharged, and from
     * 16 to 19 it is true below 20000. Ages 20 and up also return true, though showLimit never
     * calls this for them. For example, age 17 with 25000 returns false.
     */
    private boolean meetRechargeConditions(int age, int rechargedNum) {
        if (age <= 0 || rechargedNum <= 0) {
            return true;
        }
        if (age < 16) {
            return rechargedNum < 5000;
        } else if (age < 20) {
            return rechargedNum < 20 * 1000;
        }
        return true;
    }

    /**
     * 显示生辰登记页面提示
     */
    private void showConfigAgeDialog(final Activity activity, final IapContext iapContext, final SqIapHttpHelper.AgeConfig ageConfig, final PayInfoModel payInfo, final IPayWay.PayCallback callback) {
        SqLogUtil.w(TAG + "显示出生登记页面, " + ageConfig.birthUrl);
        EventReporter.getInstance().reportWebShow("日本年龄限制页面", ageConfig.birthUrl);
        // There are three outcomes. Success goes on to order creation and ignores the date it is
        // given. Close fails with ERROR_SDK_CONFIG_AGE and the page's message. Cancel reports a
        // user cancel.
        ConfigAgeDialog.newInstance(activity, ageConfig.birthUrl, payInfo.getProductId(),
                new ConfigAgeDialog.OnH5PageListener() {
                    @Override
                    public void configSuccess(int yMD) {
                        SqLogUtil.d(TAG + "出生年月日已登记, 继续支付");
                        continueOrder(activity, iapContext, payInfo, callback);
                    }

                    @Override
                    public void configClose(String msg) {
                        SqLogUtil.w(TAG + "玩家登记出生年月日失败, " + msg);
                        callback.onFailed(iapContext, new SqPayError(SqPayError.ERROR_SDK_CONFIG_AGE, "config age error", -1, msg));
                    }

                    @Override
                    public void configCancel() {
                        SqLogUtil.w(TAG + "玩家取消登记出生年月日");
                        callback.onCancel(iapContext);
                    }
                }).show();
    }

    private void continueOrder(Activity activity,
                               final IapContext iapContext,
                               final PayInfoModel payInfo,
                               final IPayWay.PayCallback callback) {
        // The loading dialog shown here is hidden in each of the three branches before the
        // caller's callback runs.
        LoadingDialogManager.getInstance().showLoading(activity);
        SqOrderHttpHelper.createOrder(payInfo, new SqHttpCallback<JSONObject>() {
            @Override
            public void onSuccess(JSONObject jsonObject) {
                LoadingDialogManager.getInstance().hideLoading();
                OrderBean orderBean = OrderBean.parse(jsonObject);

                // The popup check runs before the order is stored on the context and before the
                // channel pay starts.
                this.checkOrderPopup(orderBean);

                // The context keeps the server order alongside the pay info it already holds.
                iapContext.setOrderBean(orderBean);

                // This calls the private five-argument pay overload, which goes to the channel. It
                // does not call the public pay, so the checks are not run again.
                pay(activity, iapContext, payInfo, orderBean, callback);
            }

            // The popup check needs a current role; without one it only logs a warning.
            private void checkOrderPopup(final OrderBean orderBean) {
                RoleInfoBean roleInfoBean = UserInfoManager.getInstance().getCurrentRoleInfo();
                if (roleInfoBean != null) {
                    SqPopupManager.getInstance().checkOrder(
                            roleInfoBean,
                            payInfo.getOrderId(),
                            orderBean.getMOrderId(),
                            payInfo.getProductName(),
                            payInfo.getMoney());
                } else {
                    SqLogUtil.w(TAG + "当前角色为空, 不检查下单弹窗");
                }
            }

            @Override
            public void onSeverError(int code, String msg) {
                SqLogUtil.e(TAG + "m层下单失败, " + this.wrapStr(code, msg));
                LoadingDialogManager.getInstance().hideLoading();
                BuglessAction.reportCatchException(new RequestException(), this.wrapStr(code, msg), BuglessActionType.CREATE_ORDER);
                // A server-side failure builds its error from the response code and message. The
                // request-error branch below builds it from the VolleyError instead, with the same
                // ERROR_HTTP_CREATE_ORDER code.
                callback.onFailed(iapContext, SqPayError.httpRespError(SqPayError.ERROR_HTTP_CREATE_ORDER, code, msg));
            }

            @Override
            public void onRequestError(int code, String msg, VolleyError error) {
                SqLogUtil.e(TAG + "m层下单异常, " + msg);
                LoadingDialogManager.getInstance().hideLoading();
                BuglessAction.reportCatchException(error, msg, BuglessActionType.CREATE_ORDER);
                callback.onFailed(iapContext, SqPayError.httpReqError(SqPayError.ERROR_HTTP_CREATE_ORDER, error));
            }
        });
    }

    /**
     * Wraps the caller's callback so each result first updates the pay popup check. The status
     * passed is 1 for success, 2 for failure and 3 for cancel.
     */
    private void pay(final Activity activity,
                     final IapContext iapContext,
                     final PayInfoModel payInfo,
                     final OrderBean orderBean,
                     final IPayWay.PayCallback callback) {
        get().pay(activity, iapContext, payInfo, orderBean, new IPayWay.PayCallback() {
            @Override
            public void onSuccess(IapContext iapContext) {
                SqLogUtil.i(TAG + "渠道支付成功");
                // The purchase is reported with the server order's money and currency, not the
                // game's payInfo values.
                MediaReporter.getInstance().reportPurchase(orderBean.getMoney(), orderBean.getCurrency());
                checkPayPopup(1);
                callback.onSuccess(iapContext);
            }

            @Override
            public void onCancel(IapContext iapContext) {
                SqLogUtil.w(TAG + "用户取消支付");
                checkPayPopup(3);
                callback.onCancel(iapContext);
            }

            @Override
            public void onFailed(IapContext iapContext, SqPayError error) {
                SqLogUtil.e(TAG + "渠道支付失败, " + error);
                checkPayPopup(2);
                callback.onFailed(iapContext, error);
            }

            // Uses the same current-role check as the order popup, and passes the game order id
            // alongside the server order id.
            private void checkPayPopup(int payStatus) {
                RoleInfoBean roleInfoBean = UserInfoManager.getInstance().getCurrentRoleInfo();
                if (roleInfoBean != null) {
                    SqPopupManager.getInstance().checkPay(
                            roleInfoBean,
                            payInfo.getOrderId(),
                            orderBean.getMOrderId(),
                            payInfo.getProductName(),
                            payInfo.getMoney(),
                            payStatus);
                } else {
                    SqLogUtil.w(TAG + "当前角色为空, 不检查充值弹窗");
                }
            }
        });
    }

    /**
     * 显示充值限制提示
     */
    private void showRechargeLimitDialog(final Activity activity, final IapContext iapContext, final String tipsUrl, final PayInfoModel payInfo, final IPayWay.PayCallback callback) {
        SqLogUtil.w(TAG + "显示充值额度提示, " + tipsUrl);
        // Reuses ConfigAgeDialog with the tip or limit URL. Success creates the order, close fails
        // with ERROR_SDK_RECHARGE_TIP, and cancel reports a user cancel.
        ConfigAgeDialog.newInstance(activity, tipsUrl, payInfo.getProductId(),
                new ConfigAgeDialog.OnH5PageListener() {
                    @Override
                    public void configSuccess(int pageStatus) {
                        SqLogUtil.d(TAG + "玩家表示可以继续支付");
                        continueOrder(activity, iapContext, payInfo, callback);
                    }

                    @Override
                    public void configClose(String msg) {
                        SqLogUtil.w(TAG + "玩家不继续支付");
                        callback.onFailed(iapContext, new SqPayError(SqPayError.ERROR_SDK_RECHARGE_TIP, "recharge tip error", -1, msg));
                    }

                    @Override
                    public void configCancel() {
                        SqLogUtil.w(TAG + "玩家取消支付");
                        callback.onCancel(iapContext);
                    }
                }).show();
    }

    /**
     * The lifecycle forwards are ignored until init has created mPayWay.
     */
    public void onResume() {
        if (mPayWay != null) {
            mPayWay.onResume();
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (mPayWay != null) {
            mPayWay.onActivityResult(requestCode, resultCode, data);
        }
    }

    public void onDestroy() {
        if (mPayWay != null) {
            mPayWay.onDestroy();
        }
    }

    /**
     * Maps each error code to a toast text. The price and already-received cases show text without
     * codes. ERROR_THIRD_CONSUME shows no toast at all, because delivery has already succeeded.
     * Any code not listed gets the generic pay-failed text.
     */
    private void handlePayErrorUI(Activity activity, SqPayError error) {
        if (error.code == SqPayError.ERROR_SDK_PRICE) {
            showTip(activity, R.string.sy37_pay_item_error, null);
        } else if (error.code == SqPayError.ERROR_THIRD_INIT) {
            showTip(activity, R.string.sy37_pay_init_fail, error);
        } else if (error.code == SqPayError.ERROR_HTTP_CREATE_ORDER) {
            showTip(activity, R.string.sy37_pay_create_order_fail, error);
        } else if (error.code == SqPayError.ERROR_SDK_CONSUME_SUCCESS_AT_PAY) {
            showTip(activity, R.string.sy37_pay_had_got, null);
        } else if (error.code == SqPayError.ERROR_HTTP_CONFIRM_ORDER) {
            showTip(activity, R.string.sy37_pay_confirm_order_fail, error);
        } else if (error.code == SqPayError.ERROR_THIRD_QUERY_DETAIL) {
            showTip(activity, R.string.sy37_pay_product_detail_fail, error);
        } else if (error.code == SqPayError.ERROR_HTTP_VERIFY) {
            showTip(activity, R.string.sy37_pay_delivery_fail, error);
        } else if (error.code == SqPayError.ERROR_THIRD_CONSUME) {
            SqLogUtil.w(TAG + "发货成功, 消耗失败");
        } else {
            showTip(activity, R.string.sy37_pay_fail, error);
        }
    }

    /**
     * When an error is given, its code and originCode are appended in brackets. A text T with code
     * 5 and originCode -1 is shown as T[5/-1].
     */
    private void showTip(Activity activity, int string, SqPayError error) {
        String str = SqResUtilEx.getStringById(string);
        ToastView.show(activity, error != null
                ? (str + "[" + error.code + "/" + error.originCode + "]")
                : str);
    }
}

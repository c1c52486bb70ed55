/*
 * Plugs Google Play billing into the payment framework and adds delivery of "gpp" (Google Play
 * Points) items on top of normal purchases. The constructor sets up two coordinators over the same
 * billing flow with opposite sku filters, so each sku ending in "gpp" goes to the points
 * coordinator and every other sku goes to the base one. A points check runs on each resume and
 * whenever the current role newly meets the level rule. The check initialises billing first if
 * needed, then queries, orders and consumes pending points purchases, and finally shows a success
 * dialog on the UI thread.
 */
package com.cyrelia.iap.google;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;

import androidx.lifecycle.Observer;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.sdk.tool.util.ThreadHelper;
import com.cyrelia.common.data.bean.RoleInfoBean;
import com.cyrelia.common.data.bean.SqGppConfigBean;
import com.cyrelia.common.exception.BuglessAction;
import com.cyrelia.common.exception.BuglessActionType;
import com.cyrelia.common.net.UrlProvider;
import com.cyrelia.common.user.UserInfoManager;
import com.cyrelia.common.util.SQContextWrapper;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.PayRes;
import com.cyrelia.iap.PayResRepo;
import com.cyrelia.iap.PayType;
import com.cyrelia.iap.SqPayError;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.IapCoordinator;
import com.cyrelia.iap.base.IapPayWay;
import com.cyrelia.iap.base.report.PayReporter;
import com.cyrelia.iap.base.report.ReportWrapperIap;
import com.cyrelia.plugin.core.Plugin;
import com.cyrelia.plugin.core.PluginType;

import java.util.List;

/**
 * Description: 谷歌商店支付实现
 */
@Plugin(key = "google", desc = "谷歌商店支付", clazz = IPayWay.class, type = PluginType.IAP)
public class GooglePayWay extends IapPayWay implements Observer<RoleInfoBean> {

    static {
        // Registers the verification URL key for the GOOGLE pay type once, when the class loads,
        // before any instance exists.
        PayResRepo.getInstance().register(PayType.GOOGLE, new PayRes(
                new UrlProvider("google_verify_url")
        ));
    }

    /**
     * Points-only coordinator built from the base coordinator; its filter is the exact inverse of
     * the base one.
     */
    private final GppIapCoordinator mGppIapCoordinator;
    /**
     * Whether the last role seen could receive points; starts false, so the first qualifying role
     * always triggers a check.
     */
    private boolean mLastDeliveryFlag;

    public GooglePayWay() {
        super(new ReportWrapperIap(new GoogleIap()), new GoogleVerifyBuilder());
        // 过滤gpp道具
        mIapCoordinator.setPurchaseFilter(purchase -> purchase.sku().endsWith("gpp"));
        // gpp初始化helper
        mGppIapCoordinator = new GppIapCoordinator(mIapCoordinator);
        // 监听角色
        UserInfoManager.getInstance().getCurrentRoleInfoLiveData().observeForever(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // 查询谷歌积分商品
        checkGooglePointsProducts(SQContextWrapper.getApplicationContext(), "onResume");
    }

    /**
     * Runs only when points are enabled, a user is logged in and the current role passes
     * canDeliveryTo. If billing is not ready, it calls init and queries from the success callback;
     * if init fails, it only logs and nothing is retried here.
     */
    private void checkGooglePointsProducts(Context context, String timing) {
        if (!SqGppConfigBean.getInstance().isEnable()) {
            // 不支持GPP
            return;
        }
        SqLogUtil.i("【IAP PayWay】检查谷歌积分商品 [" + timing + "]");

        if (UserInfoManager.getInstance().getCurrentUser() == null) {
            // 未登录
            SqLogUtil.w("【IAP PayWay】未登录, 不能发放谷歌积分商品");
            return;
        }
        RoleInfoBean role = UserInfoManager.getInstance().getCurrentRoleInfo();
        if (!GppIapCoordinator.canDeliveryTo(role)) {
            // 不能发放
            SqLogUtil.w("【IAP PayWay】角色不符合发放条件, role=" + role);
            return;
        }
        if (mIap.isReady()) {
            // 已初始化完成, 直接请求
            checkAndConsumeGpp(timing);
        } else {
            // 未初始化, 触发初始化
            SqLogUtil.w("【IAP PayWay】查询谷歌积分商品, 触发初始化");
            mIap.init(context, new Iap.InitCallback() {
                @Override
                public void onSuccess(String subChannel) {
                    checkAndConsumeGpp(timing);
                }

                @Override
                public void onFail(String subChannel, int code, String message) {
                    SqLogUtil.w("【IAP PayWay】查询谷歌积分商品, 初始化失败, " + message);
                }
            });
        }
    }

    /**
     * The context is keyed by the points suffix and tagged with this pay type, so each report for
     * this query is tied to the same context.
     */
    private void checkAndConsumeGpp(String timing) {
        IapContext iapCtx = new IapContext(GppIapCoordinator.GPP_SUFFIX);
        iapCtx.setPayType(type());
        PayReporter.reportQueryGpp(iapCtx, timing);
        mGppIapCoordinator.queryAndConsume(iapCtx, new IapCoordinator.CheckConsumeCallback() {
            @Override
            public void onSuccess(List<Iap.Purchase> successList) {
                SqLogUtil.i("【IAP PayWay】查询谷歌积分商品, 并发货成功");
                PayReporter.reportQueryGppSuccess(iapCtx);
                showGppSuccessDialog(successList);
            }

            @Override
            public void onPurchaseEmpty() {
                SqLogUtil.d("【IAP PayWay】不存在谷歌积分商品");
            }

            @Override
            public void onFail(SqPayError error) {
                SqLogUtil.e("【IAP PayWay】查询谷歌积分商品失败, " + error);
                PayReporter.reportQueryGppFail(iapCtx);
            }
        }, GppIapCoordinator.GPP_SUFFIX);
    }

    /**
     * Re-posts itself to the main looper when called from another thread, because the dialog must
     * be shown from the UI thread. A missing or finishing activity is reported and skipped, and
     * errors from show are caught so a failed dialog cannot break delivery.
     */
    private void showGppSuccessDialog(List<Iap.Purchase> successList) {
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // 切到main loop
            ThreadHelper.getInstance().postRunInUiThread(() -> showGppSuccessDialog(successList));
            return;
        }
        final Activity activity = SQContextWrapper.getActivity();
        if (activity == null || activity.isFinishing()) {
            BuglessAction.reportCatchException(
                    new IllegalStateException(),
                    "activity=" + activity,
                    BuglessActionType.DEV_CATCH
            );
            return;
        }
        try {
            GppSuccessDialog.newInstance(successList)
                    .show(activity.getFragmentManager(), "gpp");
        } catch (Exception e) {
            BuglessAction.reportCatchException(
                    e,
                    "gpp dialog exception",
                    BuglessActionType.DEV_CATCH
            );
        }
    }

    /**
     * Fires a check only when the role goes from not qualifying to qualifying. With a configured
     * level of 10 and role levels 5, 12, 15, only the change to 12 triggers a query. When points
     * are disabled, it stops observing for good.
     */
    @Override
    public void onChanged(RoleInfoBean bean) {
        if (!SqGppConfigBean.getInstance().isEnable()) {
            // 不支持GPP
            SqLogUtil.w("【IAP PayWay】不支持GPP, 移除监听角色信息");
            UserInfoManager.getInstance().getCurrentRoleInfoLiveData().removeObserver(this);
            return;
        }

        if (GppIapCoordinator.canDeliveryTo(bean)) {
            // 可发放
            if (!mLastDeliveryFlag) {
                // 上次不符合条件, 当前满足条件, 查询谷歌积分商品
                checkGooglePointsProducts(
                        SQContextWrapper.getApplicationContext(),
                        "roleInfoChanged"
                );
            }
            mLastDeliveryFlag = true;
        } else {
            mLastDeliveryFlag = false;
        }
    }
}

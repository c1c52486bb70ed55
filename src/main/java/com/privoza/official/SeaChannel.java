/*
 * Wires the channel's login, payment, float window and announcements together, and gates the
 * public entry points on init success. init sets up the privacy, payment, product cache and login
 * managers. It installs a login listener that forwards to mLoginResultListener, then starts
 * ChannelInit. Only ChannelInit's success callback sets mHasInit, builds the float window, starts
 * the age float and registers the function router. Until then, login, account, pay and product
 * queries return silently without calling back. A successful login or account change shows the
 * float ball, checks orders and starts periodic replenishment.
 */
package com.privoza.official;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.sq.sdk.tool.util.SqLogUtil;
import com.cyrelia.age.AgeFloatManager;
import com.cyrelia.common.api.SqSimpleInternalCallback;
import com.cyrelia.common.data.bean.SqAnnouncementBean;
import com.cyrelia.common.report.EventReporter;
import com.cyrelia.common.route.FunctionRouter;
import com.cyrelia.common.route.FunctionRouterManager;
import com.cyrelia.floatwindow.SqFloatManager;
import com.cyrelia.function.channel.BaseChannel;
import com.cyrelia.function.init.SdkInitListener;
import com.cyrelia.function.init.SqInitError;
import com.cyrelia.iap.IapContext;
import com.cyrelia.iap.SqSdkPayManager;
import com.cyrelia.iap.SqSdkPayProductsCache;
import com.cyrelia.iap.TimedReplenishment;
import com.cyrelia.iap.base.IPayWay;
import com.cyrelia.iap.base.Iap;
import com.cyrelia.iap.base.PayInfoModel;
import com.cyrelia.login.LoginResultListener;
import com.cyrelia.popup.SqPopupManager;
import com.cyrelia.sqchannel.privacy.SqPrivacyManager;
import com.cyrelia.sqchannel.router.SeaFunctionRouter;
import com.privoza.login.SqLoginManager;
import com.privoza.official.function.init.business.ChannelInit;

import java.util.List;
import java.util.Map;

public class SeaChannel extends BaseChannel {

    /**
     * Created once per channel instance and registered with the router manager only when init
     * succeeds.
     */
    private final FunctionRouter mFunctionRouter = new SeaFunctionRouter();

    private Context mContext;

    @Override
    public void init(Activity context, final SdkInitListener listener) {
        // Holds the Activity given to init so the order check after each login can use it.
        mContext = context;
        SqPrivacyManager.getInstance().init();
        SqSdkPayManager.getInstance().init();
        SqSdkPayProductsCache.getInstance().init();
        SqLoginManager.getInstance().init(context);
        SqLoginManager.getInstance().setSqResultListener(new LoginResultListener() {

            @Override
            public void onSuccess(Type type, Bundle bundle) {
                // Post-login setup runs only for login and account change. It runs before the
                // game's listener hears of the success.
                if (type == Type.LOGIN || type == Type.CHANGE_ACCOUNT) {
                    initLoginSucc();
                }
                mLoginResultListener.onSuccess(type, bundle);
            }

            @Override
            public void onFailed(Type type, Bundle bundle) {
                mLoginResultListener.onFailed(type, bundle);
            }
        });
        // Reset before ChannelInit starts, so the entry points stay blocked while init is running,
        // including when init is called again.
        mHasInit = false;
        new ChannelInit().init(new SdkInitListener() {
            @Override
            public void onInitSuccess() {
                // Set first, so the float click handler and the entry points already work when the
                // game is told init succeeded.
                mHasInit = true;
                initFloatWindow();
                AgeFloatManager.getInstance().init();
                FunctionRouterManager.getInstance().register(mFunctionRouter);
                listener.onInitSuccess();
            }

            @Override
            public void onInitFail(SqInitError error) {
                mHasInit = false;
                listener.onInitFail(error);
            }
        });
    }

    private void initLoginSucc() {
        // The float ball appears only if the manager allows it. The order check and the periodic
        // work run either way.
        if (SqFloatManager.getInstance().canShow()) {
            SqFloatManager.getInstance().showFloatView();
        }
        SqSdkPayManager.getInstance().checkOrder(mContext, null);
        TimedReplenishment.startPeriodicWork();
    }

    private void initFloatWindow() {
        SqFloatManager.getInstance().init(com.sq.channel.sq.R.drawable.sy37_float_view);
        SqFloatManager.getInstance().setFloatClickListener(view -> {
            // Checked at click time because mHasInit goes back to false when init is rerun or
            // fails.
            if (!mHasInit) {
                return;
            }
            EventReporter.getInstance().report("ball_entry_show");
            SqLoginManager.getInstance().showPanelDialog();
        });
    }

    @Override
    public void login() {
        if (!mHasInit) {
            return;
        }
        EventReporter.getInstance().report("game_login_invoke");
        // Announcements meant for before login are shown first, and login starts from the popup's
        // completion callback. With none, login starts at once.
        List beforeLogin = SqAnnouncementBean.getInstance().getBeforeLogin();
        if (beforeLogin != null && !beforeLogin.isEmpty()) {
            SqLogUtil.w("显示登录前公告");
            SqPopupManager.getInstance().popup(beforeLogin,
                                               () -> SqLoginManager.getInstance().login());
        } else {
            SqLoginManager.getInstance().login();
        }
    }

    @Override
    public void changeAccount() {
        if (!mHasInit) {
            return;
        }
        EventReporter.getInstance().report("game_change_account_invoke");
        SqLoginManager.getInstance().showPanelDialog();
    }

    @Override
    public void manageAccount() {
        if (!mHasInit) {
            return;
        }
        EventReporter.getInstance().report("game_manager_account_invoke");
        SqLoginManager.getInstance().showPanelDialog();
    }

    @Override
    public void pay(Activity activity, IapContext iapContext, PayInfoModel model,
                    IPayWay.PayCallback payCallback) {
        // Calls made before init succeeds are dropped, and payCallback is never invoked.
        if (!mHasInit) {
            return;
        }
        // Pays with the Activity passed in, which is the one currently shown.
        SqSdkPayManager.getInstance().pay(activity, iapContext, model, payCallback);
    }

    @Override
    public void onResume(Activity activity) {
        super.onResume(activity);
        SqSdkPayManager.getInstance().onResume();
    }

    @Override
    public void onDestroyed(Activity activity) {
        SqSdkPayManager.getInstance().onDestroy();
    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        super.onActivityResult(activity, requestCode, resultCode, data);
        // Every result goes to both the payment manager and the login manager, payment first.
        SqSdkPayManager.getInstance().onActivityResult(requestCode, resultCode, data);
        SqLoginManager.getInstance().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void queryProductDetails(List<String> gameProductIdList,
                                    SqSimpleInternalCallback<Map<String, Iap.Product>> listener) {
        // Before init succeeds, the listener is never called.
        if (!mHasInit) {
            return;
        }
        SqSdkPayManager.getInstance().getGameProductDetails(gameProductIdList, listener);
    }
}

/*
 * Shows the order's pay page full screen in a web view and turns what the page does into a single
 * result for InlinePay. The page reads the order as JSON through getOrderInfo and reports its
 * outcome through payResult, which only stores the outcome in mState and mErrorReason. Nothing is
 * delivered until the page calls close or confirm or the user backs out; at that point the dialog
 * dismisses and callback passes the stored state on. Links the page opens are kept in the web
 * view, sent to the customer service opener, or handed to other apps. When a named app is missing,
 * its store page is the fallback.
 */
package com.cyrelia.iap.inline;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.sq.sdk.tool.util.SqLogUtil;
import com.sq.webview.SimpleWebHook;
import com.cyrelia.common.customer.CustomerWebOpener;
import com.cyrelia.common.other.BaseJsObj;
import com.cyrelia.common.other.UrlUtil;
import com.cyrelia.common.ui.dialog.FullWebViewDialog;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

import org.json.JSONObject;

/**
 * <pre>
 *      desc: 内嵌页支付弹窗
 * </pre>
 */
public class InlinePayDialog extends FullWebViewDialog {
    private static final String TAG = "【IAP Inline】";

    private final Context mContext;
    private final InlinePayDialog.IPayCallBack mCallBack;
    private final JsOrderInfo mJsOrderInfo;
    /**
     * Starts as cancel, so closing before the page reports anything yields a cancel; payResult
     * moves it to success or failure.
     */
    private int mState = InlinePay.STATE_CANCEL;
    private String mErrorReason = "";

    public InlinePayDialog(Context context, JsOrderInfo jsOrderInfo, InlinePayDialog.IPayCallBack payCallBack) {
        super(context);
        mContext = context;
        mCallBack = payCallBack;
        mJsOrderInfo = jsOrderInfo;
    }

    @Override
    protected BaseJsObj getJsInterface() {
        // Exposes ToolsJsApi to the page's JavaScript, which gives the page payResult and
        // getOrderInfo.
        return new ToolsJsApi(getContext());
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mWebView.setBackgroundColor(0x99000000);
        // Installed at position 0 of the dispatcher's hooks. It returns true for every URL, so the
        // web view never follows a link by itself and each branch below decides where the link
        // goes.
        mWebView.getWebFunctionWrapper().getWebHookDispatcher().addWebHook(0, new SimpleWebHook() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (TextUtils.isEmpty(url)) {
                    // 为空不处理
                    return true;
                }
                SqLogUtil.d("InlinePayDialog shouldOverrideUrlLoading url:" + url);
                // 客服中间页
                final boolean isCustomerServiceUrl = UrlUtil.isCustomerServiceUrl(url);
                // Customer service pages open through CustomerWebOpener instead of inside this
                // dialog.
                if (isCustomerServiceUrl) {
                    SqLogUtil.w("InlinePayDialog 客服页");
                    CustomerWebOpener.openActionWebPage(view.getContext(), url);
                    return true;
                }
                // http https scheme
                if (url.startsWith("http") || url.startsWith("https")) {
                    view.loadUrl(url);
                    return true;
                } else {
                    handleIntent(url);
                }
                return true;
            }
        });
        // Resizes the window when the keyboard appears so page inputs stay visible, and keeps the
        // keyboard hidden when the dialog opens.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE |
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    }

    private void handleIntent(String url) {
        String packageName = null;
        try {
            Intent intent;
            if (url.startsWith("intent://")) {
                // 处理scheme
                intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                // Adding the browsable category and clearing the component and selector means the
                // link can only reach activities that accept browsable links, not an exact
                // component named in the URL.
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                intent.setSelector(null);
                packageName = intent.getPackage();
            } else {
                // 使用系统 intent 打开
                intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            }
            // Uses the constructor's context, and a failure such as no app handling the link goes
            // to handleCatch.
            mContext.startActivity(intent);
        } catch (Exception e) {
            handleCatch(e, packageName);
        }
    }

    /**
     * 处理异常, packageName 不为空则引导去 Google Play 下载应用
     *
     * @param e           异常
     * @param packageName 应用包名
     */
    private void handleCatch(Exception e, String packageName) {
        // With no package known, the error is only logged; otherwise the user is sent to that
        // package's store listing.
        if (packageName == null) {
            SqLogUtil.d("webView handleCatch exception:" + e.getMessage());
        } else {
            toGooglePlay(packageName);
        }
    }

    /**
     * 跳转到应用商店
     *
     * @param packageNameString 包名
     */
    private void toGooglePlay(String packageNameString) {
        try {
            // Tries the market link first, and if no app handles it, opens the same listing as a
            // web page.
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageNameString)));
        } catch (ActivityNotFoundException exception) {
            mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id="
                    + packageNameString)));
        }
    }

    /**
     * 关闭页面, H5 主动调用
     */
    @Override
    public void close() {
        // Dismisses first and then reports the state stored by payResult; confirm below does the
        // same.
        SqLogUtil.i(TAG + "Js主动关闭页面(close)");
        dismiss();
        callback();
    }

    /**
     * 确认页面, H5 主动调用
     */
    @Override
    public void confirm() {
        SqLogUtil.i(TAG + "Js主动关闭页面(confirm)");
        dismiss();
        callback();
    }

    /**
     * A null listener skips the report. Success always passes a null reason, failure passes the
     * page's reason, and cancel or any other state passes a fixed cancel text. For example,
     * payResult(0, "declined") followed by close gives onResult(0, "declined").
     */
    private void callback() {
        if (mCallBack != null) {
            SqLogUtil.i(TAG + "回调state=" + mState + ", reason=" + mErrorReason);
            switch (mState) {
                case InlinePay.STATE_SUCCESS:
                    mCallBack.onResult(mState, null);
                    break;
                case InlinePay.STATE_FAIL:
                    mCallBack.onResult(mState, mErrorReason);
                    break;
                case InlinePay.STATE_CANCEL:
                default:
                    mCallBack.onResult(mState, "取消支付");
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Once the page has reported a result, back closes the dialog and reports that result at
        // once. Before then, back walks the web view history and closes, as a cancel, only from
        // the first page.
        if (mState == InlinePay.STATE_SUCCESS || mState == InlinePay.STATE_FAIL) {
            SqLogUtil.d(TAG + "点击返回键, 已支付完毕, 关闭页面");
            dismiss();
            callback();
        } else {
            if (mWebView != null && mWebView.getRealWebView().canGoBack()) {
                SqLogUtil.d(TAG + "点击返回键, 返回上一页");
                mWebView.getRealWebView().goBack();
            } else {
                SqLogUtil.d(TAG + "点击返回键, H5页面已在首页, 关闭页面");
                dismiss();
                callback();
            }
        }
    }

    @Override
    public void setUrl(String url) {
        // Only stores the address in the inherited mUrl field; InlinePay calls this before show().
        mUrl = url;
    }

    /**
     * Receives the final state, one of the InlinePay state constants, along with the reason chosen
     * in callback.
     */
    public interface IPayCallBack {
        void onResult(int state, String errorReason);
    }

    final class ToolsJsApi extends BaseJsObj {

        ToolsJsApi(Context context) {
            super(context);
        }

        /**
         * Called from page script, and it only records the outcome without closing the dialog.
         * State 1 is success and clears the reason; every other value, including 2, is stored as a
         * failure with the page's reason.
         */
        @SuppressWarnings("unused")
        @JavascriptInterface
        public void payResult(int state, String errorReason) {
            if (state == InlinePay.STATE_SUCCESS) {
                SqLogUtil.d(TAG + "支付页面回调了成功");
                mState = InlinePay.STATE_SUCCESS;
                mErrorReason = null;
            } else {
                SqLogUtil.d(TAG + "支付页面回调了失败");
                mState = InlinePay.STATE_FAIL;
                mErrorReason = errorReason;
            }
        }

        @SuppressWarnings("unused")
        @JavascriptInterface
        public String getOrderInfo() {
            // Gives the page "{}" when no order info was passed in.
            return mJsOrderInfo == null ? "{}" : mJsOrderInfo.toJsonStr();
        }
    }

    /**
     * Order details sent to the page as JSON, with keys spelled like the field names. InlinePay
     * fills them in constructor order from the order id and the payInfo role, server, product
     * name, description, money and currency.
     */
    static class JsOrderInfo {
        final String drname, dsname, product_name, product_desc;
        final String dmoney;
        final String dcn, moid;

        JsOrderInfo(final String moid, final String drname, final String dsname,
                    final String product_name, final String product_desc,
                    final float dmoney, final String dcn) {
            this.moid = moid;
            this.drname = drname;
            this.dsname = dsname;
            this.product_name = product_name;
            this.product_desc = product_desc;
            // English symbols keep a dot as the decimal separator whatever the device locale. The
            // pattern drops trailing zeros and keeps at most four decimals, so 6.0f becomes "6"
            // and 0.99f becomes "0.99".
            DecimalFormatSymbols symbol = DecimalFormatSymbols.getInstance(Locale.ENGLISH);
            DecimalFormat decimalFormat = new DecimalFormat("#0.####", symbol);
            this.dmoney = decimalFormat.format(dmoney);
            this.dcn = dcn;
        }

        private String toJsonStr() {
            try {
                // A null field is left out, because JSONObject.put with a null value removes the
                // key; any JSON error yields "{}".
                JSONObject jsonObject = new JSONObject();
                jsonObject.put("drname", drname);
                jsonObject.put("dsname", dsname);
                jsonObject.put("product_name", product_name);
                jsonObject.put("product_desc", product_desc);
                jsonObject.put("dmoney", dmoney);
                jsonObject.put("dcn", dcn);
                jsonObject.put("moid", moid);
                return jsonObject.toString();
            } catch (Exception ignore) {
            }
            return "{}";
        }

    }
}

/*
 * Opens the portrait web page screen. It writes the same Intent extras and the same static agent,
 * JS interface and hook fields as the landscape launcher; only the target class differs.
 */
package com.sq.webview.view;

import android.content.Context;
import android.content.Intent;

import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.SQWebAgent;
import com.sq.webview.WebHook;

import java.util.List;

public class PortraitWebViewActivity extends WebViewActivity {

    /**
     * Each argument maps to one extra or one static field. Concurrent launches share the static
     * ones, so the last caller's values are the ones in place.
     */
    public static void startPage(Context context, String url, String title, SQWebAgent sqWebAgent, boolean showToolBar, boolean showTitleBar, boolean hideSystemBar, SQBaseJSInterface sqBaseJSInterface, List<WebHook> webHooks, int backgroundColor){
        Intent intent = new Intent(context, PortraitWebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_show_title_bar", showTitleBar);
        intent.putExtra("key_show_tool_bar", showToolBar);
        intent.putExtra("key_hide_system_bar", hideSystemBar);
        intent.putExtra("key_background_color", backgroundColor);
        // These live in static fields, not the Intent, and are overwritten by every launch from
        // either launcher.
        sSQBaseJSInterface = sqBaseJSInterface;
        sAgent = sqWebAgent;
        sWebHooks = webHooks;
        context.startActivity(intent);
    }
}

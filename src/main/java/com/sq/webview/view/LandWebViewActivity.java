/*
 * Opens the landscape web page screen. Display options go into the launch Intent as extras, while
 * the agent, JS interface and hook list are stored in shared static fields of the parent class.
 */
package com.sq.webview.view;

import android.content.Context;
import android.content.Intent;

import com.sq.webview.SQBaseJSInterface;
import com.sq.webview.SQWebAgent;
import com.sq.webview.WebHook;

import java.util.List;

public class LandWebViewActivity extends WebViewActivity {

    /**
     * The extra keys match those used by the portrait launcher exactly, so either screen reads the
     * same options.
     */
    public static void startPage(Context context, String url, String title, SQWebAgent sqWebAgent, boolean showToolBar, boolean showTitleBar, boolean hideSystemBar, SQBaseJSInterface sqBaseJSInterface, List<WebHook> webHooks, int backgroundColor){
        Intent intent = new Intent(context, LandWebViewActivity.class);
        intent.putExtra("key_url", url);
        intent.putExtra("key_title", title);
        intent.putExtra("key_show_title_bar", showTitleBar);
        intent.putExtra("key_show_tool_bar", showToolBar);
        intent.putExtra("key_hide_system_bar", hideSystemBar);
        intent.putExtra("key_background_color", backgroundColor);
        // These objects are not put in the Intent. They go into static fields instead, so a later
        // launch replaces what an earlier one set.
        sSQBaseJSInterface = sqBaseJSInterface;
        sAgent = sqWebAgent;
        sWebHooks = webHooks;
        context.startActivity(intent);
    }
}

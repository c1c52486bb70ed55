/*
 * Base WebView hook whose URL override and scheme handling both return false, declining every
 * request. It also declares an ActivityProvider contract for obtaining the parent activity.
 */
package app.webview;

import android.app.Activity;
import android.webkit.WebView;

import org.jetbrains.annotations.NotNull;

public class WebViewHandler {
    /**
     * Loading shouldOverrideUrl
     *
     * @param view view webview
     * @param url  url
     */
    public boolean shouldOverrideUrl(WebView view, String url, Object payload) {
        return false;
    }

    public boolean handleScheme(String command) {
        return false;
    }

    public interface ActivityProvider {

        @NotNull
        Activity getParentActivity();
    }
}

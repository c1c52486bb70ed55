/*
 * Shows a fullscreen dialog that lists agreement titles. Tapping a title swaps the list for a
 * loading view and opens that item's URL in a new WebView; the back button returns to the list and
 * destroys the WebView. The root layout has one content slot, at child index 2, which
 * setContentPanel fills with the list, the loading view or the web view. selectedItem marks an
 * open in progress: a tap sets it, and it is cleared when the page finishes or by resetWebView, so
 * taps are ignored while it is set. The constructor's flags set JavaScript, cache mode and
 * long-press handling for each WebView, and dismissing sends the engine a fullscreen message and
 * clears EvtHelper.dialog, which onCreate set.
 */
package org.bradalix.lib;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.http.SslError;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.tg.xscs2.gb.R;

public class AgreementDialog3 extends Dialog {
    /**
     * Source of both the list titles and the URLs; a list position indexes straight into this
     * array.
     */
    private AgreementItem[] items;
    private Activity activity;
    /**
     * Bit set read by createWebView: 0x1 enables JavaScript, 0x4, 0x8 and 0x10 choose the cache
     * mode, and 0x2 keeps the default long-press behaviour.
     */
    private int flags;

    private LinearLayout rootLayout;
    private ListView listView;
    private WebView webView;
    private Button backButton;

    private boolean loaded = false;
    /**
     * Becomes true only when onCreate finishes without throwing, so callers can tell whether the
     * views were set up.
     */
    public boolean created = false;

    private View loadingView;

    private AgreementItem selectedItem;

    public AgreementDialog3(Activity activity, AgreementItem[] items, int agreementFlags) {
        super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);

        this.activity = activity;
        this.items = items;
        this.flags = agreementFlags;
    }

    /**
     * Does nothing unless an item is still loading; once onPageFinished has cleared selectedItem,
     * the WebView is left for the caller to destroy.
     */
    private void resetWebView() {
        if (selectedItem != null) {
            selectedItem = null;
            if (webView != null) {
                try {
                    webView.stopLoading();
                    webView.destroy();
                } catch (Exception | Error ex) {
                    Log.e("xgame-log", ex.toString());
                }
                webView = null;
            }
        }
    }

    private int dpToPx(float dp) {
        return Math.round(dp * getContext().getResources().getDisplayMetrics().density);
    }

    //向引擎发消息以设置是否全屏显示
    //@param fullscreen 是否全屏
    public static void sendFullscreenMessage(boolean fullscreen) {
        // The begin and end calls bracket the two ints, so they must stay in this order around the
        // message body.
        EvtHelper.nativeBeginPostMsg();
        EvtHelper.nativePostMsgInt(1011);
        EvtHelper.nativePostMsgInt(fullscreen ? 1 : 0);
        EvtHelper.nativeEndPostMsg();
    }

    private void setFullscreenFlags(View view) {
        // Hides the status and navigation bars while keeping the layout stable; with
        // IMMERSIVE_STICKY, bars revealed by a swipe hide again by themselves.
        int vis = view.SYSTEM_UI_FLAG_LAYOUT_STABLE | view.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | view.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | view.SYSTEM_UI_FLAG_HIDE_NAVIGATION | view.SYSTEM_UI_FLAG_FULLSCREEN | view.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
        view.setSystemUiVisibility(vis);
    }

    /**
     * Moves the loaded page into the content slot in place of the loading view, then scrolls it
     * vertically by scrollRatio converted from dp to pixels.
     */
    private void restoreScroll(final WebView web) {
        setContentPanel(web, true);
        web.setScrollY(dpToPx(selectedItem.scrollRatio));
    }

    private void createWebView() {
        final WebView web = new WebView(getContext());
        WebSettings settings = web.getSettings();
        // 0x1: 启用 JavaScript
        settings.setJavaScriptEnabled((flags & 1) != 0);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        // 0x10 / 0x8 / 0x4: 缓存模式
        if ((flags & 0x10) != 0) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ONLY);
        } else {
            if ((flags & 8) != 0) {
                settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
            } else {
                if ((flags & 4) != 0) {
                    settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
                } else {
                    settings.setCacheMode(WebSettings.LOAD_DEFAULT);
                }
            }
        }
        // 0x2 未设置时屏蔽长按
        if ((flags & 2) == 0) {
            web.setLongClickable(true);
            // Returning true consumes the long press, which suppresses the WebView's default
            // long-press handling.
            web.setOnLongClickListener(new View.OnLongClickListener() {
                public boolean onLongClick(View v) {
                    return true;
                }
            });
        }

        web.setWebViewClient(new WebViewClient() {
            public void onPageFinished(WebView view, String url) {
                Log.d("xgame-log", "--->onPageFinished " + url);
                // Only the first finished page after a tap restores scroll and shows the web view;
                // later navigations find selectedItem null and leave the panel alone.
                if (selectedItem != null) {
                    restoreScroll(web);
                    selectedItem = null;
                }
            }

            // Both buttons and the back key cancel the handler, so a page with a certificate error
            // never loads.
            public void onReceivedSslError(WebView view, final SslErrorHandler handler, SslError error) {
                AlertDialog.Builder builder = new AlertDialog.Builder(EvtHelper.getActivity());
                String message = "SSL certificate validation failed";

                builder.setMessage(message);
                builder.setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });
                builder.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        handler.cancel();
                    }
                });

                DialogInterface.OnKeyListener onKeyListener = new DialogInterface.OnKeyListener() {
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if (event.getAction() == KeyEvent.ACTION_UP && (keyCode == KeyEvent.KEYCODE_BACK)) {
                            // 处理返回键
                            handler.cancel();
                            dialog.dismiss();
                            return true;
                        }
                        return false;
                    }
                };

                builder.setOnKeyListener(onKeyListener);

                AlertDialog dialog = builder.create();
                dialog.show();
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                Log.d("xgame-log", "--->shouldOverrideUrlLoading " + url);
                // Loads every link in this same WebView, and returning true stops the system from
                // opening it elsewhere.
                view.loadUrl(url);
                return true;
            }

        });

        // Stored before loading starts, so dismiss or the back button can destroy it even while
        // the page is still loading.
        webView = web;
        web.loadUrl(selectedItem.url);
    }

    /**
     * Inflated once and then reused each time an item is opened.
     */
    View getLoadingView() {
        if (loadingView == null) {
            loadingView = ((LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.evt_agreement_loading, null);
        }
        return loadingView;
    }

    /**
     * Builds one row per title; getItem and getItemId return placeholders because the click
     * handler uses only the position.
     */
    class AgreementAdapter extends BaseAdapter {
        Context context;
        String[] titles;
        LayoutInflater inflater;
        int itemHeight;
        float textSize;

        AgreementAdapter(String[] titles, Context context, int itemHeight, float textSize) {
            this.titles = titles;
            this.context = context;
            this.itemHeight = itemHeight;
            this.textSize = textSize;
            this.inflater = LayoutInflater.from(context);
        }

        public int getCount() {
            return titles.length;
        }

        public Object getItem(int position) {
            return null;
        }

        public long getItemId(int position) {
            return 0;
        }

        /**
         * Inflates a new row on every call, fixes its height to itemHeight in pixels, and sets its
         * text size in sp.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            TextView tv = (TextView) inflater.inflate(R.layout.evt_agreement_item, parent, false);
            tv.setText(titles[position]);
            ViewGroup.LayoutParams lp = tv.getLayoutParams();
            lp.height = itemHeight;
            tv.setLayoutParams(lp);
            tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSize);
            return tv;
        }
    }

    public void resizeWindow() {
        int w = activity.getWindow().getDecorView().getWidth(),
                h = activity.getWindow().getDecorView().getHeight();

        WindowManager.LayoutParams wlp = getWindow().getAttributes();
        wlp.gravity = Gravity.CENTER;
        // Example: on a 1920x1080 screen the height is 1026 px, and the width is min(1744, 1632) =
        // 1632 px, so the window stays near a 1.7 aspect ratio without going past 85% of the
        // screen width.
        wlp.height = (int) (getContext().getResources().getDisplayMetrics().heightPixels * 0.95f);
        wlp.width = Math.min((int) (wlp.height * 1.7f), (int) (getContext().getResources().getDisplayMetrics().widthPixels * 0.85f));
        getWindow().setAttributes(wlp);
    }

    void setContentPanel(View newPanel, boolean isWebPanel) {
        // Requires the root layout to already hold at least three children; the view at index 2 is
        // replaced in place, so its siblings keep their positions.
        rootLayout.removeViewAt(2);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        // A weight of 1 lets the panel take the space left over by its siblings; non-web panels
        // get 6dp margins and the web view fills edge to edge.
        params.weight = 1;
        params.topMargin = dpToPx(isWebPanel ? 0 : 6);
        params.leftMargin = dpToPx(isWebPanel ? 0 : 6);
        params.rightMargin = dpToPx(isWebPanel ? 0 : 6);
        params.gravity = Gravity.CENTER;
        rootLayout.addView(newPanel, 2, params);
    }

    public void dismiss() {
        sendFullscreenMessage(true);
        EvtHelper.dialog = null;
        super.dismiss();

        // Runs after super.dismiss so the WebView is destroyed only once the dialog window is
        // gone; stopLoading is skipped here, unlike in resetWebView.
        if (webView != null) {
            try {
                webView.destroy();
                webView = null;
            } catch (Exception | Error ex) {
                Log.e("xgame-log", ex.toString());
            }
        }
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            View v = getLayoutInflater().inflate(R.layout.evt_agreement_new, null);

            setContentView(v);

            rootLayout = (LinearLayout) findViewById(R.id.agreement_dlg_root);
            listView = (ListView) findViewById(R.id.agreement_list);

            String[] strs = new String[items.length];
            for (int i = 0; i < items.length; i++) {
                strs[i] = items[i].title;
            }

            // Example: at density 2 this is 100 px, and a 1080 px decor height gives itemHeight
            // 135; the integer division 135*20/100 gives 27, so the text is 27 sp, capped at 40.
            int deviceWidth = dpToPx(50);
            int itemHeight = (int) (activity.getWindow().getDecorView().getHeight() / 8.0f);
            itemHeight = Math.max(itemHeight, deviceWidth);
            float textSize = Math.min(40, itemHeight * 20 / deviceWidth);

            listView.setAdapter(new AgreementAdapter(strs, activity, itemHeight, textSize));

            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // The position check guards against rows outside the items array, and the null
                    // check ignores taps while an item is still loading.
                    if (selectedItem == null && position < items.length) {
                        selectedItem = items[position];

                        setContentPanel(getLoadingView(), false);
                        createWebView();
                        backButton.setVisibility(View.VISIBLE);
                    }
                }
            });

            backButton = (Button) findViewById(R.id.agreement_back);
            backButton.setVisibility(View.INVISIBLE);
            backButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    resetWebView();
                    setContentPanel(listView, false);
                    // Reached after the page has finished, when resetWebView left the WebView in
                    // place because selectedItem was already null.
                    if (webView != null) {
                        webView.destroy();
                        webView = null;
                    }
                    backButton.setVisibility(View.INVISIBLE);
                }
            });

            findViewById(R.id.button_ok).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    dismiss();
                }
            });

            setOnKeyListener(new OnKeyListener() {
                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                    // Any action of the back key dismisses the dialog, and ignoreNextBackPress
                    // tells EvtHelper to skip the back press that follows.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        EvtHelper.ignoreNextBackPress = true;
                        dismiss();
                        return true;
                    }
                    return false;
                }
            });

            setCanceledOnTouchOutside(false);

            EvtHelper.dialog = this;
            created = true;
        } catch (Exception | Error ex) {
            Log.e("xgame-log", ex.toString());
        }
    }

    public void show() {
        // The window is shown without taking focus until the immersive flags are set on its decor
        // view, so the system bars do not reappear when the dialog opens.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE,
                WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE
        );
        super.show();
        final View decorView = getWindow().getDecorView();
        setFullscreenFlags(decorView);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
    }

    /**
     * Only title, url and scrollRatio are read; a null url or title reaches loadUrl or the list
     * rows unchanged.
     */
    public static class AgreementItem {
        String title;
        String url;
        float scrollRatio;
    }
}

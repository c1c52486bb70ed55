/*
 * A dialog that inflates a frame with back and close buttons, a content area and an indicator, on
 * top of BaseDialog's stack and lifecycle. The back button goes through onBackPressed, so it pops
 * the stack when it can and otherwise falls back to the dialog default. The close button dismisses
 * the dialog. Button and indicator state is recomputed from the stack's top record whenever a page
 * starts or a record is pushed or popped.
 */
package app.navigation

import android.content.Context
import android.os.Bundle
import android.view.View
import android.webkit.WebView
import android.widget.FrameLayout
import android.widget.ImageView
import androidx.lifecycle.Lifecycle
import app.feed.PluginWebViewClient
import com.navercorp.nng.android.sdk.ui.custom.IndicatorView
import com.cyrelia.social.navergame.R

class PopupDialog(
    context: Context,
    lifecycle: Lifecycle,
    theme: Int
) : BaseDialog(context, lifecycle, theme), PluginWebViewClient.PageListener {

    lateinit var backButton: ImageView
    lateinit var closeButton: ImageView
    lateinit var contentView: FrameLayout
    lateinit var indicator: IndicatorView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.nng_popup_frame)

        val root = findViewById<View>(R.id.root)
        // Registers this dialog for keyboard changes on the inflated root, so setContentView must
        // have run first.
        keyboardDetector.attach(root, this)

        contentView = findViewById(R.id.content_view)
        backButton = findViewById(R.id.back_btn)
        closeButton = findViewById(R.id.close_btn)
        indicator = findViewById(R.id.indicator)
        backButton.setOnClickListener({ this.onBackPressed() })
        closeButton.setOnClickListener({ this.dismiss() })
    }

    override fun onHttpError(
        view: WebView,
        errorCode: Int,
        errors: Boolean
    ) {
        // do nothing
    }

    override fun onPageFinished2(webView: WebView, url: String?) {
        // do nothing
    }

    override fun onPageStarted2(webView: WebView, url: String?) {
        updateButtons()
    }

    override fun onKeyboardVisibilityChanged(
        opened: Boolean,
        keyboardBorderTop: Int,
        statusBarHeight: Int,
        navigationBarHeight: Int,
        viewLocationTop: Int
    ) {
        if (opened) {
            return
        }
        // to hide navigation bar when keyboard is hidden.
        val window = window ?: return
        val activity = findActivity() ?: return
        window.decorView.systemUiVisibility =
            activity.window.decorView.systemUiVisibility or View.SYSTEM_UI_FLAG_HIDE_NAVIGATION or View.SYSTEM_UI_FLAG_LAYOUT_STABLE or View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
    }

    fun updateButtons() {
        // With no top record, or a record without a fragment, the buttons keep their last state.
        // The views are lateinit, so reaching the lines below before onCreate throws.
        val top = stackManager.topRecord ?: return
        val fragment = top.fragment ?: return
        if (stackManager.canNavigateBack()) {
            backButton.visibility = View.VISIBLE
        } else {
            backButton.visibility = View.GONE
        }

        // The indicator stays visible while the top fragment defers its attach and hides once it
        // no longer does.
        if (fragment.shouldDeferAttach()) {
            indicator.visibility = View.VISIBLE
        } else {
            indicator.visibility = View.GONE
        }
    }

    override fun onPopped(
        stackRecord: FragmentStack.BackStackRecord,
        remain: Int
    ) {
        updateButtons()
    }

    override fun onPushed(
        stackRecord: FragmentStack.BackStackRecord,
        count: Int
    ) {
        updateButtons()
    }
}

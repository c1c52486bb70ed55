package app.navigation

import android.widget.FrameLayout
import app.ui.base.stack.PopupActivity
import com.navercorp.nng.android.sdk.ui.WebViewFragment

internal class WebViewFragmentCreator(
    val activity: PopupActivity
) : (FrameLayout) -> WebViewFragment {
    /**
     * Each call returns a new WebViewFragment built from activity alone.
     */
    override fun invoke(container: FrameLayout): WebViewFragment {
        return WebViewFragment(activity)
    }

}

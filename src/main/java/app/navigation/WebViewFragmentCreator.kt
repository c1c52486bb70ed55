package app.navigation

import android.widget.FrameLayout
import app.ui.base.stack.PopupActivity
import com.navercorp.nng.android.sdk.ui.WebViewFragment

internal class WebViewFragmentCreator(
    val fragmentFactory: PopupActivity
) : (FrameLayout) -> WebViewFragment {
    /**
     * Each call returns a new WebViewFragment built from fragmentFactory alone.
     */
    override fun invoke(container: FrameLayout): WebViewFragment {
        return WebViewFragment(fragmentFactory)
    }

}

package app.navigation

import android.widget.FrameLayout
import app.banner.ui.BannerFragment
import app.ui.base.stack.PopupActivity

internal class FrameBannerFactory(
    val activity: PopupActivity
) : (FrameLayout) -> BannerFragment {
    /**
     * Each call returns a new BannerFragment built from activity alone.
     */
    override fun invoke(container: FrameLayout): BannerFragment {
        return BannerFragment(activity)
    }

}

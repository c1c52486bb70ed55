package app.navigation

import android.widget.FrameLayout
import app.banner.ui.BannerFragment
import app.ui.base.stack.PopupActivity

internal class FrameBannerFactory(
    val factory: PopupActivity
) : (FrameLayout) -> BannerFragment {
    /**
     * Each call returns a new BannerFragment built from factory alone.
     */
    override fun invoke(container: FrameLayout): BannerFragment {
        return BannerFragment(factory)
    }

}

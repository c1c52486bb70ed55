package app.navigation

import android.widget.FrameLayout
import app.navigation.FragmentStack.FragmentTransaction2
import app.ui.base.stack.BaseStackView
import app.banner.ui.KeyboardUtils
import com.navercorp.nng.android.sdk.ui.WebViewFragment

/**
 * Invoked with a transaction to build a view through the factory and queue its attach and stack
 * steps on that transaction.
 */
class FragmentAttacher(
    private val host: KeyboardUtils,
    private val factory: (FrameLayout) -> BaseStackView,
    private val argument: Any?
) :
    (FragmentTransaction2) -> Unit {
    override fun invoke(transaction: FragmentTransaction2) {
        val container = host.containerView
        val fragment = factory(container)
        // An attached view takes the argument at once; otherwise it is held until attachment.
        if (argument != null) {
            if (fragment.isAttached) fragment.applyPendingArguments(argument)
            else fragment.setPendingArguments(argument)
        }

        if (fragment is WebViewFragment) {
            fragment.setPageFinishedListener(host)
        }

        fragment.setViewPagerCallback(host.indicator)
        // Deferred actions run in insertion order after this returns, so attaching is queued ahead
        // of SetStackAction.
        transaction.deferredActions.add(
            AttachViewAction(
                transaction,
                fragment,
                host.containerView
            )
        )

        transaction.deferredActions.add(SetStackAction(transaction, fragment.tagName))
    }
}

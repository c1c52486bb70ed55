/*
 * Builds a stack view inside the host's content container and queues its attachment onto a
 * FragmentTransaction2, as a function value that FragmentStack.runTransaction can apply. The view
 * is given the argument, the host's listeners and the indicator first, and the queued actions run
 * only after the transaction block returns.
 */
package app.navigation

import android.widget.FrameLayout
import app.navigation.FragmentStack.FragmentTransaction2
import app.ui.base.stack.BaseStackView
import app.ui.base.stack.PopupActivity
import com.navercorp.nng.android.sdk.ui.WebViewFragment

class FragmentAttacher(
    private val host: PopupActivity,
    private val factory: (FrameLayout) -> BaseStackView,
    private val argument: Any?
) :
    (FragmentTransaction2) -> Unit {
    override fun invoke(transaction: FragmentTransaction2) {
        val container = host.contentView
        val fragment = factory(container)
        if (argument != null) {
            // A view already in a window takes the argument right away; otherwise the argument is
            // stored on pendingArguments.
            if (fragment.isAttachedToWindow) fragment.applyPendingArguments(argument)
            else fragment.pendingArguments = argument
        }

        if (fragment is WebViewFragment) {
            fragment.pageFinishedListener = host
        }

        fragment.viewPagerCallback = host.indicator
        // These actions are only queued here. runTransaction runs deferredActions in insertion
        // order after the block, so the attach action always runs before SetStackAction.
        transaction.deferredActions.add(
            AttachViewAction(
                transaction,
                fragment,
                host.contentView
            )
        )

        transaction.deferredActions.add(SetStackAction(transaction, fragment.tagName))
    }
}

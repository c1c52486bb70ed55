/*
 * Mounts a stack view full-size in its container, records the container as its parent, shows it
 * and stores it as the transaction's fragment; a null view or container does nothing.
 */
package app.navigation

import android.view.View
import android.view.ViewGroup
import android.view.ViewGroup.LayoutParams.MATCH_PARENT
import app.ui.base.stack.BaseStackView

internal class AttachViewAction(
    val transaction: FragmentStack.FragmentTransaction2,
    val view: BaseStackView?,
    val container: ViewGroup?
) : () -> Unit {
    override fun invoke() {
        if (view != null && container != null) {
            container.addView(view, ViewGroup.LayoutParams(MATCH_PARENT, MATCH_PARENT))
            view.parentView = container
            view.visibility = View.VISIBLE
            transaction.fragment = view
        }
    }
}

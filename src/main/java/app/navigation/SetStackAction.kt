/*
 * Wraps the transaction's fragment, as it is at invoke time, in a new back stack record under
 * name.
 */
package app.navigation

internal class SetStackAction(
    val transaction: FragmentStack.FragmentTransaction2,
    val name: String
) : () -> Unit {
    override fun invoke() {
        transaction.record = FragmentStack.BackStackRecord(name, transaction.fragment)
    }
}

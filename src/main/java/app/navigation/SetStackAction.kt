package app.navigation

/**
 * Records the transaction's fragment under name, reading the fragment when invoked rather than
 * when built.
 */
internal class SetStackAction(
    val stack: FragmentStack.FragmentTransaction2,
    val name: String
) : () -> Unit {
    override fun invoke() {
        stack.record = FragmentStack.BackStackRecord(name, stack.fragment)
    }
}

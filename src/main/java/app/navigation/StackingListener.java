package app.navigation;

/**
 * The stack that a FragmentTransaction belongs to.
 */
public interface StackingListener {
}

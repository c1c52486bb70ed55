/*
 * Callback contract for each lifecycle stage of a LifecycleOwner, from creation through
 * destruction, with the owner passed to every method.
 */
package app.navigation;

import androidx.lifecycle.LifecycleOwner;

import org.jetbrains.annotations.NotNull;

public interface LifecycleCallbacks {
    void onCreate2(@NotNull LifecycleOwner owner);

    void onStart(@NotNull LifecycleOwner owner);

    void onResume(@NotNull LifecycleOwner owner);

    void onPause(@NotNull LifecycleOwner owner);

    void onStop(@NotNull LifecycleOwner owner);

    void onDestroy(@NotNull LifecycleOwner owner);
}

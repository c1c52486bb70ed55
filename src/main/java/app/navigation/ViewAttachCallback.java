/*
 * Contract for attaching a view within an activity and later detaching it.
 */
package app.navigation;

import android.app.Activity;
import android.view.View;

import org.jetbrains.annotations.NotNull;

public interface ViewAttachCallback {
    void attach(@NotNull Activity activity, View view);

    void detach();
}

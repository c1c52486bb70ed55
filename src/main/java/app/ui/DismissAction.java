/*
 * Adapts a Kotlin no-argument function into a dialog OnDismissListener, so it runs on every
 * dismiss; the dialog argument is ignored.
 */
package app.ui;

import android.content.DialogInterface;

import kotlin.jvm.functions.Function0;

// Dismiss action
public final class DismissAction implements DialogInterface.OnDismissListener {

    public final Function0 action;

    public DismissAction(Function0 action) {
        this.action = action;
    }

    @Override
    public final void onDismiss(DialogInterface dialog) {
        action.invoke();
    }
}

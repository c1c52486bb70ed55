/*
 * Static dialog helpers for an Activity: an empty list, Glide image loading that picks GIF or
 * bitmap decoding, a non-cancelable custom-view dialog on a translucent theme, and a two-button
 * confirm dialog built through CommonDialogBuilder. Both show methods display the dialog before
 * returning it, so callers receive a visible dialog they can dismiss later.
 */
package dialogs;

import app.ui.click.CommonDialogBuilder;
import app.ui.click.SimpleDialog;
import app.ui.click.StubDismissDialog;

import com.bumptech.glide.Glide;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.ImageView;

import com.cyrelia.social.navergame.R;

import java.util.List;

import kotlin.collections.CollectionsKt;

import org.jetbrains.annotations.NotNull;

public class DialogHelper {

    @NotNull
    public static List emptyItems() {
        // Returns Kotlin's shared read-only empty list.
        return CollectionsKt.emptyList();
    }

    public static void loadImage(Activity activity, String str, ImageView imageView, boolean animate) {
        // A null url loads nothing and leaves the ImageView unchanged.
        if (str != null) {
            // GIF decoding is chosen only when animate is true and the lowercased url contains
            // .gif anywhere, so a.GIF?x=1 and pic.gif.png both match; any other url loads as a
            // still bitmap.
            if (animate && str.toLowerCase().contains(".gif")) {
                Glide.with(activity).load(str).asGif().into(imageView);
            } else {
                Glide.with(activity).load(str).asBitmap().into(imageView);
            }
        }
    }

    public static Dialog showCustomDialog(Activity activity, View view, DialogInterface.OnDismissListener onDismissListener) {
        Dialog dialog = new StubDismissDialog(activity, R.style.Theme_NNG_Android_Translucent);
        dialog.setContentView(view);
        // The back key cannot dismiss it, so the caller or the view must close it; the dismiss
        // listener still fires then.
        dialog.setCancelable(false);
        dialog.setOnDismissListener(onDismissListener);
        dialog.show();
        return dialog;
    }

    public static Dialog showConfirmDialog(
            Activity activity
            , String title
            , String message
            , int okLabel
            , DialogInterface.OnClickListener okListener
            , int cancelLabel
            , DialogInterface.OnClickListener cancelListener
            , DialogInterface.OnCancelListener onCancelListener
            , DialogInterface.OnDismissListener onDismissListener
            , boolean cancelable) {
        SimpleDialog dialog;
        CommonDialogBuilder builder = new CommonDialogBuilder(activity);
        builder.title = title;
        builder.message = message;
        // Labels are string resource IDs resolved through the activity, so an invalid ID throws
        // Resources.NotFoundException.
        builder.positiveText = activity.getString(okLabel);
        builder.positiveListener = okListener;
        builder.negativeText = activity.getString(cancelLabel);
        builder.negativeListener = cancelListener;
        builder.dismissListener = onDismissListener;
        dialog = builder.create();
        // Non-cancelable dialogs block both back and outside taps and never get onCancelListener;
        // cancelable ones attach it.
        if (!cancelable) {
            dialog.setCancelable(false);
            dialog.setCanceledOnTouchOutside(false);
        } else {
            dialog.setCancelable(true);
            dialog.setOnCancelListener(onCancelListener);
        }
        dialog.show();
        return dialog;
    }
}

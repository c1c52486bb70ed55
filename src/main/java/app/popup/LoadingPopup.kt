/*
 * Shows a full-screen, transparent popup with a progress layout and dismisses it when the user
 * taps its background or touches outside it. Either way of dismissing also passes the event to
 * dismissListener, which callers may set after construction.
 */
package app.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import app.screen.DeviceSupport
import com.cyrelia.social.navergame.R

class LoadingPopup(context: Context) : PopupWindow(context) {
    var dismissListener: View.OnClickListener? = null

    init {

        val contentView = LayoutInflater.from(context).inflate(R.layout.common_dialog_progress, null, false)
        setContentView(contentView)
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT)
        setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        setAnimationStyle(R.style.CustomDialog_Animation)

        // Below Marshmallow, the window layout type setter is looked up by name through
        // reflection. A failed invoke is only printed, and the popup keeps its default type.
        if (!DeviceSupport.isMarshmallowOrLater()) {
            // The setter is looked up by reflection on older platforms
            val methods = PopupWindow::class.java.getMethods()
            for (i in methods.indices) {
                if ((methods[i].getName() == "setWindowLayoutType")) {
                    try {
                        methods[i].invoke(this, 1999)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                    break
                }
            }

        } else {
            setWindowLayoutType(1999)
        }
        setTouchable(true)
        setOutsideTouchable(true)

        val bg = contentView.findViewById<View>(R.id.progress_bg)

        bg.setOnClickListener {
            dismiss()
            dismissListener?.onClick(it)
        }

        // Returning true marks ACTION_OUTSIDE as handled, so the popup's own touch handling is
        // skipped. Every other event returns false and is processed normally.
        setTouchInterceptor { v, event ->
            if (event.action == MotionEvent.ACTION_OUTSIDE) {
                dismiss()
                dismissListener?.onClick(v)
                true
            } else {
                false
            }
        }
    }
}

/*
 * An ImageView that clips its drawing to a rounded rectangle inside its padding and starts out
 * showing a fixed shape drawable. The corner radius is zero, a plain rectangle, until setRadius is
 * called, and it is read again on each draw.
 */
package app.popup.view

import android.annotation.SuppressLint
import android.content.Context
import android.graphics.Canvas
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.widget.ImageView
import androidx.annotation.DimenRes
import com.cyrelia.social.navergame.R

open class RoundedImageView : ImageView {

    /**
     * Corner radius in whole pixels, set only by setRadius and read only in onDraw.
     */
    private var radius: Int = 0
    private var shapeResId = R.drawable.nng_shape_radius_8_g_d8

    constructor(context: Context) : super(context) {
        applyDefaultShape(context, null, 0)
    }

    private fun applyDefaultShape(context: Context, attrs: AttributeSet?, defStyle: Int) {
        setImageResource(shapeResId)
    }

    @SuppressLint("DrawAllocation")
    override fun onDraw(canvas: Canvas) {
        //Save the Canvas State For Rollback Later
        canvas.save()

        //Receive a Radius
        val radius = radius.toFloat()

        //Clip the Canvas to a Rounded Rectangle Inside the Padding
        val path = Path()
        // For a 100 by 60 view with 8 px padding on every side, the clip spans from (8, 8) to (92,
        // 52).
        val rect = RectF(
            paddingLeft.toFloat(),
            paddingTop.toFloat(),
            (width - paddingRight).toFloat(),
            (height - paddingBottom).toFloat()
        )
        path.addRoundRect(rect, radius, radius, Path.Direction.CW)
        canvas.clipPath(path)

        //Draw the Image
        super.onDraw(canvas)

        //Restore the Saved Canvas State
        canvas.restore()
    }

    fun setRadius(@DimenRes resId: Int) {
        this.radius = context.resources.getDimensionPixelSize(resId)
    }
}

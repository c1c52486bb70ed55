/*
 * Reports screen dimensions in pixels from the default display, using a context held by a shared
 * instance that callers must assign before use. getScreenSize gives the size available to the app,
 * and getRealScreenSize gives the full display size. Both swallow lookup failures and fall back to
 * 800x480 or 480x800 by orientation.
 */
package app.screen

import android.content.Context
import android.content.res.Configuration
import android.graphics.Point
import android.view.WindowManager

class ScreenHelper(context:Context) {
    val theContext: Context = context

    companion object {
        var instance: ScreenHelper? = null
    }

    fun getScreenSize() : Point
    {
        var box:Point? = null
        try {
            val wm = theContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.getDefaultDisplay()
            box = Point()
            display.getSize(box)
        } catch (e: Exception) { }

        // A throw after box was created leaves it at 0x0, which this width check also catches.
        if (box == null || box.x < 100)
        {
            if (isLandscape()) return Point(800,480) else return Point(480,800)
        }

        return box
    }

    fun isLandscape() : Boolean
    {
        return theContext.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
    }

    fun getRealScreenSize() : Point
    {
        var box:Point? = null
        try {
            val wm = theContext.getSystemService(Context.WINDOW_SERVICE) as WindowManager
            val display = wm.getDefaultDisplay()
            box = Point()
            display.getRealSize(box)
        } catch (e: Exception) {
        }

        if (box == null || box.x < 100)
        {
            if (isLandscape()) return Point(800,480) else return Point(480,800)
        }

        return box
    }

}

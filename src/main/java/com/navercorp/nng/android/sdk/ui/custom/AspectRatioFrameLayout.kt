/*
 * Sizes a FrameLayout to keep a horizontalRatio:verticalRatio proportion, bounded by the screen,
 * by maxWidth/maxHeight and by the view's own margins. The settings come from the AspectRatio
 * styleable in readAttributes or from the public properties. onMeasure reads them on every pass.
 * It resolves aspectType to width based or height based, derives the other side from the ratio,
 * shrinks both sides if the result overflows its bound, and passes EXACTLY specs to FrameLayout.
 * ScreenHelper must be initialized before the first measure, or onMeasure throws
 * IllegalStateException.
 */
package com.navercorp.nng.android.sdk.ui.custom

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout
import com.cyrelia.social.navergame.R
import kotlin.math.min
import app.screen.ScreenHelper

class AspectRatioFrameLayout : FrameLayout {

    /**
     * Width and height parts of the ratio, so 16 and 9 give a height of 9/16 of the width; both
     * are used as divisors.
     */
    var horizontalRatio = 1
    var verticalRatio = 1

    /**
     * 0: width based, 1: height based, 2: chosen from the measured size,
     * 3: width based with the height capped to the width,
     * 4: height based with the width capped to the height.
     */
    var aspectType = 0
    /**
     * Upper bounds in pixels, combined with the screen size by min, so the Int.MAX_VALUE defaults
     * leave the screen as the only bound.
     */
    var maxWidth = Int.MAX_VALUE
    var maxHeight = Int.MAX_VALUE
    var disableAspectRatio = false

    constructor(context: Context) : super(context)

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        readAttributes(attrs)
    }

    constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : super(
        context,
        attrs,
        defStyleAttr
    ) {
        readAttributes(attrs)
    }

    /**
     * Defaults here match the property initializers, so a missing attribute changes nothing.
     * Property initializers run before a secondary constructor body, so values read here are not
     * overwritten afterwards.
     */
    @SuppressLint("CustomViewStyleable")
    fun readAttributes(attrs: AttributeSet?) {
        if (attrs != null) {
            context.obtainStyledAttributes(attrs, R.styleable.AspectRatio, 0, 0).run {
                horizontalRatio = getInteger(R.styleable.AspectRatio_horizontalRatio, 1)
                verticalRatio = getInteger(R.styleable.AspectRatio_verticalRatio, 1)
                aspectType = getInteger(R.styleable.AspectRatio_aspect, 0)
                maxWidth =
                    getDimensionPixelSize(R.styleable.AspectRatio_maxAspectWidth, Int.MAX_VALUE)
                maxHeight =
                    getDimensionPixelSize(R.styleable.AspectRatio_maxAspectHeight, Int.MAX_VALUE)
                disableAspectRatio =
                    getBoolean(R.styleable.AspectRatio_disableAspectRatio, false)
                recycle()
            }
        }
    }


    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int
    ) {

        if (disableAspectRatio) {
            super.onMeasure(widthMeasureSpec, heightMeasureSpec)
            return
        }

        // The measured size is bounded by the screen size.
        val screenWidth = (ScreenHelper.instance
            ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")).getScreenSize().x
        val screenHeight = (ScreenHelper.instance
            ?: throw IllegalStateException("Not Initialized. Call CurrentScreen.initInstance() first")).getScreenSize().y

        // Margins are subtracted from the bounds so the view plus its margins fit the screen;
        // layout params without margins count as zero.
        var topMargin = 0
        var rightMargin = 0
        var bottomMargin = 0
        var leftMargin = 0

        var params = layoutParams
        if (params is MarginLayoutParams) {
            topMargin = params.topMargin
            bottomMargin = params.bottomMargin
            leftMargin = params.leftMargin
            rightMargin = params.rightMargin
        }

        // Only the size of each spec is used; its mode is not read.
        var widthSize = MeasureSpec.getSize(widthMeasureSpec)
        var heightSize = MeasureSpec.getSize(heightMeasureSpec)
        var type = aspectType
        // Picks height based when the width would yield at least the available height. Example
        // 16:9 with 1080x500: the width gives 607 >= 500 and the height gives 888 < 1080, so type
        // 1 measures 888x500.
        if (type == 2) {
            type =
                if ((widthSize * verticalRatio.toFloat() / horizontalRatio).toInt() >= heightSize
                    && ((heightSize * horizontalRatio.toFloat() / verticalRatio).toInt() < widthSize
                            || horizontalRatio <= verticalRatio)
                ) {
                    1
                } else {
                    0
                }
        } else if (type == 3) {
            type = 0
        } else if (type == 4) {
            type = 1
        }

        var measureWidth = widthMeasureSpec
        var measureHeight = heightMeasureSpec

        // Width based. Example 16:9, width 1080, screen 1080x1920, no margins or limits: the ratio
        // height 607 fits, giving 1080x607. With 1:2 the ratio height 2160 exceeds 1920, so the
        // width drops to 960 and the result is 960x1920.
        if (type == 0) {
            val resizeMaxWidth = min(maxWidth, screenWidth) - leftMargin - rightMargin
            var resizeHeight = min(maxHeight, screenHeight) - topMargin - bottomMargin

            if (widthSize > resizeMaxWidth) {
                widthSize = resizeMaxWidth
            }
            val ratioHeight = (widthSize * verticalRatio.toFloat() / horizontalRatio).toInt()

            // Type 3 caps the height at the width, so a tall ratio ends up square; this branch
            // skips the check against the height bound.
            if (aspectType == 3 && ratioHeight > widthSize) {
                resizeHeight = widthSize
            } else if (ratioHeight > resizeHeight) {
                widthSize = (resizeHeight * horizontalRatio.toFloat() / verticalRatio).toInt()
                measureWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
                measureHeight = MeasureSpec.makeMeasureSpec(resizeHeight, MeasureSpec.EXACTLY)
            } else {
                resizeHeight = ratioHeight
            }

            measureWidth = MeasureSpec.makeMeasureSpec(widthSize, MeasureSpec.EXACTLY)
            measureHeight = MeasureSpec.makeMeasureSpec(resizeHeight, MeasureSpec.EXACTLY)
        } else if (type == 1) {
            var resizeWidth = min(maxWidth, screenWidth) - leftMargin - rightMargin
            val resizeMaxHeight = min(maxHeight, screenHeight) - topMargin - bottomMargin

            if (heightSize > resizeMaxHeight) {
                heightSize = resizeMaxHeight
            }
            // Mirrors the width based branch; type 4 caps the width at the height before the check
            // against the width bound.
            var ratioWidth = (heightSize * horizontalRatio.toFloat() / verticalRatio).toInt()
            if (aspectType == 4 && ratioWidth > heightSize) {
                ratioWidth = heightSize
            }
            if (ratioWidth > resizeWidth) {
                heightSize = (resizeWidth * verticalRatio.toFloat() / horizontalRatio).toInt()
            } else {
                resizeWidth = ratioWidth
            }

            measureWidth = MeasureSpec.makeMeasureSpec(resizeWidth, MeasureSpec.EXACTLY)
            measureHeight = MeasureSpec.makeMeasureSpec(heightSize, MeasureSpec.EXACTLY)
        }

        // aspectType values other than 0 to 4 pass both specs through as received.
        super.onMeasure(measureWidth, measureHeight)
    }

    companion object
}

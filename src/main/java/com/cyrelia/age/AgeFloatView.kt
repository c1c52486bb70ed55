/*
 * A draggable floating icon that fades to half opacity when left idle. It extends SqFloatView with
 * saved positions and a fixed 52 by 68 dp image. Showing or attaching schedules a fade after 3 s,
 * and ending a drag schedules one after 1 s. Starting a drag restores full opacity and cancels the
 * pending fade and both animators. The fade runs as halfHideRunnable on the view's handler.
 */
package com.cyrelia.age

import android.animation.Animator
import android.animation.ValueAnimator
import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import com.cyrelia.common.ui.floatView.SqFloatView
import com.cyrelia.common.util.SqDensityUtil

/**
 * <p>File：适龄提示悬浮窗</p>
 */
class AgeFloatView @JvmOverloads constructor(
    context : Context,
    attrs: AttributeSet? = null,
    defStyleAttr : Int = -1) : SqFloatView(context, attrs, defStyleAttr) {

    private var halfHideAnimator : Animator? = null
    private var resetHalfHideAnimator : Animator? = null

    init {
        isSavePosition = true
        setImageSize(
            SqDensityUtil.dip2px(context, 52F),
            SqDensityUtil.dip2px(context, 68F)
        )
    }


    override fun onDragBoundInit() {
        // Both entries start at -1, so if getLastPosition leaves them unchanged, there is no saved
        // position and the view goes to the drag bound's top-left corner.
        val position = IntArray(2) { -1 }
        getLastPosition(position)
        if (position.first() == -1 && position.last() == -1) {
            // 设置默认位置
            setPositionAndCache(dragBound.left, dragBound.top)
        }
    }

    override fun onDragEnd(event: MotionEvent) {
        halfHide(1000)
    }

    override fun onDragStart(event: MotionEvent) {
        if (imgView.imageAlpha != 0xff) {
            imgView.imageAlpha = 0xff
        }
        // View.getHandler returns null while the view is not attached, so the pending fade is only
        // removed when one can exist.
        handler?.removeCallbacks(halfHideRunnable)
        halfHideAnimator?.cancel()
        resetHalfHideAnimator?.cancel()
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        // A tap restores full opacity but schedules no new fade.
        if (imgView.imageAlpha != 0xff) {
            imgView.imageAlpha = 0xff
        }
        return super.onSingleTapUp(motionEvent)
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        halfHide()
    }

    override fun show() {
        super.show()
        halfHide()
    }

    private fun halfHide(delay: Long = 3000) {
        // No fade is scheduled during a drag or while a fade is still animating.
        if (isDragging) {
            return
        }
        if (halfHideAnimator?.isRunning == true) {
            return
        }
        // A pending fade is replaced, so only the newest delay counts. For example, a 3000 ms fade
        // from show is replaced by the 1000 ms fade from onDragEnd.
        handler?.run {
            removeCallbacks(halfHideRunnable)
            if (delay > 0) {
                postDelayed(halfHideRunnable, delay)
            } else {
                post(halfHideRunnable)
            }
        }
    }

    private val halfHideRunnable: Runnable = Runnable {
        // A drag may start between posting and running, so the check is repeated here.
        if (isDragging) {
            return@Runnable
        }
        halfHideAnimator?.cancel()
        // Alpha drops from 255 to 128 over 200 ms, which is about half opacity.
        ValueAnimator.ofInt(255, 128).apply {
            addUpdateListener {
                imgView.imageAlpha = it.animatedValue as Int
            }
            duration = 200L
            halfHideAnimator = this
            start()
        }
    }
}

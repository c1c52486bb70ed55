/*
 * Builds a draggable floating ball on top of SqFloatView, with a red dot badge, edge snapping and
 * a half-hidden resting state. When a drag ends, or when dragBound is first set, the ball slides
 * over 350 ms to the nearer left or right edge of dragBound. It then saves its position, fires
 * onAttachedEdge and schedules halfHideRunnable. That runnable, after 3 s, dims the ball and moves
 * it half its width past the edge, while a tap moves it back and schedules the half-hide again.
 * The three animator fields and the pending runnable are shared state, and every animation step
 * checks isDragging and isAttachingToEdge so that user drags and edge snapping win over them.
 */
package com.cyrelia.floatwindow

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.Gravity
import android.view.MotionEvent
import android.view.View
import android.widget.FrameLayout
import android.util.AttributeSet
import androidx.core.animation.doOnEnd
import com.cyrelia.common.report.EventReporter
import com.cyrelia.common.ui.floatView.SqFloatView
import com.cyrelia.common.util.SqDensityUtil
import com.privoza.login.R

class FloatWindowView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = -1
) : SqFloatView(context, attrs, defStyleAttr) {
    private var halfHideAnimator: Animator? = null
    private var resetHalfHideAnimator: Animator? = null
    private var attachAnimator: Animator? = null
    /**
     * The callbacks are optional hooks for the owner; onDragStart receives the window x and y from
     * before the drag moves the ball.
     */
    var onDragging: (() -> Unit)? = null
    var onDragStart: ((Int, Int) -> Unit)? = null
    var onDragEnd: (() -> Unit)? = null
    var onAttachedEdge: (() -> Unit)? = null

    private val redDotView: View

    /**
     * The red dot is 9 dp, placed at the top right and hidden at first, and the ball image is set
     * to 44 dp square.
     */
    init {
        isSavePosition = false
        redDotView = View(context)
        redDotView.setBackgroundResource(R.drawable.sy37_bg_white_circle)
        redDotView.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#FF3200"))
        val dotSize = SqDensityUtil.dip2px(context, 9f)
        addView(
            redDotView, FrameLayout.LayoutParams(dotSize, dotSize).apply {
                gravity = Gravity.TOP or Gravity.RIGHT
            })
        redDotView.visibility = View.INVISIBLE
        val imgSize = SqDensityUtil.dip2px(context, 44f)
        setImageSize(imgSize, imgSize)
    }

    fun hideRedDot() {
        redDotView.visibility = View.INVISIBLE
    }

    fun showRedDot() {
        redDotView.visibility = View.VISIBLE
    }

    override fun onDragEnd(event: MotionEvent) {
        attachEdge(event)
        onDragEnd?.invoke()
    }

    override fun onDragStart(event: MotionEvent) {
        // Stops every pending or running animation, so none of them can move the window while the
        // finger is dragging it.
        attachAnimator?.cancel()
        if (imgView.imageAlpha != 255) {
            imgView.imageAlpha = 255
        }
        handler?.removeCallbacks(halfHideRunnable)
        halfHideAnimator?.cancel()
        resetHalfHideAnimator?.cancel()
        onDragStart?.invoke(windowManagerParams.x, windowManagerParams.y)
    }

    override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
        val result = super.onScroll(e1, e2, distanceX, distanceY)
        onDragging?.invoke()
        return result
    }

    private fun attachEdge(event: MotionEvent) {
        // rawX picks the side: with a dragBound centreX of 500, a release at 620 snaps to
        // dragBound.right, and a release at 500 snaps to left.
        attachEdge(calculationHorizontalTarget(event.rawX))
    }

    override fun onSingleTapUp(motionEvent: MotionEvent): Boolean {
        if (isHalfHiding()) {
            resetHalfHide()
        }
        EventReporter.getInstance().report("ball_access")
        return super.onSingleTapUp(motionEvent)
    }

    private fun calculationHorizontalTarget(x: Float): Float {
        return if (x > dragBound.centerX()) {
            dragBound.right.toFloat()
        } else {
            dragBound.left.toFloat()
        }
    }

    internal fun isAttachingToEdge(): Boolean {
        return attachAnimator?.isRunning == true
    }

    /**
     * Only the x coordinate is animated, from the current window x to the target, while the y
     * coordinate stays where it is.
     */
    private fun attachEdge(to: Float) {
        val animator = ValueAnimator.ofFloat(windowManagerParams.x.toFloat(), to)
        animator.addUpdateListener {
            val x = (it.animatedValue as Float).toInt()
            updateWindowManagerPosition(x, windowManagerParams.y)
        }
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {
            }

            // Android's cancel() also calls onAnimationEnd, so this flag stops a snap cut short by
            // a new drag from saving its position or starting a half-hide.
            private var canceled = false

            override fun onAnimationEnd(animation: Animator) {
                if (canceled) return
                savePosition()
                onAttachedEdge?.invoke()
                halfHide()
            }

            override fun onAnimationCancel(animation: Animator) {
                canceled = true
            }

            override fun onAnimationRepeat(animation: Animator) {
            }
        })
        animator.duration = 350L
        animator.start()
        attachAnimator = animator
    }

    /**
     * The ball counts as half-hidden when its x lies outside dragBound. For example, with left at
     * 0 and a width of 120, a left-side half-hide puts x at -60. An empty bound is never treated
     * as half-hidden.
     */
    private fun isHalfHiding(): Boolean {
        return dragBound.isEmpty.not() && (windowManagerParams.x < dragBound.left
                || windowManagerParams.x > dragBound.right)
    }

    /**
     * This is assigned in the init block at the end of the class, and because Kotlin runs
     * initializers in textual order, the first init block must not use it.
     */
    private val halfHideRunnable: Runnable

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        halfHide()
    }

    override fun show() {
        super.show()
        halfHide()
    }

    override fun setVisibility(visibility: Int) {
        super.setVisibility(visibility)
        if (visibility == View.VISIBLE) {
            // The event is reported on every call with VISIBLE, even if the view was already
            // visible.
            EventReporter.getInstance().report("ball_show")
        }
    }

    override fun onDragBoundInit() {
        // This uses the current window x instead of a touch position to choose the nearer edge
        // when the bound first becomes known.
        attachEdge(calculationHorizontalTarget(windowManagerParams.x.toFloat()))
    }

    private fun halfHide(delay: Long = 3000) {
        if (isDragging || isAttachingToEdge()
            || isHalfHiding()
            || halfHideAnimator?.isRunning == true
        ) {
            return
        }
        // If the view has no handler, nothing is scheduled. Removing the runnable first keeps at
        // most one half-hide pending, so repeated calls only restart the delay.
        handler?.apply {
            removeCallbacks(halfHideRunnable)
            if (delay > 0) postDelayed(halfHideRunnable, delay) else post(halfHideRunnable)
        }
    }

    private fun resetHalfHide() {
        if (isDragging || isAttachingToEdge()
            || isHalfHiding().not()
            || resetHalfHideAnimator?.isRunning == true
        ) {
            return
        }
        halfHideAnimator?.cancel()
        handler?.removeCallbacks(halfHideRunnable)

        val animatorSet = AnimatorSet()

        // This raises the alpha from its current value back to 255 over 200 ms, alongside the
        // position animation.
        val alphaAnimator = ValueAnimator.ofInt(imgView.imageAlpha, 255).apply {
            addUpdateListener { imgView.imageAlpha = it.animatedValue as Int }
        }
        // The ball returns to the dragBound edge on its own side, chosen by comparing x with
        // centreX, the same way the snap target is chosen.
        val positionAnimator = ValueAnimator.ofInt(
            windowManagerParams.x, if (windowManagerParams.x > dragBound.centerX()) {
                dragBound.right
            } else {
                dragBound.left
            }
        ).apply {
            addUpdateListener {
                if (isDragging || isAttachingToEdge()) return@addUpdateListener
                updateWindowManagerPosition(
                    it.animatedValue as Int,
                    windowManagerParams.y
                )
            }
        }
        animatorSet.apply {
            playTogether(alphaAnimator, positionAnimator)
            duration = 200L
            addListener(object : Animator.AnimatorListener {
                override fun onAnimationStart(animation: Animator) {
                }

                override fun onAnimationEnd(animation: Animator) {
                    // On finish the half-hide is scheduled again with the default 3 s delay, so a
                    // tapped ball hides itself again later.
                    halfHide()
                }

                override fun onAnimationCancel(animation: Animator) {
                }

                override fun onAnimationRepeat(animation: Animator) {
                }
            })
        }
        resetHalfHideAnimator = animatorSet

        animatorSet.start()
    }

    init {
        // Dims the ball and slides half of it past the screen edge it is attached to
        halfHideRunnable = Runnable {
            if (isDragging || isAttachingToEdge()) {
                return@Runnable
            }
            halfHideAnimator?.cancel()

            // For example, with a width of 120 and x at dragBound.right of 1000, the ball slides
            // to 1060 while its alpha drops from 255 to 128.
            val isRight = windowManagerParams.x > dragBound.centerX()
            val animatorSet = AnimatorSet()

            val alphaAnimator = ValueAnimator.ofInt(255, 128).apply {
                addUpdateListener { imgView.imageAlpha = it.animatedValue as Int }
            }
            val positionAnimator = ValueAnimator.ofInt(
                windowManagerParams.x, if (isRight) {
                    windowManagerParams.x + width / 2
                } else {
                    windowManagerParams.x - width / 2
                }
            ).apply {
                addUpdateListener {
                    if (isDragging || isAttachingToEdge()) return@addUpdateListener
                    updateWindowManagerPosition(
                        it.animatedValue as Int,
                        windowManagerParams.y
                    )
                }
            }
            animatorSet.apply {
                playTogether(alphaAnimator, positionAnimator)
                duration = 200L
                // When the ball is on the right, the dot moves to its top left, so it stays on the
                // half that remains on screen. On the left side the dot returns to the top right.
                doOnEnd {
                    if (isDragging || isAttachingToEdge()) return@doOnEnd
                    if (windowManagerParams.x > dragBound.centerX()) {
                        (redDotView.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.TOP or Gravity.LEFT
                    } else {
                        (redDotView.layoutParams as FrameLayout.LayoutParams).gravity =
                            Gravity.TOP or Gravity.RIGHT
                    }
                }
            }
            halfHideAnimator = animatorSet
            animatorSet.start()
        }
    }
}

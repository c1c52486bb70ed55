/*
 * Draws a spinner of ten dots on a ring inset 12 px from the view's edges, each dot larger and
 * more opaque than the previous one. startLoading drives one angle from 0 to 360 each second,
 * repeating forever, and every update redraws the ring rotated by it. stopLoading cancels and
 * drops the animator, after which isLoading returns false.
 */
package com.cyrelia.common.ui.widget;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.LinearInterpolator;

public class RotateCircleLoadingView extends View {

    private Paint mPaint;

    //转一圈10个小球
    private static final int CIRCLE_NUM = 10;
    private ValueAnimator mValueAnimator;
    private float mDefaultAngle;

    public RotateCircleLoadingView(Context context) {
        this(context, null);
    }

    public RotateCircleLoadingView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public RotateCircleLoadingView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initPaint();
    }

    private void initPaint() {
        mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setStyle(Paint.Style.FILL);
        // The alpha byte of this colour is zero; the visible opacity is set per dot in onDraw.
        mPaint.setColor(0xFF7300);
        mPaint.setDither(true);
        mPaint.setFilterBitmap(true);
        mPaint.setStrokeCap(Paint.Cap.ROUND);
        mPaint.setStrokeJoin(Paint.Join.ROUND);
    }

    public void startLoading() {
        // Cancelling any existing animator first keeps repeated calls from stacking several
        // animators on the same angle.
        stopLoading();
        mValueAnimator = ValueAnimator.ofFloat(0f, 360f);
        mValueAnimator.setDuration(1000);
        mValueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        mValueAnimator.setRepeatMode(ValueAnimator.RESTART);
        mValueAnimator.setInterpolator(new LinearInterpolator());
        mValueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                mDefaultAngle = (float) animation.getAnimatedValue();
                invalidate();
            }
        });
        mValueAnimator.start();
    }

    public void stopLoading() {
        if (mValueAnimator != null) {
            mValueAnimator.cancel();
            mValueAnimator = null;
        }
    }

    public boolean isLoading() {
        return mValueAnimator != null && mValueAnimator.isRunning();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (int i = 0; i < CIRCLE_NUM; i++) {
            // Dots sit 36 degrees apart. With an angle of 90, dot 1 lands at 126 degrees;
            // fractions are truncated to whole degrees.
            int angle = (int) (i * (360f / CIRCLE_NUM) + mDefaultAngle);
            // For a 100 px wide view, the centre is 50 and the ring radius is 38. Integer division
            // drops half a pixel for odd sizes.
            float x = getWidth() / 2 + (getWidth() / 2 - 12) * cos(angle);
            float y = getHeight() / 2 + (getHeight() / 2 - 12) * sin(angle);
            // Alpha runs from 0 to 180 in steps of 20 and the radius from 4 to 13. Dot 0 is
            // invisible, and dot 9 is the biggest and most opaque.
            mPaint.setAlpha(i * 20);
            canvas.drawCircle(x, y, 4 + i, mPaint);
        }
    }

    /**
     * 角度转弧度后计算
     */
    private float cos(int angle) {
        return (float) Math.cos(angle * Math.PI / 180);
    }

    private float sin(int angle) {
        return (float) Math.sin(angle * Math.PI / 180);
    }

}

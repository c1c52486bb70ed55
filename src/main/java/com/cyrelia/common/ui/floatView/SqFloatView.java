/*
 * Shows a draggable floating image in its own window, added to the window manager as an
 * attached-dialog window anchored top-left, and keeps it hidden until show is called. Construction
 * builds the image child and the fade-and-scale show and hide animators, then adds the window at a
 * position restored from shared preferences or at the left edge halfway down the screen. Touches
 * pass through dispatchTouchEvent into a GestureDetector: onDown records the window's start
 * position, onScroll moves the window by the raw finger offset clamped to dragBound, and up or
 * cancel ends the drag and saves the position. dragBound comes from the visible display frame of
 * the activity that SqAtyRef reports, shrunk by this view's measured size. Subclasses react
 * through the protected empty hooks.
 */
package com.cyrelia.common.ui.floatView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.sq.sdk.tool.util.SpUtils;
import com.cyrelia.common.util.SqAtyRef;

public class SqFloatView extends FrameLayout implements GestureDetector.OnGestureListener {

    /**
     * A static scratch array shared by every instance, so getScreenArea does not allocate on each
     * call.
     */
    private static final int[] TEMP_ARR = new int[2];

    private static final String SP_KEY_FLOAT_WINDOW_LAST_X = "FLOAT_WINDOW_LAST_X";
    private static final String SP_KEY_FLOAT_WINDOW_LAST_Y = "FLOAT_WINDOW_LAST_Y";

    protected boolean isDragging = false;
    /**
     * A scratch rectangle that getSafeBound fills; it is then compared against safeBound and
     * copied into it.
     */
    private final Rect safeBoundTemp = new Rect();
    private final Rect safeBound = new Rect();
    /**
     * The allowed range for the window's top-left x/y. While it is still empty (all zero),
     * onScroll clamps every position to 0,0.
     */
    protected final Rect dragBound = new Rect();
    /**
     * The window x/y captured at onDown; each scroll offset is added to this origin.
     */
    private final int[] initialCoordinate = new int[2];
    private GestureDetector gestureDetector;
    protected boolean isSavePosition = true;

    protected WindowManager windowManager;
    protected WindowManager.LayoutParams windowManagerParams;

    private Animator showAnimator, hideAnimator;
    protected ImageView imgView;

    public SqFloatView(Context context) {
        this(context, null);
    }

    public SqFloatView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SqFloatView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        imgView = new ImageView(context);
        imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);

        addView(imgView, params);
        initAnimator();
        initWindowManager(context);
        gestureDetector = new GestureDetector(context, this);
        // The view starts GONE, and only show makes it visible.
        setVisibility(View.GONE);
    }



    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The bound is computed here only the first time a non-zero size is known; later changes
        // arrive through dispatchApplyWindowInsets.
        if (dragBound.isEmpty() && getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
            updateSafeBoundAndDragBound(getSafeBound());
        }
    }

    @Override
    public WindowInsets dispatchApplyWindowInsets(WindowInsets insets) {
        WindowInsets result = super.dispatchApplyWindowInsets(insets);
        // The bound is recomputed whenever insets are dispatched, since the visible display frame
        // can change.
        updateSafeBoundAndDragBound(getSafeBound());
        return result;
    }

    private void updateSafeBoundAndDragBound(Rect safeBound) {
        // Empty or unchanged frames are ignored. If the view is not measured yet, safeBound is
        // left untouched so that a later call still sees a difference and retries.
        if (!safeBound.isEmpty() && !this.safeBound.equals(safeBound)) {
            if (getMeasuredWidth() > 0 && getMeasuredHeight() > 0) {
                this.safeBound.set(safeBound);
                // The right and bottom edges are shrunk by the view size so the whole view stays
                // inside. For example, a frame of 0,0,1080,2340 and a 150x150 view give
                // 0,0,930,2190.
                this.dragBound.set(
                        this.safeBound.left, this.safeBound.top,
                        this.safeBound.right - getMeasuredWidth(), this.safeBound.bottom - getMeasuredHeight());
                onDragBoundInit();
            }
        }
    }

    private Rect getSafeBound() {
        Rect result = safeBoundTemp;
        result.setEmpty();
        // With no current activity or window, the result stays empty and
        // updateSafeBoundAndDragBound ignores it.
        SqAtyRef activityRef = SqAtyRef.getInstance();
        Activity activity = activityRef.getActivity();
        Window window = activity != null ? activity.getWindow() : null;
        if (window == null) {
            return result;
        }

        // This fills the rectangle with the part of the display that system decorations do not
        // cover.
        window.getDecorView().getWindowVisibleDisplayFrame(result);
        return result;
    }


    private void initAnimator() {
        AnimatorSet showSet = new AnimatorSet();
        // Visibility is switched to VISIBLE when the show fade starts and to GONE when the hide
        // fade ends, so the view is never GONE while animating in.
        Animator alphaAnimatorShow = animationAlpha(this, 0f, 1f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationStart(Animator animation) {
                setVisibility(View.VISIBLE);
            }
        });
        Animator scaleAnimatorShow = animationScale(this, 0f, 1f);
        showSet.playTogether(alphaAnimatorShow, scaleAnimatorShow);
        showAnimator = showSet;

        AnimatorSet hideSet = new AnimatorSet();
        Animator alphaAnimatorHide = animationAlpha(this, 1f, 0f, new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                setVisibility(View.GONE);
            }
        });
        Animator scaleAnimatorHide = animationScale(this, 1f, 0f);
        hideSet.playTogether(alphaAnimatorHide, scaleAnimatorHide);
        hideAnimator = hideSet;
    }

    private void initWindowManager(Context context) {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // The window is not focusable and not touch-modal, so touches outside it reach the app;
        // watching outside touches delivers ACTION_OUTSIDE to onTouchOutside.
        windowManagerParams = new WindowManager.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, WindowManager.LayoutParams.TYPE_APPLICATION_ATTACHED_DIALOG, WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH | WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS | WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.RGBA_8888);
        windowManagerParams.gravity = Gravity.LEFT | Gravity.TOP;

        // Positions are keyed by the runtime class's simple name, so each subclass restores its
        // own saved spot.
        int lastX = SpUtils.getInstance().getInt("sq_prefs_sea", spXKey(), -1);
        int lastY = SpUtils.getInstance().getInt("sq_prefs_sea", spYKey(), -1);
        // Both values being -1 means nothing was saved, so the window goes to x 0 and y at half
        // the real display height, for example 1170 on a 2340-pixel screen.
        if (lastX == -1 && lastY == -1) {
            windowManagerParams.x = 0;
            DisplayMetrics dm = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(dm);
            windowManagerParams.y = dm.heightPixels / 2;
        } else {
            windowManagerParams.x = lastX;
            windowManagerParams.y = lastY;
        }
        // The view is added to the window manager during construction, while still GONE.
        windowManager.addView(this, windowManagerParams);
    }

    public void setImageSize(int width, int height) {
        LayoutParams params = (LayoutParams) imgView.getLayoutParams();
        params.width = MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY);
        params.height = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        requestLayout();
    }

    public void setImageResource(int drawable) {
        // NO_ID is skipped so the current image is kept.
        if (drawable == NO_ID) {
            return;
        }
        imgView.setImageResource(drawable);
    }

    public void setImageBitmap(Bitmap bitmap) {
        imgView.setImageBitmap(bitmap);
    }

    public void show() {
        // The animation runs when the view is not shown or is mid-hide. Ending the hide animator
        // sets GONE through its listener, and alpha and scale are reset to 0 so the show starts
        // from nothing.
        if (!isShown() || hideAnimator.isRunning()) {
            hideAnimator.end();
            setAlpha(0);
            setScaleX(0);
            setScaleY(0);
            showAnimator.start();
        }
    }

    public void hide(boolean animated) {
        // If the view is neither shown nor animating in, there is nothing to hide.
        if (!isShown() && !showAnimator.isRunning()) {
            return;
        }
        // Ending the show animator first jumps it to full alpha and scale, so the hide always
        // starts from the shown state.
        showAnimator.end();
        if (!animated) {
            hideAnimator.end();
            setVisibility(View.GONE);
        } else {
            hideAnimator.start();
        }
    }

    protected boolean isRunningVisibilityAnimator() {
        return showAnimator.isRunning() || hideAnimator.isRunning();
    }


    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // Up and cancel end a drag the same way: the subclass hook runs, the position is saved
        // when isSavePosition is set, the flag is cleared and onDragEnd is called. Every event
        // still reaches the gesture detector, whose result is returned.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_OUTSIDE:
                onTouchOutside(ev);
                break;
            case MotionEvent.ACTION_CANCEL:
                onTouchCancel(ev);
                if (isDragging) {
                    if (isSavePosition) {
                        savePosition();
                    }
                    isDragging = false;
                    onDragEnd(ev);
                }
                break;
            case MotionEvent.ACTION_UP:
                onTouchUp(ev);
                if (isDragging) {
                    if (isSavePosition) {
                        savePosition();
                    }
                    isDragging = false;
                    onDragEnd(ev);
                }
                break;
            default:
                break;
        }
        return gestureDetector.onTouchEvent(ev);
    }

    protected void onTouchOutside(MotionEvent ev){}
    protected void onTouchCancel(MotionEvent ev){}
    protected void onTouchUp(MotionEvent ev){}


    private Animator animationAlpha(View target, float begin, float end, AnimatorListenerAdapter listener) {
        Animator animator = ObjectAnimator.ofFloat(target, "alpha", begin, end);
        animator.setDuration(200);
        if (listener != null) {
            animator.addListener(listener);
        }
        return animator;
    }

    private Animator animationScale(View target, float begin, float end) {
        Animator scaleXAnimator = ObjectAnimator.ofFloat(target, "scaleX", begin, end);
        Animator scaleYAnimator = ObjectAnimator.ofFloat(target, "scaleY", begin, end);
        AnimatorSet animator = new AnimatorSet();
        animator.playTogether(scaleXAnimator, scaleYAnimator);
        animator.setDuration(200);
        return animator;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Records the window's current position as the drag origin for later onScroll calls.
        initialCoordinate[0] = windowManagerParams.x;
        initialCoordinate[1] = windowManagerParams.y;
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent event) {
        // A single tap is turned into performClick so that any OnClickListener set on this view
        // fires.
        performClick();
        return true;
    }

    @Override
    public boolean onScroll(MotionEvent first, MotionEvent second, float distanceX, float distanceY) {
        // Without the down event there is no start point to measure the offset from.
        if (first == null) {
            return false;
        }
        // onDragStart fires once, on the first scroll of a gesture.
        if (!isDragging) {
            isDragging = true;
            onDragStart(second);
        }
        // The offset is measured in raw screen coordinates from the down event, not from the last
        // scroll. For example, an origin of (0,1170) and a finger moved by +200,-50 give
        // (200,1120), which is then clamped to dragBound.
        int x = (int) (second.getRawX() - first.getRawX()) + initialCoordinate[0];
        int y = (int) (second.getRawY() - first.getRawY()) + initialCoordinate[1];
        x = Math.min(x, dragBound.right);
        x = Math.max(x, dragBound.left);
        y = Math.min(y, dragBound.bottom);
        y = Math.max(y, dragBound.top);
        updateWindowManagerPosition(x, y);
        return true;
    }

    protected void onDragBoundInit() {

    }

    protected void onDragStart(MotionEvent second) {

    }

    protected void onDragEnd(MotionEvent second) {

    }

    /**
     * Updates the live window layout only; persisting the position is left to callers through
     * savePosition.
     */
    protected void updateWindowManagerPosition(int x, int y) {
        windowManagerParams.x = x;
        windowManagerParams.y = y;
        windowManager.updateViewLayout(this, windowManagerParams);
    }

    // 外部主动设置位置
    public void setPositionAndCache(int x, int y) {
        // This position is not clamped to dragBound, and it is saved even when isSavePosition is
        // false.
        updateWindowManagerPosition(x, y);
        savePosition();
    }


    @Override
    public void onLongPress(MotionEvent e) {
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    protected void savePosition() {
        // Stores the window's current parameters under the per-class keys that initWindowManager
        // and getLastPosition read.
        SpUtils.getInstance().putInt("sq_prefs_sea", spXKey(), windowManagerParams.x);
        SpUtils.getInstance().putInt("sq_prefs_sea", spYKey(), windowManagerParams.y);
    }

    protected void getLastPosition(int[] position) {
        int lastX = SpUtils.getInstance().getInt("sq_prefs_sea", spXKey(), -1);
        int lastY = SpUtils.getInstance().getInt("sq_prefs_sea", spYKey(), -1);
        // Writes -1 for unsaved coordinates, and leaves arrays shorter than two entries untouched.
        if (position.length >= 2) {
            position[0] = lastX;
            position[1] = lastY;
        }
    }

    private String spXKey() {
        // For example, the base class itself produces "SqFloatView_FLOAT_WINDOW_LAST_X".
        return this.getClass().getSimpleName() + "_" + SP_KEY_FLOAT_WINDOW_LAST_X;
    }

    private String spYKey() {
        return this.getClass().getSimpleName() + "_" + SP_KEY_FLOAT_WINDOW_LAST_Y;
    }

    /**
     * 获取在屏幕中区域
     *
     */
    public void getScreenArea(Rect out) {
        // Fills out with the on-screen rectangle from this view's screen location and current
        // width and height, using the shared static buffer.
        int[] location = TEMP_ARR;
        getLocationOnScreen(location);
        out.set(location[0], location[1],
                location[0] + getWidth(), location[1] + getHeight());
    }
}

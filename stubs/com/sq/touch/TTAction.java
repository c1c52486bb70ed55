// Stand-in for the maker's touch module (com.sq.touch), written from its callers: collects figures
// of the player's touches on an activity's window (pressure, contact size, counts) and hands them,
// with the current user, to the callback in batches of BATCH_SIZE touches. Only an Activity's
// window can be watched; any other context fails at once.
package com.sq.touch;

import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.Window;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

public class TTAction {

    /** Gives the id of the user the touches belong to, or null. */
    public interface GetUserInterface {
        String getUser();
    }

    static final int BATCH_SIZE = 20;

    private static final TTAction sInstance = new TTAction();

    private GetUserInterface mGetUser;
    private int mCount;
    private int mMoves;
    private float mPressureSum;
    private float mPressureMax;
    private float mSizeSum;
    private float mMajorSum;
    private long mDownTime;
    private long mDurationSum;

    public static TTAction getInstance() {
        return sInstance;
    }

    public void setGetUserInterface(GetUserInterface getUser) {
        mGetUser = getUser;
    }

    public void initCollect(Context context, CollectCallback callback) {
        if (!(context instanceof Activity)) {
            callback.onFail();
            return;
        }
        Window window = ((Activity) context).getWindow();
        Window.Callback original = window.getCallback();
        window.setCallback((Window.Callback) Proxy.newProxyInstance(Window.Callback.class.getClassLoader(),
                new Class<?>[]{Window.Callback.class}, (proxy, method, args) -> {
                    if ("dispatchTouchEvent".equals(method.getName()) && args != null && args[0] instanceof MotionEvent) {
                        onTouch((MotionEvent) args[0], callback);
                    }
                    try {
                        return method.invoke(original, args);
                    } catch (InvocationTargetException e) {
                        throw e.getCause();
                    }
                }));
    }

    private void onTouch(MotionEvent event, CollectCallback callback) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownTime = event.getEventTime();
                mCount++;
                mPressureSum += event.getPressure();
                mPressureMax = Math.max(mPressureMax, event.getPressure());
                mSizeSum += event.getSize();
                mMajorSum += event.getTouchMajor();
                break;
            case MotionEvent.ACTION_MOVE:
                mMoves++;
                break;
            case MotionEvent.ACTION_UP:
                mDurationSum += event.getEventTime() - mDownTime;
                if (mCount >= BATCH_SIZE) {
                    callback.onSuccess(takeBatch());
                }
                break;
            default:
                break;
        }
    }

    private Map<String, Object> takeBatch() {
        Map<String, Object> map = new HashMap<>();
        map.put("uid", mGetUser == null ? null : mGetUser.getUser());
        map.put("touch_count", mCount);
        map.put("move_count", mMoves);
        map.put("avg_pressure", mPressureSum / mCount);
        map.put("max_pressure", mPressureMax);
        map.put("avg_size", mSizeSum / mCount);
        map.put("avg_touch_major", mMajorSum / mCount);
        map.put("avg_duration_ms", mDurationSum / mCount);
        mCount = 0;
        mMoves = 0;
        mPressureSum = 0;
        mPressureMax = 0;
        mSizeSum = 0;
        mMajorSum = 0;
        mDurationSum = 0;
        return map;
    }
}

/*
 * A process-wide singleton that turns accelerometer readings into shake events. init must run
 * first to obtain the SensorManager; until then onResume returns at once. onResume and onPause
 * register and unregister this listener. onSensorChanged forwards an event to whichever callback
 * is set at that moment. Callback registration is independent of listening, so a callback set
 * while paused only starts receiving events after the next onResume.
 */
package com.cyrelia.diagnostic;

import android.app.Application;
import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.SystemClock;

/**
 * Listens to the accelerometer while the game is in the foreground and reports a shake of the
 * device to the registered callback (the gesture that opens the diagnostic assistant).
 */
public class DiagnosticSensorManager implements SensorEventListener {

    /**
     * 摇一摇的加速度阈值, 以重力加速度为单位
     */
    private static final float SHAKE_THRESHOLD_G = 2.5f;
    /**
     * 两次回调的最小间隔
     */
    private static final long SHAKE_INTERVAL_MS = 1000;

    /**
     * volatile lets the double-checked lock in getInstance publish a fully built instance to other
     * threads.
     */
    private static volatile DiagnosticSensorManager sInstance;

    public static DiagnosticSensorManager getInstance() {
        if (sInstance == null) {
            synchronized (DiagnosticSensorManager.class) {
                if (sInstance == null) {
                    sInstance = new DiagnosticSensorManager();
                }
            }
        }
        return sInstance;
    }

    private SensorManager mSensorManager;
    private Sensor mSensor;
    /**
     * Guards against registering twice on repeated onResume calls. If registerListener returns
     * false, this stays false, so the next onResume tries again.
     */
    private boolean mListening;
    /**
     * Starting one interval in the past lets the first shake pass. For example, with now = 500,
     * 500 - (-1000) = 1500, which is above 1000.
     */
    private long mLastShakeTime = -SHAKE_INTERVAL_MS;
    private SensorChangedCallback mCallback;

    private DiagnosticSensorManager() {
    }

    public void init(Application application) {
        mSensorManager = (SensorManager) application.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * 前台时监听, 未初始化或无传感器时不做任何事
     */
    public void onResume() {
        if (mSensorManager == null || mListening) {
            return;
        }
        // The sensor is looked up once and cached. On a device without an accelerometer, each
        // onResume repeats the lookup and returns.
        if (mSensor == null) {
            mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            if (mSensor == null) {
                return;
            }
        }
        mListening = mSensorManager.registerListener(this, mSensor, SensorManager.SENSOR_DELAY_UI);
    }

    public void onPause() {
        if (!mListening) {
            return;
        }
        mSensorManager.unregisterListener(this);
        mListening = false;
    }

    public void registerSensorChangedCallback(SensorChangedCallback callback) {
        mCallback = callback;
    }

    public void unregisterSensorChangedCallback() {
        mCallback = null;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // Reading the callback once means an unregister between the null check and the call cannot
        // lead to a null dereference here.
        SensorChangedCallback callback = mCallback;
        if (callback == null || event.values.length < 3) {
            return;
        }
        // Dividing by GRAVITY_EARTH turns m/s² into g, so a phone at rest reads about 1. For
        // example, (20, 15, 10) becomes about (2.04, 1.53, 1.02), with a magnitude of about 2.75,
        // which is above 2.5, so the event fires.
        float x = event.values[0] / SensorManager.GRAVITY_EARTH;
        float y = event.values[1] / SensorManager.GRAVITY_EARTH;
        float z = event.values[2] / SensorManager.GRAVITY_EARTH;
        double gForce = Math.sqrt(x * x + y * y + z * z);
        long now = SystemClock.elapsedRealtime();
        // Both comparisons are strict, and the time is only updated when an event fires. A second
        // spike within 1000 ms is therefore dropped without extending the quiet period.
        if (gForce > SHAKE_THRESHOLD_G && now - mLastShakeTime > SHAKE_INTERVAL_MS) {
            mLastShakeTime = now;
            callback.onSensorChanged(event);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    public interface SensorChangedCallback {
        void onSensorChanged(SensorEvent event);
    }
}

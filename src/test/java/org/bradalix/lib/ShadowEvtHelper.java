/*
 * Replaces EvtHelper's native methods with Java that records each call in one shared list, which
 * tests read by name or by message code. A message is built across calls on one thread: begin sets
 * a thread-local list, each post appends, and end removes it and records one call. reset() is
 * Robolectric's resetter, also called by EngineHost.start, and puts EvtHelper's statics back as
 * well as clearing the list.
 */
package org.bradalix.lib;

import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Part of the engine's stand-in: EvtHelper's natives, which the engine implements, record each call
 * in {@link #calls} and print it. A message (nativeBeginPostMsg, nativePostMsg*, nativeEndPostMsg)
 * is one call named "msg" whose arguments are the posted values, e.g. msg(1000, uid, token).
 */
@Implements(EvtHelper.class)
public class ShadowEvtHelper {
    /**
     * One recorded call; its fields never change after construction.
     */
    public static final class Call {
        public final String name;
        public final List<Object> args;

        Call(String name, Object... args) {
            this.name = name;
            // The arguments are copied, so a caller changing its array later leaves the record as
            // it was.
            this.args = Collections.unmodifiableList(new ArrayList<>(Arrays.asList(args)));
        }

        public Object arg(int i) {
            return args.get(i);
        }

        @Override
        public String toString() {
            StringBuilder sb = new StringBuilder(name).append('(');
            for (int i = 0; i < args.size(); i++) {
                sb.append(i == 0 ? "" : ", ").append(args.get(i));
            }
            return sb.append(')').toString();
        }
    }

    /** Every call the engine received, oldest first. */
    public static final List<Call> calls = Collections.synchronizedList(new ArrayList<Call>());
    /**
     * Per thread, so two threads posting messages at once never mix their values.
     */
    private static final ThreadLocal<List<Object>> message = new ThreadLocal<>();

    /** The calls of this name, oldest first. */
    public static List<Call> named(String name) {
        List<Call> out = new ArrayList<>();
        // A synchronizedList must be locked by hand while iterating; without it a call recorded
        // meanwhile could fail the loop.
        synchronized (calls) {
            for (Call c : calls) if (c.name.equals(name)) out.add(c);
        }
        return out;
    }

    /** The messages whose first value is this code. */
    public static List<Call> messages(int code) {
        List<Call> out = new ArrayList<>();
        // equals is on the boxed value, so a first value posted as long or short never matches an
        // int code, e.g. Long 1011 is not Integer 1011.
        for (Call c : named("msg")) if (!c.args.isEmpty() && c.args.get(0).equals(code)) out.add(c);
        return out;
    }

    public static void clear() {
        calls.clear();
    }

    /**
     * clear(), and EvtHelper's static fields back to their starting values (they outlive a test in
     * Robolectric's sandbox), with the popups ImeInputDialog and FullscreenWebDialog hold.
     */
    @Resetter
    public static void reset() {
        clear();
        // Robolectric rewrites a class's static initializer into this method; calling it runs
        // EvtHelper's field setup again.
        ReflectionHelpers.callStaticMethod(EvtHelper.class, "__staticInitializer__");
        // The popups are cleared too, so a dialog from the last test is never taken for this
        // one's.
        ImeInputDialog.activeInstance = null;
        FullscreenWebDialog.instance = null;
    }

    private static void record(String name, Object... args) {
        Call call = new Call(name, args);
        calls.add(call);
        // Printed as well so a failing test's output shows what the engine got, in order.
        System.out.println("engine <- " + call);
    }

    private static void post(Object value) {
        List<Object> m = message.get();
        // A value posted outside begin and end is recorded as its own call instead of being lost.
        if (m == null) record("msgValueOutsideMessage", value);
        else m.add(value);
    }

    @Implementation
    protected static void nativeBeginPostMsg() {
        // A new list replaces any message this thread left unfinished, so its values are dropped.
        message.set(new ArrayList<>());
    }

    @Implementation
    protected static void nativePostMsgInt(int val) {
        post(val);
    }

    @Implementation
    protected static void nativePostMsgInt64(long val) {
        post(val);
    }

    @Implementation
    protected static void nativePostMsgShort(short val) {
        post(val);
    }

    @Implementation
    protected static void nativePostMsgFloat(float val) {
        post(val);
    }

    @Implementation
    protected static void nativePostMsgString(String val) {
        post(val);
    }

    @Implementation
    protected static void nativePostMsgData(byte[] val) {
        // Decoded as UTF-8 so data compares as a string in the tests; null stays null.
        post(val == null ? null : new String(val, StandardCharsets.UTF_8));
    }

    @Implementation
    protected static void nativeEndPostMsg() {
        List<Object> m = message.get();
        // Removed before recording, so the next message starts clean; an end without a begin
        // records msg() with no values.
        message.remove();
        record("msg", m == null ? new Object[0] : m.toArray());
    }

    @Implementation
    protected static void nativeBatteryPowerChanged(float power) {
        record("nativeBatteryPowerChanged", power);
    }

    @Implementation
    protected static void nativeBatteryPowerChanged2(float charge, int power) {
        record("nativeBatteryPowerChanged2", charge, power);
    }

    @Implementation
    protected static void nativeNetworkStateChanged(int oldState, int newState) {
        record("nativeNetworkStateChanged", oldState, newState);
    }

    @Implementation
    protected static void nativeSetOrientationSensorValues(float x, float y, float z) {
        record("nativeSetOrientationSensorValues", x, y, z);
    }

    @Implementation
    protected static void nativeSetUIThreadAffinityMask() {
        record("nativeSetUIThreadAffinityMask");
    }

    @Implementation
    protected static void nativeNotifyDeviceUUID(String uuid) {
        record("nativeNotifyDeviceUUID", uuid);
    }

    @Implementation
    protected static void nativeNotifyImeHeight(int height) {
        record("nativeNotifyImeHeight", height);
    }

    @Implementation
    protected static Bitmap nativePrintScreenToBitmap(int quality) {
        record("nativePrintScreenToBitmap", quality);
        // No bitmap exists here, so callers always get null.
        return null;
    }

    @Implementation
    protected static void nativeSendErrorRpt(String serverAddr, int serverPort, long hash, String deviceInfo, String content) {
        record("nativeSendErrorRpt", serverAddr, serverPort, hash, deviceInfo, content);
    }

    @Implementation
    protected static void nativeNotifyDebugConfirmResult() {
        record("nativeNotifyDebugConfirmResult");
    }

    @Implementation
    protected static void nativeNotifyInitedAndroidPaths() {
        record("nativeNotifyInitedAndroidPaths");
    }

    @Implementation
    protected static void nativeNotifyPermissionsResult(int requestId, int stateMask, int hasRefused) {
        // hasRefused is recorded as the third value, though the tests shown read only the first
        // two.
        record("nativeNotifyPermissionsResult", requestId, stateMask, hasRefused);
    }

    @Implementation
    protected static void nativeNotifySafeAreaInsets(int left, int bottom, int right, int rightBottom, int top, int topBottom) {
        record("nativeNotifySafeAreaInsets", left, bottom, right, rightBottom, top, topBottom);
    }

    @Implementation
    protected static void nativeSetEditTextDialogResult(int cookie, byte[] text, int result) {
        record("nativeSetEditTextDialogResult", cookie, new String(text, StandardCharsets.UTF_8), result);
    }

    @Implementation
    protected static void nativeNotifyFmodState(int state) {
        record("nativeNotifyFmodState", state);
    }

    @Implementation
    protected static void nativeNotifyActivityUIInited() {
        record("nativeNotifyActivityUIInited");
    }
}

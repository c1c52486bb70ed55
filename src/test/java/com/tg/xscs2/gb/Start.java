package com.tg.xscs2.gb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.BatteryManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import com.google.gson.Gson;

import org.bradalix.lib.AgreementDialog3;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.PlatformSDKDelegate;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.time.Clock;
import java.time.Duration;
import java.util.AbstractMap;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.FutureTask;
import java.util.concurrent.TimeUnit;

import standin.Standin;

/**
 * The start command (README, "Start"): the app under Robolectric as a device runs it, with the
 * stand-in servers up, and the engine's part played from standard input. It starts the Application
 * and the launcher activity (system property start.activity, MainActivityFullScreen by default),
 * plays the engine's start-up calls, then reads engine calls one a line: an EvtHelper static or a
 * method of the PlatformSDK delegate, by name, with its arguments parsed by the parameter types,
 * or "post WHAT ARG1 ARG2 [OBJ]", a message to EvtHelper's main handler.
 * What the engine receives through its natives is printed by the engine's stand-in; what a call
 * returns is printed here as "= value". The user's part: "shot FILE" saves a PNG of the screen,
 * "tap X Y" touches it at a point of the shot, "type TEXT" types, "back" presses the back key,
 * "allow" or "deny" answers the system's permission dialog, "pick FILE" is the gallery's answer,
 * "battery PERCENT PLUGGED" and "sensors AX AY AZ MX MY MZ" are the device's, "sleep SECONDS"
 * waits. The system's part: the UI thread runs meanwhile, its clock kept to the real one; the app's
 * activities start and end as on a device, another app's are printed; the session ends with the
 * input or the app.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w640dp-h360dp-land-xhdpi")
public class Start {

    /** What the engine calls first, in its order: the UI handshake, paths, device id, the SDK, monitors. */
    static final String[] START_UP = {"capiRegisterNativeComplete", "capiReqInitAndroidPaths",
            "capiRequestInitDeviceUUID 0", "capiRequestInitPlatformaSDK", "capiStartNotchScreenMonitor",
            "capiStartNetworkMonitor"};

    private static final Gson GSON = new Gson();

    private final Handler ui = new Handler(Looper.getMainLooper());
    /** The launcher, and the activities in front of it, front last. */
    private final List<ActivityController<? extends Activity>> activities = new ArrayList<>();
    private Activity activity;
    /** The app's activities started for a result: who started each, and with what intent. */
    private final Map<Activity, Map.Entry<Activity, Intent>> starters = new HashMap<>();
    /** The last activity of another app (the gallery, a browser) that the app started. */
    private Intent outside;
    /** The permission requests answered by allow or deny. */
    private final Set<Object> answered = Collections.newSetFromMap(new IdentityHashMap<>());
    /** The objects the engine made (AudioCapture), one of each class. */
    private final Map<Class<?>, Object> objects = new HashMap<>();
    private final boolean echo = System.console() == null;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(Start.class);
        for (Failure failure : result.getFailures()) {
            System.err.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void run() throws Exception {
        Standin.start();
        String name = System.getProperty("start.activity", "MainActivityFullScreen");
        Class<? extends Activity> launcher = Class.forName(name.contains(".") ? name : "com.ralravel.xgame." + name)
                .asSubclass(Activity.class);
        // the device: its battery, an accelerometer and a magnetometer
        battery(80, 0);
        ShadowSensorManager sensors = shadowOf(RuntimeEnvironment.getApplication().getSystemService(SensorManager.class));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER));
        sensors.addSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD));
        activities.add(Robolectric.buildActivity(launcher).setup());
        activity = activities.get(0).get();
        Thread engine = new Thread(this::engine, "engine");
        engine.setDaemon(true);
        engine.start();
        Clock clock = Clock.systemUTC();
        long last = clock.millis();
        while (engine.isAlive() && system()) {
            long now = clock.millis();
            try {
                shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(now - last));
            } catch (RuntimeException | Error e) {
                // what escapes the UI thread's loop crashes the app, as on a device
                Thread.UncaughtExceptionHandler handler = Thread.getDefaultUncaughtExceptionHandler();
                if (handler != null) {
                    handler.uncaughtException(Thread.currentThread(), e);
                }
                System.out.println("app ended: " + e);
                return;
            }
            last = now;
            engine.join(10);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** False once the app has ended: its process killed or the launcher finished. */
    private boolean system() throws ClassNotFoundException {
        activities();
        if (ShadowProcess.wasKilled(Process.myPid())) {
            System.out.println("app ended: process killed");
            return false;
        }
        if (activities.isEmpty() || activities.get(0).get() != activity) {
            System.out.println("app ended: launcher finished");
            return false;
        }
        return true;
    }

    /**
     * The system's part: starts the app's activities that it asks for, pausing the one below
     * (another app's are printed too), and ends those that finish: their result goes to the one that
     * started them for a result, and the one below resumes.
     */
    private Void activities() throws ClassNotFoundException {
        for (Intent intent; (intent = shadowOf(activity.getApplication()).getNextStartedActivity()) != null; ) {
            int requestCode = shadowOf(activity).getNextStartedActivityForResult().requestCode;
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(intent.getAction())) {
                System.out.println("permissions " + Arrays.toString(intent.getStringArrayExtra(
                        PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)) + " asked");
                continue;
            }
            System.out.println("activity " + intent);
            ComponentName component = intent.resolveActivity(activity.getPackageManager());
            if (component != null && component.getPackageName().equals(activity.getPackageName())) {
                // the one below pauses, as another starts over it
                Activity below = activities.get(activities.size() - 1).pause().get();
                activities.add(Robolectric.buildActivity(Class.forName(component.getClassName()).asSubclass(Activity.class), intent)
                        .setup());
                if (requestCode >= 0) {
                    starters.put(activities.get(activities.size() - 1).get(), new AbstractMap.SimpleEntry<>(below, intent));
                }
            } else {
                outside = intent;
            }
        }
        for (int i = activities.size() - 1; i >= 0; i--) {
            Activity finished = activities.get(i).get();
            if (finished.isFinishing()) {
                boolean front = i == activities.size() - 1;
                ActivityController<? extends Activity> controller = activities.remove(i);
                if (front) {
                    controller.pause();
                }
                // its result to the one that started it for a result, then the one below resumes
                Map.Entry<Activity, Intent> starter = starters.remove(finished);
                if (starter != null && !starter.getKey().isDestroyed()) {
                    shadowOf(starter.getKey()).receiveResult(starter.getValue(), shadowOf(finished).getResultCode(),
                            shadowOf(finished).getResultIntent());
                }
                if (front && i > 0) {
                    activities.get(i - 1).resume();
                }
                controller.stop().destroy();
            }
        }
        return null;
    }

    /** The engine's thread: the start-up calls, then standard input to its end. */
    private void engine() {
        for (String line : START_UP) {
            perform(line, true);
        }
        try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in, StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (!line.trim().isEmpty() && !line.trim().startsWith("#")) {
                    perform(line.trim(), echo);
                }
            }
        } catch (Exception e) {
            System.out.println("! " + e);
        }
    }

    private void perform(String line, boolean echo) {
        if (echo) {
            System.out.println("> " + line);
        }
        List<String> words = split(line);
        try {
            if (words.get(0).equals("shot") && words.size() == 2) {
                onUi(() -> shot(words.get(1)));
            } else if (words.equals(List.of("back"))) {
                onUi(this::back);
            } else if (words.get(0).equals("sleep") && words.size() == 2) {
                Thread.sleep(Math.round(Double.parseDouble(words.get(1)) * 1000));
            } else if (words.equals(List.of("allow")) || words.equals(List.of("deny"))) {
                onUi(() -> permissions(words.get(0).equals("allow")));
            } else if (words.get(0).equals("pick") && words.size() == 2) {
                onUi(() -> pick(words.get(1)));
            } else if (words.get(0).equals("type") && words.size() == 2) {
                onUi(() -> type(words.get(1)));
            } else if (words.get(0).equals("battery") && words.size() == 3) {
                onUi(() -> battery(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2))));
            } else if (words.get(0).equals("sensors") && words.size() == 7) {
                onUi(() -> sensors(words.subList(1, 7)));
            } else if (words.get(0).equals("tap") && words.size() == 3) {
                onUi(() -> tap(Integer.parseInt(words.get(1)), Integer.parseInt(words.get(2))));
            } else if (words.get(0).equals("post") && (words.size() == 4 || words.size() == 5)) {
                // a message to the engine's handler, as the engine posts it: what, arg1, arg2, and its object
                String obj = words.size() == 5 ? words.get(4) : null;
                Message.obtain(EvtHelper.getMainHandler(), Integer.decode(words.get(1)), Integer.decode(words.get(2)),
                        Integer.decode(words.get(3)), obj != null && obj.startsWith("[")
                                ? GSON.fromJson(obj, AgreementDialog3.AgreementItem[].class) : obj).sendToTarget();
                onUi(this::activities);
            } else {
                Object value = call(words.get(0), words.subList(1, words.size()));
                if (value != Void.TYPE) {
                    System.out.println("= " + text(value));
                }
                // what the call posted to the UI thread runs before the next line is read
                onUi(this::activities);
            }
        } catch (InvocationTargetException e) {
            System.out.println("! " + e.getCause());
        } catch (Exception e) {
            System.out.println("! " + e);
        }
        System.out.flush();
    }

    /**
     * An EvtHelper static, else a delegate method, of that name taking that many arguments; or, as
     * "Class.method", a method of another class of EvtHelper's package that the engine makes an
     * object of (AudioCapture), on the one object made of it this session.
     */
    private Object call(String name, List<String> args) throws Exception {
        List<Method> methods = new ArrayList<>();
        Object target = null;
        int dot = name.lastIndexOf('.');
        if (dot > 0) {
            Class<?> type = Class.forName(EvtHelper.class.getPackage().getName() + "." + name.substring(0, dot));
            target = objects.get(type);
            if (target == null) {
                target = type.getConstructor().newInstance();
                objects.put(type, target);
            }
            name = name.substring(dot + 1);
        }
        for (Method m : dot > 0 ? target.getClass().getMethods() : EvtHelper.class.getMethods()) {
            if (m.getName().equals(name) && (dot > 0 || Modifier.isStatic(m.getModifiers())) && m.getParameterCount() == args.size()) {
                methods.add(m);
            }
        }
        if (methods.isEmpty() && dot < 0) {
            target = EvtHelper.getPlatformSDK();
            for (Method m : PlatformSDKDelegate.class.getMethods()) {
                if (m.getName().equals(name) && m.getParameterCount() == args.size()) {
                    methods.add(m);
                }
            }
            if (!methods.isEmpty() && target == null) {
                throw new IllegalStateException("no PlatformSDK delegate yet");
            }
        }
        Exception failed = new NoSuchMethodException(name + " with " + args.size() + " arguments");
        for (Method m : methods) {
            Object[] values;
            try {
                values = parse(m.getParameterTypes(), args);
            } catch (RuntimeException e) {
                failed = e;
                continue;
            }
            Object value = m.invoke(target, values);
            return m.getReturnType() == Void.TYPE ? Void.TYPE : value;
        }
        throw failed;
    }

    /** Numbers as Java writes them (0x.. too), true or false, text, an image file for a Bitmap, JSON for an object. */
    private static Object[] parse(Class<?>[] types, List<String> args) {
        Object[] values = new Object[types.length];
        for (int i = 0; i < types.length; i++) {
            String arg = args.get(i);
            Class<?> type = types[i];
            if (arg.equals("null") && !type.isPrimitive()) {
                values[i] = null;
            } else if (type == int.class) {
                values[i] = Long.decode(arg).intValue();
            } else if (type == long.class) {
                values[i] = Long.decode(arg);
            } else if (type == short.class) {
                values[i] = Short.decode(arg);
            } else if (type == float.class) {
                values[i] = Float.parseFloat(arg);
            } else if (type == double.class) {
                values[i] = Double.parseDouble(arg);
            } else if (type == boolean.class) {
                if (!arg.equals("true") && !arg.equals("false")) {
                    throw new IllegalArgumentException("not a boolean: " + arg);
                }
                values[i] = Boolean.parseBoolean(arg);
            } else if (type == String.class) {
                values[i] = arg;
            } else if (type == byte[].class) {
                values[i] = arg.getBytes(StandardCharsets.UTF_8);
            } else if (type == Bitmap.class) {
                values[i] = BitmapFactory.decodeFile(file(arg).getPath());
                if (values[i] == null) {
                    throw new IllegalArgumentException("not an image file: " + arg);
                }
            } else {
                // the one Object parameter the engine fills is showSelectDialog's AgreementItem[]
                values[i] = GSON.fromJson(arg, type == Object.class ? AgreementDialog3.AgreementItem[].class : type);
            }
        }
        return values;
    }

    /** A file named in the session, from the directory the start command was given in. */
    private static File file(String name) {
        File file = new File(name);
        return file.isAbsolute() ? file : new File(System.getProperty("start.dir", "."), name);
    }

    private static String text(Object value) {
        if (value instanceof byte[]) {
            return new String((byte[]) value, StandardCharsets.UTF_8);
        }
        if (value != null && value.getClass().isArray()) {
            return Arrays.deepToString(new Object[]{value}).replaceAll("^\\[|\\]$", "");
        }
        return String.valueOf(value);
    }

    /** Words split at spaces; "quoted words" (with \" and \\) and JSON {...} or [...] stay whole. */
    static List<String> split(String line) {
        List<String> words = new ArrayList<>();
        int i = 0;
        while (i < line.length()) {
            char c = line.charAt(i);
            if (c == ' ' || c == '\t') {
                i++;
            } else if (c == '"') {
                StringBuilder word = new StringBuilder();
                for (i++; i < line.length() && line.charAt(i) != '"'; i++) {
                    if (line.charAt(i) == '\\' && i + 1 < line.length()) {
                        i++;
                    }
                    word.append(line.charAt(i));
                }
                words.add(word.toString());
                i++;
            } else {
                int start = i;
                int depth = 0;
                boolean quoted = false;
                for (; i < line.length(); i++) {
                    char d = line.charAt(i);
                    if (quoted) {
                        if (d == '\\') {
                            i++;
                        } else if (d == '"') {
                            quoted = false;
                        }
                    } else if (d == '"' && depth > 0) {
                        quoted = true;
                    } else if (d == '{' || d == '[') {
                        depth++;
                    } else if (d == '}' || d == ']') {
                        depth--;
                    } else if ((d == ' ' || d == '\t') && depth <= 0) {
                        break;
                    }
                }
                words.add(line.substring(start, i));
            }
        }
        return words;
    }

    /** Runs on the UI thread, between its other messages, and waits for the result. */
    private <T> T onUi(Callable<T> job) throws Exception {
        FutureTask<T> task = new FutureTask<>(job);
        ui.post(task);
        try {
            return task.get(10, TimeUnit.SECONDS);
        } catch (ExecutionException e) {
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        }
    }

    /** Every window, the activity's first and dialogs above it, drawn where they stand, into a PNG. */
    private Void shot(String file) throws Exception {
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        for (Window w : windows()) {
            if ((w.params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                canvas.drawColor(Color.argb(Math.round(w.params.dimAmount * 255), 0, 0, 0));
            }
            canvas.save();
            canvas.translate(w.frame.left, w.frame.top);
            w.view.draw(canvas);
            canvas.restore();
        }
        try (OutputStream out = new FileOutputStream(file(file))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("shot " + file + " " + bitmap.getWidth() + "x" + bitmap.getHeight());
        return null;
    }

    /** The system's permission dialog, answered: the last request of an activity that is not answered yet. */
    private Void permissions(boolean allow) {
        for (ActivityController<? extends Activity> controller : activities) {
            Activity a = controller.get();
            ShadowActivity.PermissionsRequest request = shadowOf(a).getLastRequestedPermission();
            if (request != null && answered.add(request)) {
                int[] results = new int[request.requestedPermissions.length];
                Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
                if (allow) {
                    shadowOf(a.getApplication()).grantPermissions(request.requestedPermissions);
                }
                a.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
                System.out.println("permissions " + Arrays.toString(request.requestedPermissions) + (allow ? " allowed" : " denied"));
                return null;
            }
        }
        throw new IllegalStateException("no permission request");
    }

    /** The gallery's answer to the app's last request of another app: the image file picked. */
    private Void pick(String name) {
        if (outside == null) {
            throw new IllegalStateException("no other app was started");
        }
        Activity front = activities.get(activities.size() - 1).get();
        shadowOf(front).receiveResult(outside, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(file(name))));
        outside = null;
        return null;
    }

    /** A finger's tap at a point of the screen (as in a shot), to the window that takes it. */
    private Void tap(int x, int y) throws Exception {
        List<Window> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            int flags = w.params.flags;
            if ((flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE) == 0
                    && (w.frame.contains(x, y) || (flags & WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL) == 0)) {
                long now = SystemClock.uptimeMillis();
                for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP}) {
                    MotionEvent event = MotionEvent.obtain(now, now, action, x - w.frame.left, y - w.frame.top, 0);
                    w.view.dispatchTouchEvent(event);
                    event.recycle();
                }
                return null;
            }
        }
        return null;
    }

    /** The battery's state, as the system broadcasts it: percent left, and how it is plugged (0 not). */
    private static Void battery(int percent, int plugged) {
        Intent state = new Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, percent)
                .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_PLUGGED, plugged);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(state);
        return null;
    }

    /** A reading of the accelerometer and one of the magnetometer (x, y, z each), to their listeners. */
    private static Void sensors(List<String> values) {
        SensorManager manager = RuntimeEnvironment.getApplication().getSystemService(SensorManager.class);
        int[] types = {Sensor.TYPE_ACCELEROMETER, Sensor.TYPE_MAGNETIC_FIELD};
        for (int i = 0; i < types.length; i++) {
            float[] reading = new float[3];
            for (int j = 0; j < 3; j++) {
                reading[j] = Float.parseFloat(values.get(i * 3 + j));
            }
            Sensor sensor = manager.getDefaultSensor(types[i]);
            shadowOf(manager).sendSensorEventToListeners(SensorEventBuilder.newBuilder(sensor, reading).build(), sensor);
        }
        return null;
    }

    /** The keyboard's text, into the focused field of the topmost window that has one. */
    private Void type(String text) throws Exception {
        List<Window> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            View focus = windows.get(i).view.findFocus();
            InputConnection input = focus == null ? null : focus.onCreateInputConnection(new EditorInfo());
            if (input != null) {
                input.commitText(text, 1);
                return null;
            }
        }
        throw new IllegalStateException("no text field has the focus");
    }

    /** The back key, to the topmost window that takes keys. */
    private Void back() throws Exception {
        List<Window> windows = windows();
        for (int i = windows.size() - 1; i >= 0; i--) {
            Window w = windows.get(i);
            if ((w.params.flags & WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE) == 0) {
                w.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
                w.view.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
                return null;
            }
        }
        return null;
    }

    /** A window on the screen: its root view, its layout and where the window manager puts it. */
    private static final class Window {
        View view;
        WindowManager.LayoutParams params;
        Rect frame;
    }

    /** The shown windows, bottom first. */
    private List<Window> windows() throws ClassNotFoundException {
        View screen = activity.getWindow().getDecorView();
        Rect display = new Rect(0, 0, screen.getWidth(), screen.getHeight());
        Object manager = ReflectionHelpers.callStaticMethod(Class.forName("android.view.WindowManagerGlobal"), "getInstance");
        List<View> views = ReflectionHelpers.getField(manager, "mViews");
        List<WindowManager.LayoutParams> params = ReflectionHelpers.getField(manager, "mParams");
        List<Window> windows = new ArrayList<>();
        for (int i = 0; i < views.size(); i++) {
            Window w = new Window();
            w.view = views.get(i);
            w.params = params.get(i);
            w.frame = new Rect();
            Gravity.apply(w.params.gravity, w.view.getWidth(), w.view.getHeight(), display, w.params.x, w.params.y, w.frame);
            if (w.view.getVisibility() == View.VISIBLE && w.view.getWidth() > 0) {
                windows.add(w);
            }
        }
        return windows;
    }
}

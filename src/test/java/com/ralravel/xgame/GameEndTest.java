/*
 * Drives the game through EngineHost and calls EvtHelper's end paths as the engine would, then
 * checks what each leaves behind: a finishing activity, a relaunch alarm plus a killed process, or
 * an error report recorded by ShadowEvtHelper. setUp builds the game before each test and tearDown
 * ends it afterwards. The crash test installs a SecurityManager that turns System.exit into an
 * exception, and puts the previous manager back in a finally block whatever happens.
 */
package com.ralravel.xgame;

import static org.bradalix.lib.EngineHost.activity;
import static org.bradalix.lib.EngineHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import org.bradalix.lib.CrashHandler;
import org.bradalix.lib.EngineHost;
import org.bradalix.lib.EvtHelper;
import org.bradalix.lib.ShadowEvtHelper;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowPendingIntent;
import org.robolectric.shadows.ShadowProcess;

import java.security.Permission;
import java.util.Arrays;

/** The ends of the game as the engine asks for them: exit, restart, and a crash's report. */
@RunWith(RobolectricTestRunner.class)
public class GameEndTest {

    @After
    public void tearDown() {
        // Pairs with setUp's EngineHost.game(), so each test begins with its own game.
        EngineHost.end();
    }

    @Before
    public void setUp() throws Exception {
        EngineHost.game();
    }

    /** The engine's exit goes through the SDK delegate's exit, which closes the game. */
    @Test
    public void exitClosesTheGameThroughTheSdkDelegate() {
        EvtHelper.requestExitApp();
        // The finishing state is read only after idle(), so that work the request left queued has
        // run.
        idle();
        assertTrue(activity.isFinishing());
    }

    /** A relaunch of the launcher is set for 100 ms later, then the process ends. */
    @Test
    public void restartSchedulesTheLauncherAndEndsTheProcess() {
        EvtHelper.restartApplication();
        idle();
        AlarmManager alarms = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
        // The restart's alarm is taken from the shadow, and its operation's shadow exposes the
        // saved intent and the flags the PendingIntent was made with.
        ShadowAlarmManager.ScheduledAlarm alarm = shadowOf(alarms).getNextScheduledAlarm();
        ShadowPendingIntent relaunch = shadowOf(alarm.operation);
        assertTrue(relaunch.isActivityIntent());
        assertTrue((relaunch.getFlags() & PendingIntent.FLAG_IMMUTABLE) != 0);
        assertEquals(MainActivityFullScreen.class.getName(), relaunch.getSavedIntent().getComponent().getClassName());
        // ShadowProcess records the kill of this process's pid instead of ending the JVM, so the
        // test can go on to assert it.
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    /** A crash on the UI thread (testCrash) reaches the crash handler, which sends its report through the engine. */
    @Test
    public void crashIsReportedToTheEngineBeforeTheProcessEnds() {
        assertTrue(EngineHost.crashHandler instanceof CrashHandler);
        // The NullPointerException that testCrash raises while idle() runs is caught and kept; if
        // nothing throws, crash stays null and null is what the handler gets.
        NullPointerException crash = null;
        try {
            EvtHelper.testCrash();
            idle();
        } catch (NullPointerException e) {
            crash = e;
        }
        SecurityManager before = System.getSecurityManager();
        // With NoExit installed, the handler's System.exit throws SecurityException instead of
        // stopping the JVM.
        System.setSecurityManager(new NoExit());
        try {
            // The handler is called directly with the main looper's thread as the failing thread;
            // reaching fail means it returned without calling exit.
            EngineHost.crashHandler.uncaughtException(Looper.getMainLooper().getThread(), crash);
            fail("the process did not end");
        } catch (SecurityException exit) {
            assertEquals("exit 1", exit.getMessage());
        } finally {
            System.setSecurityManager(before);
        }
        // The first recorded nativeSendErrorRpt call: arguments 0 and 1 are host and port,
        // argument 3 must carry device and version text, and argument 4 must name
        // EvtHelper.throwNull.
        ShadowEvtHelper.Call report = ShadowEvtHelper.named("nativeSendErrorRpt").get(0);
        assertEquals(Arrays.asList("localhost", 8500), report.args.subList(0, 2));
        assertTrue((String) report.arg(3), ((String) report.arg(3)).contains("MODEL="));
        assertTrue((String) report.arg(3), ((String) report.arg(3)).contains("versionName=1.0"));
        assertTrue((String) report.arg(4), ((String) report.arg(4)).contains("EvtHelper.throwNull"));
    }

    /** Turns the process's exit into an exception the test can see. */
    private static final class NoExit extends SecurityManager {
        @Override
        public void checkExit(int status) {
            // The status goes into the message, so exit(1) reads "exit 1", as the crash test
            // expects.
            throw new SecurityException("exit " + status);
        }

        /**
         * Left empty so that every other check passes, including the setSecurityManager call that
         * restores the previous manager.
         */
        @Override
        public void checkPermission(Permission perm) {
        }
    }
}

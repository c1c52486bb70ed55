/*
 * Checks the official-login history store through its static insert, update and delete and its
 * load under Robolectric. setUp initialises SQContextWrapper with the application before each
 * test. Writes run on a separate thread that is joined before load is read. The last test rewrites
 * bytes of the stored file to show that a history that cannot be read is dropped.
 */
package com.privoza.login.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.cyrelia.common.util.SQContextWrapper;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.file.Files;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The official-login history: file 37_account_history, newest first, at most 10 accounts. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class AccountHistoryBeanTest {

    @Before
    public void setUp() {
        SQContextWrapper.init(RuntimeEnvironment.getApplication());
    }

    @Test
    public void keepsTheTenLatestAccountsNewestFirst() throws Exception {
        offMainThread(() -> {
            // Twelve inserts followed by player5 again. The cap of 10 drops player1 and player2,
            // and re-inserting player5 moves it to the front without a duplicate. The order is
            // therefore 5, 12, 11, 10, 9, 8, 7, 6, 4, 3.
            for (int i = 1; i <= 12; i++) {
                AccountHistoryBean.insert("player" + i, "pass" + i);
            }
            AccountHistoryBean.insert("player5", "pass5");
        });
        AccountHistoryBean history = AccountHistoryBean.load();
        assertEquals(10, history.size());
        assertEquals("player5", history.get(0).uname);
        assertEquals("player12", history.get(1).uname);
        assertEquals("player3", history.get(9).uname);
        assertEquals(-1, history.indexOf("player2"));
    }

    @Test
    public void updateKeepsThePlaceAndDeleteRemoves() throws Exception {
        offMainThread(() -> {
            AccountHistoryBean.insert("alpha1", "old1");
            AccountHistoryBean.insert("beta22", "pw22");
            // update replaces alpha1's password in its entry, and delete removes beta22, which
            // leaves one entry.
            AccountHistoryBean.update("alpha1", "new1");
            AccountHistoryBean.delete("beta22");
        });
        AccountHistoryBean history = AccountHistoryBean.load();
        assertEquals(1, history.size());
        assertEquals("new1", history.get("alpha1").pwd);
        assertNull(history.get("beta22"));
    }

    @Test
    public void aHistoryFromAnOlderBuildIsDroppedInsteadOfCrashing() throws Exception {
        offMainThread(() -> AccountHistoryBean.insert("player1", "pass1"));
        // The history file lives in the application's files directory.
        File file = new File(RuntimeEnvironment.getApplication().getFilesDir(), "37_account_history");
        byte[] data = Files.readAllBytes(file.toPath());
        // the class version an older build wrote
        ByteBuffer bytes = ByteBuffer.wrap(data);
        // Scans every 8-byte window in ByteBuffer's default big-endian order and replaces each
        // occurrence of that value with 1. The wrapped buffer writes through to data, which is
        // saved back.
        for (int i = 0; i + 8 <= data.length; i++) {
            if (bytes.getLong(i) == -6150056663264073783L) {
                bytes.putLong(i, 1L);
            }
        }
        Files.write(file.toPath(), data);

        // load returns null for the altered file and also removes it.
        assertNull(AccountHistoryBean.load());
        assertFalse(file.exists());
    }

    /** The store writes synchronously off the main thread (on it, it posts the write to a worker). */
    private static void offMainThread(Runnable work) throws InterruptedException {
        // Joining the thread makes every write finish before the test goes on to load.
        Thread thread = new Thread(work);
        thread.start();
        thread.join();
    }
}

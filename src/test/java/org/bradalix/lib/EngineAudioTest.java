/*
 * Robolectric tests that call the engine's audio entry points and check what ShadowEvtHelper
 * records as reaching the engine. Each test runs inside a game that EngineHost.game() sets up
 * before it and EngineHost.end() tears down after it.
 */
package org.bradalix.lib;

import static org.bradalix.lib.EngineHost.activity;
import static org.bradalix.lib.EngineHost.await;
import static org.bradalix.lib.EngineHost.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The engine's audio jobs: capture to a WAV file, and FMOD's state. */
@RunWith(RobolectricTestRunner.class)
public class EngineAudioTest {

    @After
    public void tearDown() {
        EngineHost.end();
    }

    @Before
    public void setUp() throws Exception {
        EngineHost.game();
    }

    /** The engine's recorder writes a WAV file; at its time limit the engine hears 2000/4. */
    @Test
    public void audioCaptureWritesAWavFileUpToItsLimit() throws Exception {
        File wav = new File(activity.getCacheDir(), "voice.wav");
        AudioCapture capture = new AudioCapture();
        assertTrue(capture.init(16000, false));
        // The second argument is the recording limit: the size check below counts it as 100 ms.
        assertTrue(capture.startRecord(wav.getPath(), 100));
        // Message 2000 is what the engine receives when the limit is hit, so waiting for it means
        // the recorder has stopped by itself.
        await("limit", () -> !ShadowEvtHelper.messages(2000).isEmpty());
        assertTrue(capture.stopRecord());
        capture.uninit();

        assertEquals("[msg(2000, 4)]", ShadowEvtHelper.messages(2000).toString());
        byte[] file = Files.readAllBytes(wav.toPath());
        // WAV header fields are little-endian. In the 44-byte canonical header, offset 22 holds
        // channels, 24 the sample rate, 32 the block align and 40 the data size.
        ByteBuffer header = ByteBuffer.wrap(file).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("RIFF", new String(file, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(file, 8, 4, StandardCharsets.US_ASCII));
        assertEquals(1, header.getShort(22));
        assertEquals(16000, header.getInt(24));
        assertEquals(2, header.getShort(32));
        int data = header.getInt(40);
        // The data size must cover everything after the 44-byte header. The lower bound below
        // works out to 16000 * 2 * 1099 / 1000 = 35168 bytes.
        assertEquals(file.length - 44, data);
        // 16000 Hz, 16 bits, mono, (100 + 999) ms at least
        assertTrue(data >= 16000 * 2 * 1099 / 1000);
    }

    @Test
    public void fmodStateFollowsTheEnginesRequest() {
        // An init request and then an uninit are queued. After idle() the engine must hear state 2
        // and then 0, in that order.
        EvtHelper.capiRequestInitUninitFMod(1, 0);
        EvtHelper.capiRequestInitUninitFMod(0, 0);
        idle();
        assertEquals("[nativeNotifyFmodState(2), nativeNotifyFmodState(0)]", ShadowEvtHelper.named("nativeNotifyFmodState").toString());
    }

}

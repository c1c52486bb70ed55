/*
 * Records 16-bit PCM microphone audio to a file on a background thread, optionally as a WAV file.
 * init2 configures an AudioRecord and stores the rate, channel count and header choice.
 * startRecord starts a worker that reserves 44 header bytes, streams each read buffer to the file
 * until a stop request or a byte limit derived from the duration, then rewrites the header with
 * the final sizes. The worker and stopRecord share the volatile state fields and stop the recorder
 * under mLock, and stopRecord polls until the worker reaches a terminal state. Hitting the limit
 * or failing is reported to native code through EvtHelper messages.
 */
package org.bradalix.lib;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.concurrent.locks.ReentrantLock;

public class AudioCapture {
    /**
     * Starts idle: stopRecord returns false until startRecord has run.
     */
    public AudioCapture() {
        mRecording = false;
        mStopRequested = false;
    }

    /**
     * 创建WAV文件头并写入file
     */
    private void writeWavHeader(RandomAccessFile file, long dataSize,
                                      long riffChunkDataSize, long sampleRate,
                                      int channelCount, long bytesPerSecond) throws IOException {
        // Every multi-byte field is little-endian, written by masking successive 8-bit shifts; for
        // example, sampleRate 44100 (0xAC44) becomes the bytes 0x44, 0xAC, 0, 0.
        byte[] header = new byte[44];

        header[0] = 'R'; // RIFF
        header[1] = 'I';
        header[2] = 'F';
        header[3] = 'F';

        // The caller passes dataSize + 36, which is the file length minus the 8 bytes of this RIFF
        // id and size.
        header[4] = (byte)(riffChunkDataSize & 0xFF);
        header[5] = (byte)((riffChunkDataSize >> 8) & 0xFF);
        header[6] = (byte)((riffChunkDataSize >> 16) & 0xFF);
        header[7] = (byte)((riffChunkDataSize >> 24) & 0xFF);

        header[8] = 'W'; // WAVE
        header[9] = 'A';
        header[10] = 'V';
        header[11] = 'E';

        header[12] = 'f'; // FMT
        header[13] = 'm';
        header[14] = 't';
        header[15] = ' ';

        header[16] = 16; // 4 bytes: size of 'fmt '
        header[17] = 0;
        header[18] = 0;
        header[19] = 0;

        header[20] = 1; // format = 1
        header[21] = 0;
        header[22] = (byte)channelCount;
        header[23] = 0;

        header[24] = (byte)(sampleRate & 0xFF);
        header[25] = (byte)((sampleRate >> 8) & 0xFF);
        header[26] = (byte)((sampleRate >> 16) & 0xFF);
        header[27] = (byte)((sampleRate >> 24) & 0xFF);

        header[28] = (byte)(bytesPerSecond & 0xFF);
        header[29] = (byte)((bytesPerSecond >> 8) & 0xFF);
        header[30] = (byte)((bytesPerSecond >> 16) & 0xFF);
        header[31] = (byte)((bytesPerSecond >> 24) & 0xFF);

        // Two bytes per 16-bit sample per channel, so stereo gives 4.
        header[32] = (byte)(channelCount * 2); // block align
        header[33] = 0;

        header[34] = 16; // bits per sample
        header[35] = 0;

        header[36] = 'd';
        header[37] = 'a';
        header[38] = 't';
        header[39] = 'a';

        header[40] = (byte)(dataSize & 0xFF);
        header[41] = (byte)((dataSize >> 8) & 0xFF);
        header[42] = (byte)((dataSize >> 16) & 0xFF);
        header[43] = (byte)((dataSize >> 24) & 0xFF);

        // Writes at the file's current position, so the caller seeks to 0 first.
        file.write(header, 0, 44);
    }

    public boolean init(int frequency, boolean stereo) {
        // Defaults to writing a WAV header.
        return init2(frequency, stereo, true);
    }

    public boolean init2(int frequency, boolean stereo, boolean needWav) {
        try {
            // CLOSE marks that no recording has started since this configuration.
            mThreadState = THREAD_STATE_CLOSE;

            mFrequency = frequency;
            mWriteHeader = needWav;
            int channelCount = 1;
            if (stereo) {
                channelCount = 2;
            }

            mChannelCount = channelCount;

            // The platform minimum buffer for these parameters is also the chunk size the worker
            // reads and writes.
            mBufferSize = AudioRecord.getMinBufferSize(frequency, stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
            mRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, frequency, stereo ? AudioFormat.CHANNEL_IN_STEREO : AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, mBufferSize);

            return true;
        } catch (Exception localException) {
            Log.e("xgame-log", localException.toString());
        } catch (Error localError) {
            Log.e("xgame-log", localError.toString());
        }

        Log.e("xgame-log", "AudioCapture.init 失败！");
        return false;
    }

    /**
     * Returns true at once; failures are reported only asynchronously through the native message
     * with code 3.
     */
    public boolean startRecord(final String path, int durationMs) {
        if (mRecording) {
            stopRecord();
        }
        this.mStopRequested = false;
        this.mRecording = true;
        this.mThreadState = THREAD_STATE_OPEN;
        this.mDurationMs = durationMs;

        // 录音数据的字节数上限
        long recordLimitTime = (long) mFrequency * 2 * (durationMs + 999) / 1000;
        // The limit adds up to 999 ms of audio to the duration: at 16000 Hz mono with 1500 ms,
        // 16000*2*2499/1000 = 79968 bytes, about 2.5 s; stereo doubles it.
        final long recordLimitDataSize = recordLimitTime * mChannelCount;
        // A fresh lock per recording; stopRecord uses it, so it is valid only after startRecord.
        mLock = new ReentrantLock(false);
        new Thread(new Runnable() {
            @Override
            public void run() {
                File file = new File(path);
                // Deleting any old file makes the recording start from an empty file.
                if (file.exists()) {
                    file.delete();
                }

                boolean reachLimit = false;
                boolean result = true;
                FileOutputStream outputStream = null;
                try {
                    outputStream = new FileOutputStream(file);
                    // Zero bytes reserve room for the header; they are overwritten at the end only
                    // when mWriteHeader is set.
                    byte[] header = new byte[44];
                    outputStream.write(header, 0, 44);
                    long dataSize = 0;
                    byte[] buffer = new byte[mBufferSize];

                    // Setting START and starting the recorder under the lock keeps stopRecord from
                    // checking the recording state midway.
                    mLock.lock();
                    try {
                        mThreadState = THREAD_STATE_START;
                        mRecord.startRecording();
                    } finally {
                        mLock.unlock();
                    }

                    while (true) {
                        // stopRecord sets this flag and also stops the recorder under the lock.
                        if (mStopRequested) {
                            break;
                        }
                        int len = mRecord.read(buffer, 0, mBufferSize);
                        // A negative result ends the recording with an error unless a stop was
                        // requested; zero results are skipped without ending the loop.
                        if (len < 0 && !mStopRequested) {
                            throw new IOException("AudioRecord.read " + len);
                        }
                        // Reached for zero, or for a negative result after a stop request, which
                        // then breaks at the flag check.
                        if (len <= 0) {
                            continue;
                        }
                        dataSize += len;

                        outputStream.write(buffer, 0, len);
                        // The check follows the write, so the file can exceed the limit by less
                        // than one buffer.
                        if (dataSize >= recordLimitDataSize) {
                            mLock.lock();
                            if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                                mRecord.stop();
                            }
                            mLock.unlock();
                            reachLimit = true;
                            break;
                        }
                    }

                    // Covers the stop-request path; it is locked because stopRecord may stop the
                    // recorder concurrently.
                    mLock.lock();
                    if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                        mRecord.stop();
                    }
                    mLock.unlock();
                    // The stream is closed before the same file is reopened for the header
                    // rewrite.
                    outputStream.close();

                    // 更新header
                    long totalDataLen = dataSize + 36;
                    // Bytes per second are rate * channels * 2; 44100 Hz stereo gives 176400.
                    // totalDataLen is the RIFF chunk size.
                    long byteRate = mFrequency * 16 * mChannelCount / 8;
                    if (mWriteHeader) {
                        RandomAccessFile writer = new RandomAccessFile(file, "rw");
                        writer.seek(0L);
                        writeWavHeader(writer, dataSize, totalDataLen, mFrequency, mChannelCount, byteRate);
                        writer.close();
                    }

                    // END releases the polling loop in stopRecord.
                    mThreadState = THREAD_STATE_END;
                    // Only a limit reached without a stop request posts message 2000 with code 4.
                    if (reachLimit && !mStopRequested) {
                        // 达到录音上限，通知native层
                        EvtHelper.nativeBeginPostMsg();
                        EvtHelper.nativePostMsgInt(2000);
                        EvtHelper.nativePostMsgInt(4);
                        EvtHelper.nativeEndPostMsg();
                    }
                } catch (Exception localException) {
                    Log.e("xgame-log", "音频录制出错 " + localException.toString());
                    result = false;
                } catch (Error localError) {
                    Log.e("xgame-log", "音频录制出错 " + localError.toString());
                    result = false;
                }

                // ERROR makes stopRecord return false, and message 2000 with code 3 reports the
                // failure.
                if (!result) {
                    if (outputStream != null) {
                        try {
                            outputStream.close();
                        } catch (IOException closeException) {
                            Log.e("xgame-log", closeException.toString());
                        }
                    }
                    mThreadState = THREAD_STATE_ERROR;
                    // 录音出错，通知native层
                    EvtHelper.nativeBeginPostMsg();
                    EvtHelper.nativePostMsgInt(2000);
                    EvtHelper.nativePostMsgInt(3);
                    EvtHelper.nativeEndPostMsg();
                }
            }
        }).start();
        return true;
    }

    /**
     * Returns false when nothing is recording; mRecording is cleared before the worker is waited
     * on.
     */
    public boolean stopRecord() {
        if (!mRecording) {
            return false;
        }
        Log.d("xgame-log", "stopRecord mThreadState=" + mThreadState);
        mRecording = false;
        // After startRecord the state is at least OPEN, so this branch is the usual path.
        if (mThreadState != THREAD_STATE_CLOSE) {
            mStopRequested = true;
            mLock.lock();
            try {
                if (mRecord.getRecordingState() == AudioRecord.RECORDSTATE_RECORDING) {
                    mRecord.stop();
                }
            } catch (Exception localException) {
                Log.e("xgame-log", "mRecord.stop 出错 " + localException.toString());
            } catch (Error localError) {
                Log.e("xgame-log", "mRecord.stop 出错 " + localError.toString());
            }
            mLock.unlock();
            // Polls every millisecond until the worker sets END or ERROR; interrupts are ignored.
            while ((mThreadState == THREAD_STATE_START) || (mThreadState == THREAD_STATE_OPEN)) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException localInterruptedException) {
                }
            }
            Log.d("xgame-log", "stopRecord end mThreadState=" + mThreadState);
            // True only when the worker finished with END.
            return mThreadState != THREAD_STATE_ERROR;
        }
        return false;
    }

    /**
     * Stops any recording, then releases the recorder; failures are logged, not thrown.
     */
    public void uninit() {
        stopRecord();
        try {
            mRecord.release();
            mRecord = null;
        } catch (Exception localException) {
            Log.e("xgame-log", localException.toString());
        } catch (Error localError) {
            Log.e("xgame-log", localError.toString());
        }
    }

    /**
     * OPEN is set before the worker starts, START once the recorder runs, and END or ERROR when
     * the worker finishes.
     */
    private final static int THREAD_STATE_CLOSE = 0;
    private final static int THREAD_STATE_OPEN = 2;
    private final static int THREAD_STATE_START = 3;
    private final static int THREAD_STATE_END = 5;

    private final static int THREAD_STATE_ERROR = 4;

    private AudioRecord mRecord;
    /**
     * The volatile fields are written and read by both the caller's thread and the worker.
     */
    private volatile int mThreadState;
    private volatile boolean mRecording;
    private volatile boolean mStopRequested;
    /**
     * The plain fields are set before the worker starts, and Thread.start makes them visible to
     * it.
     */
    private boolean mWriteHeader;
    private int mBufferSize;
    private int mChannelCount;
    private int mFrequency;
    private int mDurationMs;

    /**
     * Guards starting and stopping mRecord between the worker and stopRecord.
     */
    private ReentrantLock mLock;

}

/*
 * Wraps an upstream DataSource so that each read waits until the AudioStreamInput has decrypted
 * far enough to cover it. open resets the position and wraps the upstream in a
 * DataSourceInputStream. Each read compares its end position with the decrypted count and the last
 * trigger offset, asks the listener to refresh and sleeps 3 s when either one is passed, then
 * reads from the stream. readPosition and triggerOffset are shared across reads, which are
 * synchronized.
 */
package melnevex.lib.v3.audio.player;

import android.os.SystemClock;
import android.util.Log;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;

public class WaiterDataSource implements DataSource {
    /**
     * Decrypted count recorded at the last trigger. A read ending past it records the current
     * count and requests a refresh.
     */
    private int triggerOffset = 0;
    private long readPosition = 0;
    private DataSource upstream;
    private DataSourceInputStream dataInpuStream;
    private AudioStreamInput mAudioInputSteam;
    private UpdateDataSouce mListener;

    public static interface UpdateDataSouce {
        void onRefreshDataSource();
    }

    public void setOnRefreshDataSource(UpdateDataSouce mListener) {
        this.mListener = mListener;
    }

    public WaiterDataSource(DataSource upstream, AudioStreamInput mAudioInputSteam) {
        this.upstream = upstream;
        this.mAudioInputSteam = mAudioInputSteam;
    }

    /**
     * Returns -1, which ExoPlayer reads as unknown length, and restarts readPosition at zero for
     * the new spec.
     */
    @Override
    public long open(DataSpec dataSpec) throws IOException {
        dataInpuStream = new DataSourceInputStream(upstream, dataSpec);
        readPosition = 0;
        return -1L;
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }

    // Blocks until enough data has been decrypted to satisfy the requested range.
    @Override
    public synchronized int read(byte[] buffer, int offset, int readLength) throws IOException {
        Assertions.checkState(dataInpuStream != null);
        long readEnd = Math.min(readPosition + readLength, mAudioInputSteam.getTotal());
        while (true) {
                // Compares readEnd, the stream position after this read (at most the stream's end),
                // with the decrypted count. The check runs every 3 s and never gives up, so it can
                // block forever.
                if (readEnd > mAudioInputSteam.getDecryptedDataCount()) {
                    Log.d("Dev.exoTest", "outBound");
                    if (mListener != null) {
                        Log.d("Dev.exoTest", "writeFile from out data ");
                        mListener.onRefreshDataSource();
                    }
                    SystemClock.sleep(3000);
                    continue;
                }
                // Example: with readPosition 1000, readLength 4096, total 10000, decrypted 8000
                // and trigger 0, readEnd is 5096. That is within the decrypted count but past the
                // trigger, so the trigger becomes 8000, a refresh is requested, and after 3 s the
                // loop passes. Without a listener the trigger updates and the read goes on at
                // once.
                if (readEnd > triggerOffset) {
                    Log.d("Dev.exoTest", "readEnd  " + readEnd);
                    Log.d("Dev.exoTest", "outBound_Trigger " + triggerOffset);
                    {
                        triggerOffset = (mAudioInputSteam.getDecryptedDataCount());
                        Log.d("Dev.exoTest", "outBound_Trigger new " + triggerOffset);
                        if (mListener != null) {
                            Log.d("Dev.exoTest", "writeFile ");
                            mListener.onRefreshDataSource();
                            SystemClock.sleep(3000);
                            continue;
                        }
                    }
                }
                break;
        }
        // An end-of-stream result of -1, or zero bytes, leaves readPosition unchanged.
        int bytesRead = dataInpuStream.read(buffer, offset, readLength);
        if (bytesRead > 0) {
            readPosition += bytesRead;
        }
        return bytesRead;
    }
}

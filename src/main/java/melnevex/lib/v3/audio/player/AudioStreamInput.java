/*
 * Fixed-size byte buffer, sized once at construction, that appendData fills in order while
 * counting how many bytes have been written.
 */
package melnevex.lib.v3.audio.player;

import android.util.Log;

public class AudioStreamInput {
    private byte[] mData;

    public int getDecryptedDataCount() {
        return mDecyptedDataCount;
    }

    private int mDecyptedDataCount;

    public AudioStreamInput(int total)  {
        Log.d("JDoe.Audio.Input", "create data");
        mData = new byte[total];
        mDecyptedDataCount = 0;
    }

    public byte[] getData() { return mData; }

    public int getTotal() { return mData.length; }

    /**
     * Copies byte by byte after the current count; appending past capacity throws
     * ArrayIndexOutOfBoundsException after the bytes that fit were copied and counted.
     */
    public synchronized void appendData(byte[] data) {
        int dataTemp = 0;
        while (dataTemp < data.length) {
            mData[mDecyptedDataCount] = data[dataTemp];
            dataTemp++;
            mDecyptedDataCount++;
        }
    }
}

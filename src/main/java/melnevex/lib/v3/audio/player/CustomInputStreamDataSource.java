package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.i.i_2;
import com.google.android.exoplayer.i.j_2;
import com.google.android.exoplayer.i.k_2;
import com.google.android.exoplayer.j.b_2;

import java.io.IOException;

public class CustomInputStreamDataSource implements i_2 {

    private i_2 upstream;

    private j_2 dataInputStream;

    public CustomInputStreamDataSource(i_2 upstream) {
        this.upstream = upstream;
    }

    @Override
    public long open(k_2 dataSpec) throws IOException {
        dataInputStream = new j_2(upstream, dataSpec);
        // Length of the stream is unknown
        return -1;
    }

    @Override
    public void close() throws IOException {
        upstream.close();
    }

    @Override
    public synchronized int read(byte[] output, int offset, int readLength) throws IOException {
        b_2.b(dataInputStream != null);
        int bytesRead = dataInputStream.read(output, offset, readLength);
        if (bytesRead < 0) {
            return -1;
        }
        return bytesRead;
    }

}

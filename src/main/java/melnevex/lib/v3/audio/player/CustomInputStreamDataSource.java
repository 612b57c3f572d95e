/*
 * Passes an upstream DataSource's bytes through a DataSourceInputStream, reporting unknown length
 * from open, like Aes128DataSource without decryption. read is synchronized and asserts that open
 * was called first.
 */
package melnevex.lib.v3.audio.player;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSourceInputStream;
import com.google.android.exoplayer.upstream.DataSpec;
import com.google.android.exoplayer.util.Assertions;

import java.io.IOException;

public class CustomInputStreamDataSource implements DataSource {

    private DataSource upstream;

    private DataSourceInputStream dataInputStream;

    public CustomInputStreamDataSource(DataSource upstream) {
        this.upstream = upstream;
    }

    @Override
    public long open(DataSpec dataSpec) throws IOException {
        dataInputStream = new DataSourceInputStream(upstream, dataSpec);
        // Length of the stream is unknown
        return -1;
    }

    /**
     * The stream reference is kept, so a read after close still passes the state check.
     */
    @Override
    public void close() throws IOException {
        upstream.close();
    }

    @Override
    public synchronized int read(byte[] output, int offset, int readLength) throws IOException {
        Assertions.checkState(dataInputStream != null);
        int bytesRead = dataInputStream.read(output, offset, readLength);
        // Any negative count becomes -1, the end-of-input value.
        if (bytesRead < 0) {
            return -1;
        }
        return bytesRead;
    }

}

package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.widget.TextView;

import com.google.android.exoplayer.upstream.DataSource;
import com.google.android.exoplayer.upstream.DataSpec;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.security.cert.Certificate;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;

import melnevex.lib.R;
import melnevex.lib.v3.audio.ObAudioDownloader;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;

/** The audio player's screens and data sources. */
@RunWith(RobolectricTestRunner.class)
public class AudioPlayerTest {

    @Test
    public void theNotificationsScreenShowsItsTitleAndSubtitle() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationPlayer.class)
                .putExtra("title", "Tales of the Sea").putExtra("subtitle", "The Harbour");

        NotificationPlayer screen = Robolectric.buildActivity(NotificationPlayer.class, intent).setup().get();

        assertEquals("Tales of the Sea", ((TextView) screen.findViewById(R.id.notificationTitle)).getText().toString());
        assertEquals("The Harbour", ((TextView) screen.findViewById(R.id.notificationSubtitle)).getText().toString());
    }

    @Test
    public void savingThePositionLeavesTheCallingThreadItsPriority() {
        MusicService player = Robolectric.setupService(MusicService.class);
        player.updateLastseen();
        assertEquals(android.os.Process.THREAD_PRIORITY_DEFAULT, android.os.Process.getThreadPriority(android.os.Process.myTid()));
    }

    @Test
    public void successiveReadsWaitForTheirPartOfTheStreamToBeDecrypted() throws Exception {
        final AudioStreamInput input = new AudioStreamInput(8);
        input.appendData(new byte[]{1, 2, 3, 4});
        // the stream's bytes as they stand in the decrypted buffer
        DataSource upstream = new DataSource() {
            ByteArrayInputStream bytes;

            @Override
            public long open(DataSpec dataSpec) {
                bytes = new ByteArrayInputStream(input.getData());
                return -1;
            }

            @Override
            public void close() {
            }

            @Override
            public int read(byte[] buffer, int offset, int readLength) throws IOException {
                return bytes.read(buffer, offset, readLength);
            }
        };
        WaiterDataSource source = new WaiterDataSource(upstream, input);
        source.open(new DataSpec());
        byte[] chunk = new byte[2];
        source.read(chunk, 0, 2);
        source.read(chunk, 0, 2);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e) {
                    return;
                }
                input.appendData(new byte[]{5, 6, 7, 8});
            }
        }).start();

        source.read(chunk, 0, 2);

        assertArrayEquals(new byte[]{5, 6}, chunk);
    }

    /** A chapter whose stream fails at its first read: the download reports it and ends, without connecting again and again. */
    @Test
    public void aChapterDownloadThatCannotReadIsNotRetriedForever() throws Exception {
        final AtomicInteger connections = new AtomicInteger();
        URL url = new URL("https", "127.0.0.1", 443, "/chapter1.ob", new URLStreamHandler() {
            @Override
            protected URLConnection openConnection(URL u) {
                connections.incrementAndGet();
                return new UnreadableConnection(u);
            }
        });
        ObStreamAudio chapter = new ObStreamAudio();
        chapter.setEncryptFile(File.createTempFile("chapter1", ".ob"));
        chapter.setTotal(1000);
        ObAudioDownloader downloader = ObAudioDownloader.getInstance();
        downloader.setup(url, chapter);

        downloader.download(false);
        Thread.sleep(1000);

        assertEquals(1, connections.get());
        assertFalse(downloader.isDownloading());
    }

    /** Answers 200, and its stream fails at every read. */
    private static class UnreadableConnection extends HttpsURLConnection {
        UnreadableConnection(URL url) {
            super(url);
        }

        @Override
        public int getResponseCode() {
            return HTTP_OK;
        }

        @Override
        public InputStream getInputStream() {
            return new InputStream() {
                @Override
                public int read() throws IOException {
                    throw new IOException("connection reset");
                }
            };
        }

        @Override
        public void connect() {
        }

        @Override
        public void disconnect() {
        }

        @Override
        public boolean usingProxy() {
            return false;
        }

        @Override
        public String getCipherSuite() {
            return null;
        }

        @Override
        public Certificate[] getLocalCertificates() {
            return null;
        }

        @Override
        public Certificate[] getServerCertificates() {
            return null;
        }
    }
}

package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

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
import java.io.IOException;

import melnevex.lib.R;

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
}

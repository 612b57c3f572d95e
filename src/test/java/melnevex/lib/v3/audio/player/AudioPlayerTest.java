package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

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
}

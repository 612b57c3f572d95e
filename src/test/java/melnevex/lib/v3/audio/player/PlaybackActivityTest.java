package melnevex.lib.v3.audio.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;

import host.Servers;
import melnevex.lib.R;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.UserSession;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.audio.AudioLibraryItem;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioChapter;

/** A downloaded audiobook plays in PlaybackActivity through MusicService. */
@RunWith(RobolectricTestRunner.class)
public class PlaybackActivityTest {

    /** Hands the service's binder to whoever binds to it, as Android would once it started the service. */
    private static void bind(Class<? extends Service> type, Service service) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), type);
        shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName(RuntimeEnvironment.getApplication(), type), service.onBind(intent));
    }

    @Test
    public void downloadedAudiobookPlays() throws Exception {
        Servers.start();
        Servers.pointStoreApp(RuntimeEnvironment.getApplication());
        AuthToken token = UserManager.getInstance().getRestClient().getAccountService()
                .createDevaAuthRequest("reader@example.com", "secret1", "test", "Android", "MELNEVEX_ANDROID_001")
                .loadDataFromNetwork().getData();
        UserManager.getInstance().setUser(new UserSession("reader@example.com"), token, true, false);
        Service spice = Robolectric.setupService(JacksonSpringAndroidSpiceService.class);
        bind(JacksonSpringAndroidSpiceService.class, spice);

        AudioLibraryItem item = new AudioLibraryItem();
        item.setAudioId(4001);
        item.setTitle("Sea tales");
        ObAudioChapter chapter = new ObAudioChapter(1, "http://127.0.0.1/audio/4001/chapter1.mp3", "key");
        chapter.setTitle("Chapter one");
        chapter.setFileSize(4096);
        chapter.setDuration(60000);
        File stored = new File(LibraryFiles.getAudioDirectory("4001"), "chapter1.mp3");
        stored.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(stored)) {
            out.write(new byte[4096]);
        }
        ObAudioBook book = new ObAudioBook(item);
        book.setChapters(Arrays.asList(chapter));
        book.setAsCurrentBook();

        MusicService service = Robolectric.setupService(MusicService.class);
        bind(MusicService.class, service);
        PlaybackActivity player = Robolectric.buildActivity(PlaybackActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        player.findViewById(R.id.play_sound).performClick();
        for (int i = 0; i < 150 && !service.isPlaying(); i++, Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(service.isPlaying());
        // the screen shows what the app set up from the book: its title, its first chapter, from the start
        assertEquals("Sea tales", ((TextView) player.findViewById(R.id.title)).getText().toString());
        assertEquals("Chapter one", ((TextView) player.findViewById(R.id.subtitle)).getText().toString());
        assertEquals("Chapter 1", ((TextView) player.findViewById(R.id.chapter)).getText().toString());
        assertEquals("00:00", ((TextView) player.findViewById(R.id.current_time)).getText().toString());
    }
}

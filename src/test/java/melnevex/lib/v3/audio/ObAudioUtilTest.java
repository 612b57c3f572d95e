package melnevex.lib.v3.audio;

import static org.junit.Assert.assertFalse;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import melnevex.lib.ookbeeme.service.audio.AudioCatalogListResponse;
import melnevex.lib.ookbeeme.service.audio.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audio.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audio.ChapterItemList;
import melnevex.lib.v3.audio.model.ObAudioChapterData;

/** The audiobook's stored chapters against the server's chapter lists. */
@RunWith(RobolectricTestRunner.class)
public class ObAudioUtilTest {

    @Test
    public void aStoredChapterMissingFromTheDownloadListIsPassedOver() throws Exception {
        ObAudioChapterData stored = new ObAudioChapterData();
        stored.setChapter(3); // the book's chapter list changed: the server lists chapters 1 and 2 only
        AudioFileInfo file1 = new AudioFileInfo();
        file1.setNumber(1);
        AudioFileInfo file2 = new AudioFileInfo();
        file2.setNumber(2);
        final List<AudioFileInfo> files = Arrays.asList(file1, file2);
        ChapterItemList infos = new ChapterItemList();
        infos.setList(new ArrayList<AudioChapterInfo>());
        final AudioCatalogListResponse core = new AudioCatalogListResponse();
        core.setData(infos);
        final List<ObAudioChapterData> chapters = new ArrayList<>(Arrays.asList(stored));

        Thread update = new Thread(new Runnable() {
            @Override
            public void run() {
                ObAudioUtil.updateAudioDatabase(RuntimeEnvironment.getApplication(), null, core, chapters, files);
            }
        });
        update.setDaemon(true);
        update.start();
        update.join(5000);

        assertFalse("the update never ends", update.isAlive());
    }
}

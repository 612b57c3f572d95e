package melnevex.lib.v3.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

/**
 * Downloads every chapter of one audiobook, one after another, through the shared
 * ObAudioDownloader, and reports the book's progress in percent of its bytes.
 */
public class ObAudioAutoDownloadController implements ObAudioAutoDownloadListener {

    private static ObAudioAutoDownloadController instance;

    private final List<ObAudioAutoDownloadControllerListener> listeners = new ArrayList<>();
    private final List<ObStreamAudio> chapters = new ArrayList<>();
    private ObAudioBook audioBook;

    public static synchronized ObAudioAutoDownloadController getInstance() {
        if (instance == null) {
            instance = new ObAudioAutoDownloadController();
        }
        return instance;
    }

    /** Replaces the book being downloaded; the chapters' files lie where the player reads them. */
    public void setData(Context context, ObAudioBook book) {
        clearData();
        audioBook = book;
        if (book.getChapters() != null) {
            for (ObAudioChapter chapter : book.getChapters()) {
                chapters.add(new ObStreamAudio(book.getAudioId(), chapter, context));
            }
        }
    }

    public void addListener(ObAudioAutoDownloadControllerListener listener) {
        listeners.add(listener);
    }

    public void clearData() {
        listeners.clear();
        chapters.clear();
        audioBook = null;
    }

    /** Starts the first chapter not yet complete; a book with all chapters present is done. */
    public void startDownload() {
        ObAudioDownloader.getInstance().setAutoDownloadListener(this);
        ObStreamAudio next = nextChapter();
        if (next == null) {
            if (audioBook != null) {
                onAudioBookDownloaded(audioBook);
            }
            return;
        }
        next.startDownload();
    }

    private ObStreamAudio nextChapter() {
        for (ObStreamAudio chapter : chapters) {
            if (downloadedBytes(chapter) < chapter.getTotal() || chapter.getTotal() <= 0 && downloadedBytes(chapter) == 0) {
                return chapter;
            }
        }
        return null;
    }

    private static long downloadedBytes(ObStreamAudio chapter) {
        return chapter.getEncryptFile() != null && chapter.getEncryptFile().exists() ? chapter.getEncryptFile().length() : 0;
    }

    private int percent() {
        long total = 0;
        long done = 0;
        for (ObStreamAudio chapter : chapters) {
            total += chapter.getTotal();
            done += Math.min(downloadedBytes(chapter), Math.max(0, chapter.getTotal()));
        }
        return total <= 0 ? 0 : (int) (done * 100 / total);
    }

    @Override
    public void onChapterDownloading(ObStreamAudio chapter) {
        int percent = percent();
        for (ObAudioAutoDownloadControllerListener listener : new ArrayList<>(listeners)) {
            listener.onTaskDownloading(percent);
        }
    }

    @Override
    public void onChapterDownloaded(ObStreamAudio chapter) {
        onChapterDownloading(chapter);
        startDownload();
    }

    @Override
    public void onAudioBookDownloaded(ObAudioBook book) {
        for (ObAudioAutoDownloadControllerListener listener : new ArrayList<>(listeners)) {
            listener.onTaskDownloaded(book);
        }
    }
}

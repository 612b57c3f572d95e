package melnevex.lib.v3.audio;

/** Progress of a whole audiobook's download, in percent. */
public interface ObAudioAutoDownloadControllerListener {

    void onTaskDownloading(int currentSize);

    void onTaskDownloaded(ObAudioBook audioBook);
}

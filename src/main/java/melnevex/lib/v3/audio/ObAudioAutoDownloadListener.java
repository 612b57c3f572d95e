package melnevex.lib.v3.audio;

import melnevex.lib.v3.audio.player.model.ObStreamAudio;

/**
 * Hears of the chapters that download one after another in the background, and of the whole
 * book once every chapter is on the device.
 */
public interface ObAudioAutoDownloadListener {

    void onChapterDownloading(ObStreamAudio chapter);

    void onChapterDownloaded(ObStreamAudio chapter);

    void onAudioBookDownloaded(ObAudioBook book);
}

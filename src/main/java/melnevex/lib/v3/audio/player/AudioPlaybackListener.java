/*
 * Callbacks that act on one chapter, identified by its index.
 */
package melnevex.lib.v3.audio.player;

public interface AudioPlaybackListener {
    void downloadChapter(int chapterIndex);

    void deleteChapter(int chapterIndex);

    void selectChapter(int chapterIndex);
}

/*
 * Holds one chapter of an audiobook: its number, file URL, key, title, duration, format and file
 * size, and is Serializable so it can be passed as a whole. The three-argument constructor sets
 * only the number, URL and key. The other constructor copies file details from an AudioFileInfo
 * and descriptive details from the matching AudioChapterInfo.
 */
package melnevex.lib.v3.audio;

import android.util.Log;

import java.io.Serializable;

import melnevex.lib.ookbeeme.service.audio.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audio.AudioFileInfo;

public class ObAudioChapter implements Serializable {

    public static final String K2 = "KtNTVgRc6i2ddbp5FM9IINn2slRfGnnRt60iiP5ehYk=";

    private int mNumber;
    private String mFileUrl;
    private String mKey;
    private String mTitle;
    private long mDuration;
    private String mFormat;
    private long mFileSize;

    public ObAudioChapter(int number, String file_url, String key) {
        this.mNumber = number;
        this.mFileUrl = file_url;
        this.mKey = key;
    }

    /**
     * Number, URL and key come from the file info; title, duration and size come from the chapter
     * info, and both arguments must be non-null. Format stays null here and only setFormat fills
     * it.
     */
    public ObAudioChapter(AudioFileInfo mFileInfo, AudioChapterInfo mChapterInfo) {

        this.mNumber = mFileInfo.getNumber();
        this.mFileUrl = mFileInfo.getFileUrl();
        this.mKey = mFileInfo.getKey();
        this.mTitle = mChapterInfo.getTitle();
        this.mDuration = mChapterInfo.getDuration();
        this.mFileSize = mChapterInfo.getFileSize();

        // Debug log of the copied values; the key is left out of the message.
        Log.d("Audio.Chapter", "[" +
                "number =" + mNumber +
                ", fileurl=" + mFileUrl +
                ", title=" + mTitle +
                ", duration=" + mDuration +
                ", size" + mFileSize +
                "]");

    }

    public int getNumber() {
        return mNumber;
    }

    public void setNumber(int mNumber) {
        this.mNumber = mNumber;
    }


    public String getFileUrl() {
        return mFileUrl;
    }

    public void setFileUrl(String mFileUrl) {
        this.mFileUrl = mFileUrl;
    }

    public String getKey() {
        return mKey;
    }

    public void setKey(String mKey) {
        this.mKey = mKey;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public long getDuration() {
        return mDuration;
    }

    public void setDuration(long mDuration) {
        this.mDuration = mDuration;
    }

    public String getFormat() {
        return mFormat;
    }

    public void setFormat(String mFormat) {
        this.mFormat = mFormat;
    }

    public long getFileSize() {
        return mFileSize;
    }

    public void setFileSize(long mFileSize) {
        this.mFileSize = mFileSize;
    }
}

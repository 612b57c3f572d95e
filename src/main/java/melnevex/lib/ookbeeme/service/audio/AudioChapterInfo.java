/*
 * Holds chapter metadata, filled either from the JSON keys "no", "title", "duration" and
 * "fileSize" or through its setters. Duration and file size are long, so values beyond the int
 * range still fit.
 */
package melnevex.lib.ookbeeme.service.audio;

public class AudioChapterInfo {

    /**
     * Parameter names differ from the fields they set: mName sets title, and mNo sets number in
     * the next setter.
     */
    public void setTitle(String mName) {
        this.title = mName;
    }

    public void setNumber(int mNo) {
        this.number = mNo;
    }

    public void setFileSize(long mFileSize) {
        this.fileSize = mFileSize;
    }

    public void setDuration(long mDuration) {
        this.duration = mDuration;
    }

    @com.fasterxml.jackson.annotation.JsonProperty("no")
    private int number;
    @com.fasterxml.jackson.annotation.JsonProperty("title")
    private String title;
    @com.fasterxml.jackson.annotation.JsonProperty("duration")
    private long duration;
    @com.fasterxml.jackson.annotation.JsonProperty("fileSize")
    private long fileSize;

    @Override
    public String toString() {
        // The labels keep the mNo, mName, mDuration and mFileSize names, so logged text does not
        // match the JSON keys or the getters.
        return "AudioChapterInfo [mNo=" + number + ", mName=" + title + ", mDuration=" + duration + ", mFileSize=" + fileSize
                + "]";
    }

    public int getNumber() {
        return number;
    }

    public String getTitle() {
        return title;
    }

    public long getDuration() {
        return duration;
    }

    public long getFileSize() {
        return fileSize;
    }
}

/*
 * Holds one saved bookmark entry: a track id, chapter text, bookmark time, add date and time
 * strings, and a timeID string. getJSONObject turns an entry into the JSON object that
 * SharedPref.updateData stores, and SharedPref.getArrayListAudioInfo rebuilds entries through the
 * six-argument constructor. Both sides use the MyConstants keys, so a field added here must be
 * written and read under a matching key there.
 */
package melnevex.lib.v3.audio.player.info;

import org.json.JSONException;
import org.json.JSONObject;

public class AudioInfo {

    /**
     * Starts at 0 and is serialized under the CHAPTER_ID key, not the CHAPTER key.
     */
    private int trackId = 0;
    private String chapter;

    public AudioInfo() {
    }

    /**
     * The argument order puts addTime before addDate; getArrayListAudioInfo passes them in that
     * order, so swapping them here would swap the stored values.
     */
    public AudioInfo(int trackId, String chapter, long bookmarkTime, String addTime, String addDate, String timeID) {
        this.trackId = trackId;
        this.chapter = chapter;
        this.bookmarkTime = bookmarkTime;
        this.addTime = addTime;
        this.addDate = addDate;
        this.timeID = timeID;
    }

    /**
     * Always written by getJSONObject, and getArrayListAudioInfo needs it present to read the
     * entry back.
     */
    private long bookmarkTime;
    private String addTime;
    private String addDate;
    private String timeID;

    /**
     * Keys must match those read back in SharedPref.getArrayListAudioInfo. A null chapter, date,
     * time or timeID leaves its key out and is read back as null. A put error is only logged, so
     * a partly filled object can still be returned.
     */
    public JSONObject getJSONObject() {
        JSONObject json = new JSONObject();
        try {
            json.put(MyConstants.KEY_JSON_TRACK_ID, trackId);
            json.put(MyConstants.KEY_JSON_CHAPTER, chapter);
            json.put(MyConstants.KEY_JSON_BOOKMARK_TIME, bookmarkTime);
            json.put(MyConstants.KEY_JSON_ADD_DATE, addDate);
            json.put(MyConstants.KEY_JSON_ADD_TIME, addTime);
            json.put(MyConstants.KEY_JSON_TIME_ID, timeID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json;
    }

    @Override
    public String toString() {
        // Labels trackId as chapter_id and leaves timeID out.
        return "AudioInfo [chapter_id=" + trackId + "chapter=" + chapter + ", bookmarkTime=" + bookmarkTime + ", addTime=" + addTime + ", addDate=" + addDate + "]";
    }

    public int getTrackId() {
        return trackId;
    }

    public void setTrackId(int trackId) {
        this.trackId = trackId;
    }

    public String getTimeID() {
        return timeID;
    }

    public void setTimeID(String timeID) {
        this.timeID = timeID;
    }

    public String getChapter() {
        return chapter;
    }

    public void setChapter(String chapter) {
        this.chapter = chapter;
    }

    public long getBookmarkTime() {
        return bookmarkTime;
    }

    public void setBookmarkTime(long bookmarkTime) {
        this.bookmarkTime = bookmarkTime;
    }

    public String getAddTime() {
        return addTime;
    }

    public void setAddTime(String addTime) {
        this.addTime = addTime;
    }

    public String getAddDate() {
        return addDate;
    }

    public void setAddDate(String addDate) {
        this.addDate = addDate;
    }

}

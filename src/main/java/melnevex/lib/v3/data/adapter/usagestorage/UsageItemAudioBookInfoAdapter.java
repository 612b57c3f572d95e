/*
 * Presents one audiobook from the user's stored audio data as a row of the storage-usage list,
 * with child rows for its chapters set through setListChild. Code, cover and default name are read
 * from the wrapped ObAudioUserData, so that object must not be null; size, date and children are
 * supplied by the caller.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioBookInfoAdapter implements UsageItemTarget {

    private String txtSize = "";
    private long mDatasize = 0;
    private String download = "";
    private String pathPic = "";
    private String mTxt = "";
    /**
     * Never changed, so these rows always report the audio book row kind.
     */
    private int mType = TYPE_USAGE_AUDIO_BOOK_ITEM;
    private Date mModifiedDate;
    private ObAudioUserData audioUserData;
    private String mTitle;

    /**
     * Starts empty and is replaced, not copied, by setListChild, so the caller's list is the one
     * shown and changed.
     */
    List<UsageItemTarget> listChild = new ArrayList<UsageItemTarget>();

    public UsageItemAudioBookInfoAdapter(ObAudioUserData userData) {
        this.audioUserData = userData;
    }

    @Override
    public int getItemType() {
        return mType;
    }

    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return null;
    }

    @Override
    public int getMagazineIssueType() {
        return 3;
    }

    @Override
    public String getText() {
        // Reads the title from the audio data only while no non-empty text is set, then keeps it;
        // setText with "" or null makes the next call read it again.
        if(TextUtils.isEmpty(mTitle)) {
            mTitle = audioUserData.getTitle();
        }
        return mTitle;
    }

    public void setText(String txt) {
        mTitle = txt;
    }

    @Override
    public String getDownload() {
        return download;
    }

    @Override
    public String getPathPic() {
        return audioUserData.getImageUrl();
    }

    public void setSizeText(String txtSize) {
        this.txtSize = txtSize;
    }

    @Override
    public String getSizeText() {
        return txtSize;
    }

    @Override
    public String getPinKeyCode() {
        return "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
    }

    @Override
    public String getCode() {
        // The audiobook ID as text; it also keys the pin with the fixed Audio format.
        return String.valueOf(audioUserData.getAudiobookId());
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        return audioUserData;
    }

    @Override
    public boolean isDisney(){
        return false;
    }

    /**
     * Replaces the list by reference.
     */
    public void setListChild(List<UsageItemTarget> other) {
        listChild = other;
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        return listChild;
    }

    public void setDatasizeMB(long datasize) {
        mDatasize = datasize;
    }

    @Override
    public long getDataSizeMB() {
        return mDatasize;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    @Override
    public Date getDateTime() {
        // An unset date reads as the current time on every call, so such rows sort as newest.
        if(mModifiedDate == null) {
            return new Date(System.currentTimeMillis());
        } else {
            return mModifiedDate;
        }
    }

    @Override
    public ContentFormat getFormat() {
        return ContentFormat.Audio;
    }

    @Override
    public int compareTo(UsageItemTarget another) {
        // Orders by date, oldest first.
        return this.getDateTime().compareTo(another.getDateTime());
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        return null;
    }

    @Override
    public boolean isLibraryItem() {
        return false;
    }
}

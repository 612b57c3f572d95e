/*
 * Presents one library issue as a row of the storage-usage list. When a LibraryIssueInfo is
 * present, name, cover, code, Disney flag and audio item type come from it; otherwise the values
 * set through setters are used. The content format is appended to the displayed name and to the
 * pin key, so two formats of one issue give two separate rows and pins.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.utils.BaseLibraryUtils;

public class MeUsageItem implements UsageItemTarget {

    private LibraryIssueInfo mLibraryIssueInfo;
    private String mTxtSize = "";
    private long mDatasize = 0;
    private String mDownload = "";
    private String mPathPic = "";
    private String mTxt = "";
    private int mBookType = 0;
    private Date mModifiedDate;
    /**
     * Default row kind; getItemType overrides it for audio content.
     */
    private int mItemType = TYPE_USAGE_BOOK_ITEM;
    private ContentFormat mFormat = ContentFormat.NONE;
    /**
     * A single issue never has children, so this list is returned for every call and stays empty.
     */
    private List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();
    private boolean isDisney;


    /**
     * The book type is copied once from the issue here; a later setLibraryIssueInfo does not
     * update it.
     */
    public MeUsageItem(LibraryIssueInfo libraryIssueInfo, ContentFormat format) {
        this.mLibraryIssueInfo = libraryIssueInfo;
        this.mFormat = format;
        if(mLibraryIssueInfo!=null) {
            this.mBookType = this.mLibraryIssueInfo.getMagazineIssueType();
        }
    }

    @Override
    public boolean isDisney() {
        // The setter value applies only when no issue is attached, because the issue's own flag
        // wins.
        if(mLibraryIssueInfo!=null) {
            return mLibraryIssueInfo.isDisney();
        } else {
            return isDisney;
        }
    }

    public void setIsDisney(boolean isDisney) {
        this.isDisney = isDisney;
    }

    public void setModifiedDate(Date modifiedDate) {
        this.mModifiedDate = modifiedDate;
    }

    public int getBookType() {
        return mBookType;
    }

    public void setBookType(int bookType) {
        this.mBookType = bookType;
    }

    public void setTxtSize(String txtSize) {
        this.mTxtSize = txtSize;
    }



    public void setDatasizeMB(long datasize) {
        this.mDatasize = datasize;
    }

    public void setDownload(String download) {
        this.mDownload = download;
    }

    public void setLibraryIssueInfo(LibraryIssueInfo info) {
        this.mLibraryIssueInfo = info;
    }

    public void setText(String text) {
        this.mTxt = text;
    }

    public void setPathPic(String pathPic) {
        this.mPathPic = pathPic;
    }

    public void setItemType(int itemType) {
        this.mItemType = itemType;
    }

    @Override
    public int getItemType() {
        // Audio issues are always listed as audio book rows, whatever setItemType stored.
        if(mLibraryIssueInfo != null) {
            if(this.mLibraryIssueInfo.getContentType() == ContentType.AUDIO) {
                return TYPE_USAGE_AUDIO_BOOK_ITEM;
            }
            return mItemType;
        }
        return mItemType;
    }

    @Override
    public int getMagazineIssueType() {
        return mBookType;
    }

    @Override
    public LibraryIssueInfo getLibraryIssueInfo() {
        return mLibraryIssueInfo;
    }

    @Override
    public ObAudioUserData getAudioUserData() {
        // Needs an attached issue and a signed-in session, because the audio record is found by
        // the current user's ID and the issue's audio ID.
        return ObAudioUserData.find(UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), mLibraryIssueInfo.getAudioId(), BaseLibraryUtils.CONTEXT, false);
    }

    @Override
    public boolean isLibraryItem() {
        if(mLibraryIssueInfo!=null) {
            return true;
        } else {
            return false;
        }
    }

    @Override
    public String getText() {
        // The magazine name wins; the title is used only when the name is empty, and either
        // replaces any text set through setText.
        if(mLibraryIssueInfo!= null) {
            if (TextUtils.isEmpty(mLibraryIssueInfo.getMagazineName()))
                mTxt = mLibraryIssueInfo.getTitle();
            else
                mTxt = mLibraryIssueInfo.getMagazineName();
        }
        // For example, name "News" and a format with display name "X" give "News (X)"; with format
        // NONE the bare name is returned.
        if (getFormat() != ContentFormat.NONE)
            return mTxt.concat(" (").concat(getFormat().getDisplayName()).concat(")");
        return mTxt;
    }

    @Override
    public String getDownload() {
        return mDownload;
    }

    @Override
    public String getPathPic() {
        if (mLibraryIssueInfo != null) {
            // A non-null cover URL is returned unchanged; with no issue attached the result is "",
            // not the value set through setPathPic.
            if (mLibraryIssueInfo.getCoverImageUrl() != null) {
                return mLibraryIssueInfo.getCoverImageUrl();
            } else {
                mPathPic = "enfile://" + mLibraryIssueInfo.getCoverImageUrl();
            }
            return mPathPic;
        }
        return "";
    }

    @Override
    public String getSizeText() {
        return mTxtSize;
    }

    @Override
    public String getPinKeyCode() {
        // Gives "key_user_storage_prefix_pin_" + code + "_" + format; with no issue the code part
        // is empty, so every such item of one format shares one key.
        return "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
    }

    @Override
    public String getCode() {
        return mLibraryIssueInfo != null ? mLibraryIssueInfo.getCode() : "";
    }

    @Override
    public List<UsageItemTarget> getListChild() {
        return emptyArrayList;
    }

    @Override
    public long getDataSizeMB() {

        return mDatasize;
    }

    @Override
    public Date getDateTime() {
        // With no date set, each call returns the current time, so such items sort as the newest
        // and their date changes between calls.
        if(mModifiedDate == null) {
            return new Date(System.currentTimeMillis());
        } else {
            return mModifiedDate;
        }

    }

    @Override
    public ContentFormat getFormat() {
        // Turns a null format from the constructor into NONE, so getText and getPinKeyCode never
        // see null.
        if (mFormat == null)
            mFormat = ContentFormat.NONE;
        return mFormat;
    }

    @Override
    public int compareTo(UsageItemTarget another) {
        // Orders by date, oldest first, using getDateTime on both sides.
        return this.getDateTime().compareTo(another.getDateTime());
    }

    @Override
    public MagazineIssueInfo getIssueInfo() {
        return null;
    }

}

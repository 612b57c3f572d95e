/*
 * Models an audiobook as a library issue so that the reader's shared detail and download code can
 * treat it like other content. Each constructor fills the metadata from a different source: local
 * user data, a library entry, a service library item, or book info. Each one calls setAudioId
 * first, which creates the ContentItem key that download progress is reported against. Chapters
 * are either converted from stored chapter records, which also decides whether the book can open
 * offline, or paired from file and chapter info lists. A static slot marks one book as current
 * across the process, and parseToJson supplies the metadata a controller writes to disk.
 */
package melnevex.lib.v3.audio;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.DateFormatter;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.audio.AudioChapterInfo;
import melnevex.lib.ookbeeme.service.audio.AudioFileInfo;
import melnevex.lib.ookbeeme.service.audio.AudioLibraryItem;
import melnevex.lib.progress.ProgressRegistry;
import melnevex.lib.ui.listener.RetryListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.json.JSONObject;

public class ObAudioBook extends MagazineIssueInfoReaderCore implements DetailIssueItem {

    /**
     * Single process-wide slot for the book in use; setAsCurrentBook overwrites it and
     * removeCurrentBook clears it, so getCurrentBook returns null until some book is set.
     */
    private static ObAudioBook mCurrentBook;

    private List<ObAudioChapter> mChapters = new ArrayList<>();
    private int mAudioId = 0;
    private String mTitle = "";
    private String mCoverImageUrl = "";
    private String mIssueDate = "";
    private String mAddedDate = "";
    private String mAuthor = "";
    private int mDuration = 0;
    private String mNarrator = "";
    /**
     * Set only by the two Context constructors: true when at least one stored chapter record was
     * found, false when none were found or loading threw.
     */
    private boolean mCanOpenAudioBook = false;
    private boolean mIsRemove;
    /**
     * Last reported download progress as a percentage, mirrored into the progress tracker by
     * setCurrentContentSize.
     */
    private int mDownloadPercent;

    private int permissionLevel;

    public boolean isCanOpenOfflineAudioBook() {
        return mCanOpenAudioBook;
    }

    public List<ObAudioChapter> getChapters() {
        return mChapters;
    }

    /**
     * Replaces the list reference itself, so the caller's list becomes the book's chapter list.
     */
    public void setChapters(List<ObAudioChapter> mChapters) {
        this.mChapters = mChapters;
    }

    /**
     * Appends to the existing chapters instead of replacing them, pairing entries by index. The
     * info list must be at least as long as the file list or get(i) throws. A null file list
     * leaves the chapters unchanged.
     */
    public void setChapters(List<AudioFileInfo> mChaptersFile, List<AudioChapterInfo> mChaptersInfo) {
        if (mChaptersFile != null) {
            for (int i = 0; i < mChaptersFile.size(); i++) {
                mChapters.add(new ObAudioChapter(mChaptersFile.get(i), mChaptersInfo.get(i)));
            }
        }

    }

    public int getAudioId() {
        return mAudioId;
    }

    public int getPermissionLevel() {
        return permissionLevel;
    }

    /**
     * Must run before any progress call, since setCurrentContentSize and setMaxContentSize look up
     * the tracker through metaInfo. The key is the id as a decimal string with the Audio format,
     * e.g. 1234 gives "1234". The tracker max is set to 100 so current values read as percentages.
     */
    public void setAudioId(int mAudioId) {
        this.mAudioId = mAudioId;

        metaInfo = new ContentItem(mAudioId + "", ContentFormat.Audio);
        ProgressRegistry.getInstance().getTracker(metaInfo).setMax(100.0);
    }

    @Override
    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String mTitle) {
        this.mTitle = mTitle;
    }

    public String getCoverImageUrl() {
        return mCoverImageUrl;
    }

    public void setCoverImageUrl(String mCoverImageUrl) {
        this.mCoverImageUrl = mCoverImageUrl;
    }

    public String getSaleDate() {
        return mIssueDate;
    }

    public void setSaleDate(String mIssueDate) {
        this.mIssueDate = mIssueDate;
    }

    public String getAddDate() {
        return mAddedDate;
    }

    public void setPublishDate(String mDate) {
        this.mAddedDate = mDate;
    }

    public boolean isIsRemove() {
        return mIsRemove;
    }

    public void setIsRemove(boolean mIsRemove) {
        this.mIsRemove = mIsRemove;
    }

    /**
     * Progress key built in setAudioId; it is null until that method runs.
     */
    private ContentItem metaInfo;


    /**
     * Builds the book from locally stored user data, loading chapter records through the given
     * context.
     */
    public ObAudioBook(Context mContext, ObAudioUserData mAudioDataUser) {
        setAudioId(mAudioDataUser.getAudiobookId());
        this.mAuthor = mAudioDataUser.getAuthor();
        this.mNarrator = mAudioDataUser.getNarrator();
        this.mTitle = mAudioDataUser.getTitle();
        this.mCoverImageUrl = mAudioDataUser.getImageUrl();
        this.mIssueDate = mAudioDataUser.getIssueDate();
        this.mAddedDate = mAudioDataUser.getAddedDate();
        this.permissionLevel = mAudioDataUser.getPermissionLevel();
        if (mAudioDataUser.getNarrator() != null && mAudioDataUser.getNarrator().equals("")) {
            this.setNarrator(mAudioDataUser.getNarrator());
        }
        List<ObAudioChapterData> mChapterMeta = new ArrayList<>();
        try {
            mChapterMeta = mAudioDataUser.getChapters(mContext);
            // With no records the constructor returns here, leaving the chapter list empty and the
            // book marked as not openable offline.
            if (mChapterMeta.size() > 0) {
                mCanOpenAudioBook = true;
            } else {
                mCanOpenAudioBook = false;
                return;
            }
        } catch (Exception e) {
            mCanOpenAudioBook = false;
        }

        List<ObAudioChapter> mListChapter = new ArrayList<>();
        for (ObAudioChapterData md : mChapterMeta) {
            mListChapter.add(md.toObAudioChapter());
        }
        this.setChapters(mListChapter);
    }

    /**
     * Builds the book from a library entry. It looks up the stored user-data row for this
     * audiobook and the signed-in user, then loads that row's chapter records. The session chain
     * is read inside the try, so a failure there only clears the offline flag.
     */
    public ObAudioBook(Context mContext, UserLibraryInfo mUserLibraryInfo) {
        setAudioId(mUserLibraryInfo.getAudioBookID());
        this.mAuthor = mUserLibraryInfo.getAuthor();
        this.mNarrator = mUserLibraryInfo.getNarrator();
        this.mTitle = mUserLibraryInfo.getDisplayTitleReader();
        this.mCoverImageUrl = mUserLibraryInfo.getCoverUrl();
        this.mIssueDate = mUserLibraryInfo.getIssueDate();
        this.mAddedDate = mUserLibraryInfo.getPurchaseDate();
        this.permissionLevel = mUserLibraryInfo.getPermissionLevel();
        if (mUserLibraryInfo.getNarrator() != null && mUserLibraryInfo.getNarrator().equals("")) {
            this.setNarrator(mUserLibraryInfo.getNarrator());
        }


        List<ObAudioChapterData> mChapterMeta = new ArrayList<>();
        try {

            int audioBookId = mUserLibraryInfo.getAudioBookID();
            int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
            int mAudioDataUser = ObAudioUserData.findUserDataID(audioBookId, userId, mContext);
            mChapterMeta = ObAudioChapterData.findAll(mAudioDataUser, mContext);
            // The records are ordered by ObAudioUtil.quicksort before conversion, so the chapter
            // list follows that order.
            mChapterMeta = ObAudioUtil.quicksort(mChapterMeta);
            if (mChapterMeta.size() > 0) {
                mCanOpenAudioBook = true;
            } else {
                mCanOpenAudioBook = false;
                // Returning here also skips the progress restore at the end, so a book with no
                // stored chapters keeps the default percent of 0.
                return;
            }
        } catch (Exception e) {
            mCanOpenAudioBook = false;
        }

        List<ObAudioChapter> mListChapter = new ArrayList<>();
        for (ObAudioChapterData md : mChapterMeta) {
            mListChapter.add(md.toObAudioChapter());
        }
        this.setChapters(mListChapter);
        // Restores the saved percentage into both the field and the shared tracker; this is
        // reached only when chapters were loaded or loading threw.
        this.setCurrentContentSize(mUserLibraryInfo.getCurrentContentPercent());

    }

    /**
     * Sets metadata only; the chapters stay empty and the offline flag stays false.
     */
    public ObAudioBook(AudioLibraryItem mLibrary) {
        setAudioId(mLibrary.getAudioId());
        this.mAuthor = mLibrary.getAuthor();
        this.mNarrator = mLibrary.getNarrator();
        this.mTitle = mLibrary.getTitle();
        this.mCoverImageUrl = mLibrary.getCoverImageUrl();
        this.mIssueDate = mLibrary.getIssueDate();
        this.mAddedDate = mLibrary.getAddedDate();
        this.permissionLevel = mLibrary.getPermissionLevel();

    }

    /**
     * Sets the same metadata as the single-argument form, with chapters paired by index as in
     * setChapters(List, List).
     */
    public ObAudioBook(AudioLibraryItem mLibrary, List<AudioFileInfo> mChaptersFile, List<AudioChapterInfo> mChaptersInfo) {
        setAudioId(mLibrary.getAudioId());
        this.mAuthor = mLibrary.getAuthor();
        this.mNarrator = mLibrary.getNarrator();
        this.mTitle = mLibrary.getTitle();
        this.mCoverImageUrl = mLibrary.getCoverImageUrl();
        this.mIssueDate = mLibrary.getIssueDate();
        this.mAddedDate = mLibrary.getAddedDate();
        this.permissionLevel = mLibrary.getPermissionLevel();
        if (mChaptersFile != null) {
            for (int i = 0; i < mChaptersFile.size(); i++) {
                mChapters.add(new ObAudioChapter(mChaptersFile.get(i), mChaptersInfo.get(i)));
            }
        }
    }

    /**
     * The link id must be a decimal integer string, or Integer.parseInt throws
     * NumberFormatException. Narrator, dates and permission level keep their defaults.
     */
    public ObAudioBook(AudioBookInfo mInfo) {
        setAudioId(Integer.parseInt(mInfo.getLinkId()));
        this.mAuthor = mInfo.getAuthorName();
        this.mTitle = mInfo.getTitle();
        this.mCoverImageUrl = mInfo.getImageUrl();
    }


    @Override
    public String getAuthor() {
        return mAuthor;
    }

    public void setAuthor(String mAuthor) {
        this.mAuthor = mAuthor;
    }

    public int getDuration() {
        return mDuration;
    }

    public void setDuration(int mDuration) {
        this.mDuration = mDuration;
    }

    public String getNarrator() {
        return mNarrator;
    }

    public void setNarrator(String mNarrator) {
        this.mNarrator = mNarrator;
    }

    public static ObAudioBook getCurrentBook() {
        return mCurrentBook;
    }

    public static void removeCurrentBook() {
        mCurrentBook = null;
    }

    public void setAsCurrentBook() {
        mCurrentBook = this;
    }

    @Override
    public int getKind() {
        return 0;
    }


    @Override
    public void setIsDownloadedContent(boolean isDownloadedContent) {

    }

    @Override
    public void setIsFromActionPoint(boolean isFromActionPoint) {

    }

    @Override
    public String getMagazineCode() {
        return "";
    }

    @Override
    public boolean isFromActionPoint() {
        return false;
    }

    @Override
    public boolean isDownloadedContent() {
        return false;
    }

    @Override
    public boolean isIxvavelFormat() {
        return false;
    }

    @Override
    public boolean isEpubFormat() {
        return false;
    }

    @Override
    public boolean isPDFFormat() {
        return false;
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public boolean isInvert() {
        return false;
    }

    @Override
    public boolean isViewFromDetailPage() {
        return false;
    }

    @Override
    public boolean isSample() {
        return false;
    }

    @Override
    public void setProgressDownloadCoverListener(RetryListener listener) {

    }

    @Override
    public void removeProgressDownloadCoverListener(RetryListener listener) {

    }

    @Override
    public void clearProgressDownloadListener() {

    }

    @Override
    public int getMaxCoverSize() {
        return 0;
    }

    @Override
    public void setMaxCoverSize(int size) {

    }

    @Override
    public int getCurrentCoverSize() {
        return 0;
    }

    @Override
    public void setCurrentCoverSize(int size) {

    }

    /**
     * Reports the cover as already downloaded, so cover progress is never tracked; the cover
     * setters and listener hooks around it do nothing.
     */
    @Override
    public boolean isDownloadedCover() {
        return true;
    }

    @Override
    public void setIsDownloadedCover(boolean isDownloadedCover) {

    }

    @Override
    public int getCurrentCoverPercent() {
        return 0;
    }

    /**
     * Stores the value as a percent and pushes it to the tracker keyed by metaInfo, so anything
     * watching that ContentItem sees the same progress.
     */
    @Override
    public void setCurrentContentSize(int current) {
        this.mDownloadPercent = current;
        ProgressRegistry.getInstance().getTracker(metaInfo).setCurrent(current);
    }

    @Override
    public int getCurrentContentPercent() {
        return this.mDownloadPercent;
    }

    /**
     * Sets the tracker max to 100 whatever max is passed, keeping the percent scale set up in
     * setAudioId.
     */
    @Override
    public void setMaxContentSize(int max) {
        ProgressRegistry.getInstance().getTracker(metaInfo).setMax(100.0);
    }

    /**
     * A null date gives null; otherwise parsing is left to DateFormatter.parseDate.
     */
    @Override
    public Date getIssuePublishDate() {
        if (this.mIssueDate == null) {
            return null;
        }
        return DateFormatter.parseDate(mIssueDate);
    }


    @Override
    public String getName() {
        return this.getTitle();
    }


    @Override
    public String getMagazineName() {
        return this.getTitle();
    }

    /**
     * Returns the same decimal id string used for the progress key, e.g. id 1234 gives "1234". The
     * controller uses it to name the meta directory.
     */
    @Override
    public String getIssueCode() {
        return this.getAudioId() + "";
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        if (this.mAddedDate == null) {
            return null;
        }
        return DateFormatter.parseDate(mAddedDate);
    }

    @Override
    public int getMagazineIssueType() {
        return ContentType.AUDIO.getIntValue();
    }

    @Override
    public String getDisplayTitleReader() {
        return "";
    }

    @Override
    public String getCoverUrl() {
        return this.getCoverImageUrl();
    }

    @Override
    public ContentType getContentType() {
        return ContentType.AUDIO;
    }


    /**
     * Serializes the metadata fields only, not chapters or progress. On a JSON error the stack
     * trace is printed and the object built so far is returned.
     */
    @Override
    public JSONObject parseToJson() {
        JSONObject mJb = new JSONObject();
        try {
            mJb.put("AudioID", mAudioId);
            mJb.put("Title", mTitle);
            mJb.put("CoverImageUrl", mCoverImageUrl);
            mJb.put("IssueDate", mIssueDate);
            mJb.put("AddedDate", mAddedDate);
            mJb.put("Author", mAuthor);
            mJb.put("Duration", mDuration);
            mJb.put("Narrator", mNarrator);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return mJb;
    }

    @Override
    public ContentFormat getActiveFormat() {
        return ContentFormat.Audio;
    }
}

/*
 * Models one library item (magazine, book, newspaper, audio or Disney book) as a record that
 * Jackson fills from server JSON and ORMLite stores in a table keyed by code. It feeds reader and
 * list screens through the IssueItem and DetailIssueItem interfaces. The kind number drives most
 * derived values: content type, issue code, name, display title and magazine code. Supported
 * formats come from the parsed contentFormats while it is filled and from three persisted flags
 * afterwards, so setupFormat copies them across. Dates arrive as text and are parsed lazily into
 * cached Date fields, and the record converts itself into JSON, UserLibraryInfo, CatalogItem,
 * MagazineIssueInfo and storage-usage rows.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.content.Context;

import com.fasterxml.jackson.annotation.JsonProperty;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.DateFormatter;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.catalogapi.CatalogItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.data.adapter.usagestorage.MeUsageItem;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

import org.codehaus.jackson.map.util.StdDateFormat;
import org.json.JSONObject;

@DatabaseTable(tableName = "LibraryIssueInfo")
public class LibraryIssueInfo extends MagazineIssueInfoReaderCore implements Serializable, IssueItem, DetailIssueItem {
    /**
     * Key names shared by the JSON constructor and parseToJSONObject, so both read and write the
     * same names; KEY_KIND and KEY_PERMISSIONLEVEL are public so other classes can use them.
     */
    public static final java.lang.String KEY_KIND                               = "kind";
    private static final     java.lang.String KEY_CODE                           = "code";
    private static final     java.lang.String KEY_CONTENTFORMAT                  = "contentFormats";
    private static final     java.lang.String KEY_TITLE                          = "title";
    private static final     java.lang.String KEY_SMALLTITLE                     = "smallTitle";
    private static final     java.lang.String KEY_MAGAZINECODE                   = "magazineCode";
    private static final     java.lang.String KEY_MAGAZINENAME                   = "magazineName";
    public static final      java.lang.String KEY_PERMISSIONLEVEL                = "permissionLevel";
    /**
     * The hand-written JSON path reads and writes the cover under "coverImageUri", while Jackson
     * binds the same field from "coverImageUrl".
     */
    private static final     java.lang.String KEY_COVERIMAGEURI                  = "coverImageUri";
    private static final     java.lang.String KEY_MATURE_CONTENT                 = "isMatureContent";
    private static final     java.lang.String KEY_IS_RTL                         = "isRtl";
    private static final     java.lang.String KEY_AUTHOR                         = "author";
    private static final     java.lang.String KEY_IS_DISNEY                      = "isDisney";



    /**
     * Initial value of downloadQueueTimeStamp on every new instance.
     */
    public static final  String                  dummyTimeStamp              = "2010-03-01T00:00:00Z";
    private static final long                    serialVersionUID            = -8856180788456454175L;

    /**
     * These three flags have no database column, so they exist only in memory and are false again
     * after a record is loaded from the table.
     */
    private boolean isFromActionPoint;
    private boolean isViewFromDetailPage;
    private boolean    mIsSample;

    /**
     * Primary key of the table, so each stored item needs a distinct code.
     */
    @JsonProperty(KEY_CODE)
    @DatabaseField(id = true)
    private String code;
    @JsonProperty(KEY_TITLE)
    @DatabaseField
    private String title;

    @JsonProperty(KEY_SMALLTITLE)
    @DatabaseField
    private String smallTitle;
    /**
     * Content kind number: 0 magazine, 1 book, 2 newspaper, 3 audio, as getContentType maps it;
     * other values fall back to magazine.
     */
    @JsonProperty(KEY_KIND)
    @DatabaseField
    private int    kind;
    @JsonProperty(KEY_MAGAZINECODE)
    @DatabaseField
    private String magazineCode;
    @JsonProperty(KEY_MAGAZINENAME)
    @DatabaseField
    private String magazineName;
    @JsonProperty(KEY_PERMISSIONLEVEL)
    @DatabaseField
    private int    permissionLevel;
    @JsonProperty("coverImageUrl")
    @DatabaseField
    private String coverImageUrl;
    @JsonProperty(KEY_MATURE_CONTENT)
    @DatabaseField
    private boolean isMatureContent;
    @JsonProperty(KEY_IS_RTL)
    @DatabaseField
    private boolean isRtl;
    @JsonProperty(KEY_AUTHOR)
    @DatabaseField
    private String  author;



    @DatabaseField
    private String  downloadQueueTimeStamp         = dummyTimeStamp; // 2010-03-01T00:00:00Z
    @DatabaseField
    private int     downloadQueueProgress          = 0;
    /**
     * Stored as the int value of a DownloadQueueStatus; getDownloadQueueStatus turns it back into
     * the enum.
     */
    @DatabaseField
    private int     downloadQueueStatus            = DownloadQueueStatus.None.getValue();
    @DatabaseField
    private String narrator = "";


    /**
     * Not a database column, so after loading from the database it is a fresh empty
     * ContentFormats; the persisted supportPdf, supportEpub and supportIxvavel flags keep the
     * format info across that.
     */
    @JsonProperty(KEY_CONTENTFORMAT)
    private ContentFormats contentFormats = new ContentFormats();

    /**
     * Jackson can set each support flag directly from its supports* key, besides setupFormat and
     * the setters.
     */
    @JsonProperty("supportsPdf")
    @DatabaseField
    private boolean supportPdf = false;

    @JsonProperty("supportsEpub")
    @DatabaseField
    private boolean supportEpub = false;

    @JsonProperty("supportsIxvavel")
    @DatabaseField
    private boolean supportIxvavel = false;

    @JsonProperty("isDisney")
    @DatabaseField
    private boolean isDisney = false;

    @DatabaseField
    private boolean isShowInLibrary = true;


    @Override
    public boolean isDisney() {
        return isDisney;
    }

    /**
     * Stored as a ContentFormat code and starts as NONE; getActiveFormat maps it back through
     * ContentFormat.fromCode.
     */
    @DatabaseField
    private int activeFormat = ContentFormat.NONE.getCode();

    public void setIsDisney(boolean disney) {
        isDisney = disney;
    }

    /**
     * Reads right-to-left from shared preferences under the issue code, not from the isRtl field
     * bound from JSON; isInvert returns the same value.
     */
    public boolean isRtl() {
        return SharedPreferenceUtils.getRTL(null, getIssueCode());
    }

    public LibraryIssueInfo() {
    }

    /**
     * Fills only the twelve keyed fields; opt* calls give "" for a missing string, 0 for a missing
     * int and false for a missing boolean, and every other field keeps its initializer.
     */
    public LibraryIssueInfo(JSONObject jsonObject) {
        try {
            code = jsonObject.optString(KEY_CODE);
            title = jsonObject.optString(KEY_TITLE);
            smallTitle = jsonObject.optString(KEY_SMALLTITLE);
            kind = jsonObject.optInt(KEY_KIND);
            magazineCode = jsonObject.optString(KEY_MAGAZINECODE);
            magazineName = jsonObject.optString(KEY_MAGAZINENAME);
            permissionLevel = jsonObject.optInt(KEY_PERMISSIONLEVEL);
            coverImageUrl = jsonObject.optString(KEY_COVERIMAGEURI);
            isMatureContent = jsonObject.optBoolean(KEY_MATURE_CONTENT);
            isRtl = jsonObject.optBoolean(KEY_IS_RTL);
            author = jsonObject.optString(KEY_AUTHOR);
            isDisney =  jsonObject.optBoolean(KEY_IS_DISNEY);
        } catch (Exception e) {
        }

    }

    /**
     * Writes the same twelve keys the JSON constructor reads, so a round trip through both keeps
     * those fields; formats, dates, audio id and download state are left out.
     */
    public JSONObject parseToJSONObject() {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put(KEY_CODE, code);
            jsonObject.put(KEY_TITLE, title);
            jsonObject.put(KEY_SMALLTITLE, smallTitle);
            jsonObject.put(KEY_KIND, kind);
            jsonObject.put(KEY_MAGAZINECODE, magazineCode);
            jsonObject.put(KEY_MAGAZINENAME, magazineName);
            jsonObject.put(KEY_PERMISSIONLEVEL, permissionLevel);
            jsonObject.put(KEY_COVERIMAGEURI, coverImageUrl);
            jsonObject.put(KEY_MATURE_CONTENT, isMatureContent);
            jsonObject.put(KEY_IS_RTL, isRtl);
            jsonObject.put(KEY_AUTHOR, author);
            jsonObject.put(KEY_IS_DISNEY, isDisney());
        } catch (Exception e) {
        }

        return jsonObject;
    }

    @Override
    public String getAuthor() {
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public boolean isMatureContent() {
        return isMatureContent;
    }

    public void setMatureContent(boolean matureContent) {
        isMatureContent = matureContent;
    }

    public boolean isShowInLibrary() {
        return isShowInLibrary;
    }

    public void setIsShowInLibrary(boolean showInLibrary) {
        this.isShowInLibrary = showInLibrary;
    }

    @Override
    public int getKind() {
        return kind;
    }

    public void setKind(int kind) {
        this.kind= kind;
    }

    public void setTitle(String title) {
        this.title= title;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code= code ;
    }


    @Override
    public String getTitle() {
        return title;
    }

    public int getAudioId() {
        return audioId;
    }

    @Override
    public int getMagazineIssueType() {
        // Same value as getKind, so every kind-based branch in this class tests one number.
        return kind;
    }

    @Override
    public boolean isSample() {
        return mIsSample;
    }

    @Override
    public String getCoverUrl() {
        return coverImageUrl;
    }

    @Override
    public boolean isEpubFormat() {
        // A stored true flag wins; otherwise the answer comes from contentFormats, which only
        // knows the formats while it still holds the parsed JSON.
        if(supportEpub) return supportEpub;
        return contentFormats.isSupportEpub();
    }

    @Override
    public boolean isPDFFormat() {
        if(supportPdf) return supportPdf;
        return contentFormats.isSupportPDF();
    }

    @Override
    public boolean isIxvavelFormat() {
        if(supportIxvavel) return supportIxvavel;
        return contentFormats.isSupportIxvavel();
    }

    @Override
    public boolean isInvert() {
        return SharedPreferenceUtils.getRTL(null, getIssueCode());
    }

    @Override
    public JSONObject parseToJson() {
        return parseToJSONObject();
    }

    @Override
    public Date getIssuePublishDate() {
        // Parses the raw text through DateFormatter on every call, unlike getIssueDate, which
        // parses once and caches.
        return DateFormatter.parseDate(_txtIssueDate);
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        return DateFormatter.parseDate(_txtAddDate);
    }

    public void setIsSample(boolean sample) {
        mIsSample= sample;
    }

    public void setCoverImageURL(String coverImageURL) {
        // Null becomes "", so getCoverUrl does not return null after this setter has run.
        this.coverImageUrl = coverImageURL == null ? "" : coverImageURL;
    }



    public String smallTitle() {
        return smallTitle;
    }

    public void setSmallTitle(String smallTitle) {
        this.smallTitle= smallTitle;
    }



    public String getCoverImageUrl() {
        return coverImageUrl;
    }




    @Override
    public String getMagazineCode() {
        // For books (kind 1) the author is returned in place of the magazine code.
        if(getMagazineIssueType() == 1){
            return author;
        }
        return magazineCode;
    }

    @Override
    public String getDisplayTitleReader() {
        // Books show the title alone; other kinds join title and small title, e.g. "Weekly" and
        // "No. 12" give "Weekly | No. 12".
        if(getKind() == 1){
            return  title;
        }
        else{
            return  title + " | " + smallTitle;
        }
    }

    public void setMagazineCode(String magazineCode) {
        this.magazineCode= magazineCode;
    }

    @Override
    public String getName() {
        // Books are named by title, all other kinds by small title.
        if(getKind() == 1){
            return title;
        }else {
            return smallTitle;
        }
    }

    @Override
    public String getMagazineName() {
        return magazineName;
    }

    @Override
    public String getIssueCode() {
        // Audio items are identified by audioId rather than code, e.g. audioId 42 gives "42"; for
        // other kinds a null code gives "".
        if(ContentType.AUDIO.getIntValue() == kind){
            return "" + audioId;
        }
        if (code == null) {
            return "";
        } else {
            return code;
        }
    }

    public void setMagazineName(String magazineName) {
        this.magazineName= magazineName;
    }

    // ------------------------------------------------------------------------------
    @DatabaseField
    private Date   _dateIssueDate;
    /**
     * Each date is held twice, as server text and as a parsed Date; both are columns, so a Date
     * already stored is returned without parsing again.
     */
    @JsonProperty("issueDate")
    @DatabaseField
    private String _txtIssueDate;
    @DatabaseField
    private Date   _dateAddDate;
    @JsonProperty("addedDate")
    @DatabaseField
    private String _txtAddDate;
    @DatabaseField
    private Date   _dateLastOpen;
    @JsonProperty("lastOpen")
    @DatabaseField
    private String _txtLastOpen;
    @JsonProperty("audioId")
    @DatabaseField
    private int audioId;

    public String getIssueDateText() {
        return _txtIssueDate;
    }

    public String getAddDateText() {
        return _txtAddDate;
    }

    /**
     * Re-parses the text on every call when it is set, overwriting any Date given to setLastOpen;
     * on a parse error the previous Date is returned.
     */
    public Date getLastOpen() {
        if (null != _txtLastOpen) {
            try {
                _dateLastOpen = _format.parse(_txtLastOpen);
            } catch (ParseException e) {
                e.printStackTrace();
            }

        }
        return _dateLastOpen;
    }

    public void setLastOpen(Date d) {
        _dateLastOpen = d;
    }

    public void setTextLastOpen(String d) {
        _txtLastOpen = d;
    }

    public String getTextLastOpen() {
        return _txtLastOpen;
    }

    public Date getIssueDate() {

        // Parses once and caches; a Date loaded from the table or set earlier is returned as is.
        if (null == _dateIssueDate) {
                //ISO 8601 format.
                if (_txtIssueDate != null) {
                    try {
                        _dateIssueDate = isoFormat.parse(_txtIssueDate);
                    } catch (Exception e) {
                        e.printStackTrace();
                        // A failed parse, like missing text below, falls back to the current time
                        // and caches it, so the date then stays at the time of first access.
                        _dateIssueDate = new Date();
                    }
                } else {
                    _dateIssueDate = new Date();
                }
            }
        return _dateIssueDate;
    }

    public String getIssueDateWithoutParseISO() {
        return _txtIssueDate;
    }

    public Date getAddDate() {

        // Same lazy parse-and-cache rule as getIssueDate, with the current time as fallback.
        if (null == _dateAddDate) {
            if(_txtAddDate != null)
            {
                try {
                    _dateAddDate = isoFormat.parse(_txtAddDate);
                } catch (ParseException e) {
                    e.printStackTrace();
                    _dateAddDate = new Date();
                }
            }else{
                _dateAddDate = new Date();
            }
        }
        return _dateAddDate;
    }


    public int getPermisionLevel() {
        return permissionLevel ;
    }
    public void setPermissionLevel(int permissionLevel) {
        this.permissionLevel= permissionLevel;
    }

    // --------------------------------------------------------------------------------


    private final SimpleDateFormat _format    = new SimpleDateFormat("dd/MM/yyyy hh:mm:ss");
    /**
     * isoFormat parses ISO 8601 text such as dummyTimeStamp for issue and added dates; _format
     * parses the last-open text in day/month/year form.
     */
    private final StdDateFormat              isoFormat = new StdDateFormat();

    private MagazineIssueInfo _magazineIssueInfo;
    /**
     * Built once from the current fields and then reused, so later changes to code, names or cover
     * are not reflected in the returned object.
     */
    public MagazineIssueInfo getMagazineIssueInfo() {
        if (_magazineIssueInfo == null) {
            _magazineIssueInfo = new MagazineIssueInfo(code);
            _magazineIssueInfo.setMagazineName(magazineName);
            _magazineIssueInfo.setHeadCode(magazineCode);
            _magazineIssueInfo.setIssueName(smallTitle);
            _magazineIssueInfo.setCoverUrl(coverImageUrl);
        }

        return _magazineIssueInfo;
    }

    public DownloadQueueStatus getDownloadQueueStatus() {

        // Any stored value other than the Queue or Pause value, including the initial None, maps
        // to None.
        if (downloadQueueStatus == DownloadQueueStatus.Queue.getValue()) {
            return DownloadQueueStatus.Queue;
        } else if (downloadQueueStatus == DownloadQueueStatus.Pause.getValue()) {
            return DownloadQueueStatus.Pause;
        }
        return DownloadQueueStatus.None;

    }

    public void setDownloadQueueStatus(DownloadQueueStatus status) {
        downloadQueueStatus = status.getValue();
    }

    public int getDownloadQueueProgress() {
        return downloadQueueProgress;
    }

    public void setDownloadQueueProgress(int downloadQueueProgress) {
        this.downloadQueueProgress = downloadQueueProgress;
    }

    public String getDownloadQueueTimeStamp() {
        return downloadQueueTimeStamp;
    }

    public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
        this.downloadQueueTimeStamp = downloadQueueTimeStamp;
    }


    /**
     * Turns the record into its audio form: code becomes the audio id text and kind becomes audio,
     * so getIssueCode and getCode then agree.
     */
    public void toFormatAudioBook(){
        try {
            setCode("" + audioId);
            setKind(ContentType.AUDIO.getIntValue());
        }
        catch (java.lang.Exception exception){
            exception.printStackTrace();
        }
    }


    /**
     * Builds a library entry for audio use: item type is always "Audio" and the issue date is
     * passed as raw text, not parsed.
     */
    public UserLibraryInfo toUserLibraryInfo(){
        UserLibraryInfo userLibraryInfo = new UserLibraryInfo();
        userLibraryInfo.setIssueCode(getCode());
        userLibraryInfo.setAuthor(getAuthor());
        userLibraryInfo.setNarrator(getNarrator());
        userLibraryInfo.setDisplayTitleReader(getTitle());
        userLibraryInfo.setCoverUrl(getCoverUrl());
        userLibraryInfo.setIssueDate(getIssueDateWithoutParseISO());
        userLibraryInfo.setItemType("Audio");
        userLibraryInfo.setCurrentContentSize( getCurrentContentPercent() );
        userLibraryInfo.setPermissionLevel(permissionLevel);
        return userLibraryInfo;
    }

    public  CatalogItem toMagazineInfo(){
        // Local code shadows the field; a code that is null or not a number leaves the audio id at
        // 0.
        int code = 0;
        try {
            code = Integer.parseInt(getCode());
        }
        catch (Exception ex){

        }

        CatalogItem magazineInfo = new CatalogItem();
        magazineInfo.setAudioIdValue(code);
        magazineInfo.setTitle(getTitle());
        magazineInfo.setSubtitleAlt(getAuthor());
        magazineInfo.setImageUrl(getCoverUrl());
        magazineInfo.setNarrator(getNarrator());
        return magazineInfo;
    }


    @Override
    public ContentFormat getActiveFormat() {
        return ContentFormat.fromCode(activeFormat);
    }

    public void setActiveFormat(ContentFormat format) {
        activeFormat = format.getCode();
    }

    @Override
    public boolean isFromActionPoint() {
        return isFromActionPoint;
    }

    @Override
    public void setIsFromActionPoint(boolean isFree) {
        this.isFromActionPoint = isFree;
    }



    @Override
    public boolean isViewFromDetailPage() {
        return isViewFromDetailPage;
    }

    public void setIsViewFromDetailPage(boolean isViewFromDetailPage) {
        this.isViewFromDetailPage = isViewFromDetailPage;
    }

    @Override
    public ContentType getContentType() {

        // The Disney flag is checked first, so a Disney item is DISNEYBOOK whatever its kind; an
        // unknown kind such as 7 is MAGAZINE.
        if (isDisney()) return ContentType.DISNEYBOOK;

        if (kind == 0) return ContentType.MAGAZINE;
        else if (kind == 1) return ContentType.BOOK;
        else if (kind == 2) return ContentType.NEWSPAPER;
        else if (kind == 3) return ContentType.AUDIO;
        else return ContentType.MAGAZINE;
    }

    /**
     * Copies the parsed formats into the persisted flags; run it while contentFormats still holds
     * the JSON, since after a table load it would overwrite the flags with whatever a fresh
     * ContentFormats reports.
     */
    public void setupFormat(){
        supportPdf = contentFormats.isSupportPDF();
        supportEpub = contentFormats.isSupportEpub();
        supportIxvavel = contentFormats.isSupportIxvavel();
    }

    public void setSupportPdf(boolean supportPdf) {
        this.supportPdf = supportPdf;
    }

    public void setSupportEpub(boolean supportEpub) {
        this.supportEpub = supportEpub;
    }

    public void setSupportIxvavel(boolean supportIxvavel) {
        this.supportIxvavel = supportIxvavel;
    }

    public String getNarrator() {
        return narrator;
    }

    public void setNarrator(String narrator) {
        this.narrator = narrator;
    }

    public void setAudioId(int audioId) {
        this.audioId = audioId;
    }

    /**
     * Builds one usage row for each supported format (EPUB, IXVAVEL, PDF, then audio for audio
     * items) whose directory has data, adding each size into totalSize[0], which the caller
     * provides with at least one element.
     */
    public List<MeUsageItem> toUsageStorageItem(android.content.Context context, long[] totalSize){

        List<MeUsageItem>  meUsageItemList = new ArrayList<>();
        if(supportEpub){
            MeUsageItem item = new MeUsageItem(this, ContentFormat.Epub);
            java.io.File file = LibraryFiles.getEpubDirectory(getIssueCode());
            // A directory that is missing or empty yields no row in the returned list.
            if (file.exists() && file.listFiles().length > 0) {
                if(BaseLibraryUtils.getInstance().folderSize(file) > 0) {
                    long dataSize = BaseLibraryUtils.getInstance().folderSize(file);
                    totalSize[0] += dataSize;
                    java.util.Date date = new java.util.Date(file.lastModified());
                    // Integer division truncates to whole megabytes, e.g. 5,500,000 bytes gives
                    // 5,371 KB and then 5 MB; the text size uses Android's formatter instead.
                    item.setDatasizeMB((dataSize / 1024 / 1024));
                    item.setTxtSize(android.text.format.Formatter.formatFileSize(context, dataSize));
                    item.setModifiedDate(date);
                    meUsageItemList.add(item);
                }
                else
                {
                    item.setTxtSize("-");
                }


            } else {
                item.setTxtSize("-");
            }
        }
        if(supportIxvavel){
            MeUsageItem item = new MeUsageItem(this, ContentFormat.IXVAVEL);
            java.io.File file = LibraryFiles.getIxvavelDirectory(getIssueCode());
            if (file.exists() && file.listFiles().length > 0) {
                if(BaseLibraryUtils.getInstance().folderSize(file) > 0) {
                    long dataSize = BaseLibraryUtils.getInstance().folderSize(file);
                    totalSize[0] += dataSize;
                    java.util.Date date = new java.util.Date(file.lastModified());
                    item.setDatasizeMB((dataSize / 1024 / 1024));
                    item.setTxtSize(android.text.format.Formatter.formatFileSize(context, dataSize));
                    item.setModifiedDate(date);
                    meUsageItemList.add(item);
                }
                else
                {
                    item.setTxtSize("-");
                }


            } else {
                item.setTxtSize("-");
            }
        }

        if(supportPdf){
            MeUsageItem item = new MeUsageItem(this, ContentFormat.PDF);
            java.io.File file = LibraryFiles.getPdfDirectory(getIssueCode());
            if (file.exists() && file.listFiles().length > 0) {
                if(BaseLibraryUtils.getInstance().folderSize(file) > 0) {
                    long dataSize = BaseLibraryUtils.getInstance().folderSize(file);
                    totalSize[0] += dataSize;
                    java.util.Date date = new java.util.Date(file.lastModified());
                    item.setDatasizeMB((dataSize / 1024 / 1024));
                    item.setTxtSize(android.text.format.Formatter.formatFileSize(context, dataSize));
                    item.setModifiedDate(date);
                    meUsageItemList.add(item);

                }
                else
                {
                    item.setTxtSize("-");
                }


            } else {
                item.setTxtSize("-");
            }
        }


        // Audio is chosen by content type rather than a support flag, so a Disney item never gets
        // an audio row.
        if(getContentType() == ContentType.AUDIO){
            MeUsageItem item = new MeUsageItem(this, ContentFormat.Audio);
            java.io.File file = LibraryFiles.getAudioDirectory(getIssueCode());
            if (file.exists() && file.listFiles().length > 0) {
                if(BaseLibraryUtils.getInstance().folderSize(file) > 0) {
                    long dataSize = BaseLibraryUtils.getInstance().folderSize(file);
                    totalSize[0] += dataSize;
                    java.util.Date date = new java.util.Date(file.lastModified());
                    item.setDatasizeMB((dataSize / 1024 / 1024));
                    item.setTxtSize(android.text.format.Formatter.formatFileSize(context, dataSize));
                    item.setModifiedDate(date);
                    meUsageItemList.add(item);

                }
                else
                {
                    item.setTxtSize("-");
                }
            } else {
                item.setTxtSize("-");
            }

        }




        return meUsageItemList;
    }

    /**
     * Convenience form for callers that do not need the running total; the size is summed into a
     * throwaway one-element array.
     */
    public List<MeUsageItem> toUsageStorageItem(Context context){
        long[] totalSize ={0};
       return toUsageStorageItem(context, totalSize);
    }
}

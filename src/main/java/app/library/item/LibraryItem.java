/*
 * Models one library entry from the server and presents it to the reader, issue-list and
 * audio-player code. The itemType string decides the content type, the kind code, the reader title
 * and the code checks, while defaultFormat decides the active format. Some getters turn a missing
 * value into "" and store it, so the field changes on first read. toAudioBook and toContentItem
 * copy selected fields into player and catalog objects.
 */
package app.library.item;

import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.fasterxml.jackson.annotation.JsonAutoDetect;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.Date;

import melnevex.lib.DateFormatter;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.audio.AudioLibraryItem;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

import org.json.JSONObject;

/**
 * One library entry, deserialized from JSON. It adapts the server fields to the reader, issue and
 * audio-player interfaces.
 * Jackson binds its annotated fields only: pairs of getters (getId/getItemId, getCode/getIssueCode) stand for one key.
 */
@JsonAutoDetect(getterVisibility = JsonAutoDetect.Visibility.NONE, isGetterVisibility = JsonAutoDetect.Visibility.NONE)
public class LibraryItem extends MagazineIssueInfoReaderCore implements Serializable, IssueItem, DetailIssueItem {

    /**
     * isBook, isMagazine, isNewspaper, isAudio and resolveKind compare these constants ignoring
     * case. hasPrimaryCode compares magazine and newspaper with exact case.
     */
    public static final String TYPE_BOOK = "Book";
    public static final String TYPE_MAGAZINE = "Magazine";
    public static final String TYPE_NEWSPAPER = "Newspaper";
    public static final String TYPE_WRITER_BOOK = "WriterBook";
    public static final String TYPE_AUDIO = "Audio";

    @JsonProperty("bookSeriesCode")
    private String bookSeriesCode;
    @JsonProperty("bookSeriesOrder")
    private int bookSeriesOrder;
    @JsonProperty("author")
    private String author;
    @JsonProperty("readDirection")
    private int readDirection;
    @JsonProperty("isMatureContent")
    private boolean matureContent;
    @JsonProperty("loanDate")
    private String loanDate;
    @JsonProperty("dueDate")
    private String dueDate;
    private boolean sample;


    @JsonProperty("itemCode")
    private String itemCode;
    @JsonProperty("duration")
    private int duration;
    @JsonProperty("narrator")
    private String narrator;

    public String getCode(){
        return issueCode;
    }

    public void setCode(String issueCode){
        this.issueCode = issueCode;
    }
    @JsonProperty("code")
    private String issueCode;


    @JsonProperty("name")
    private String name;

    /**
     * A null name is replaced by "" and kept, so later reads and the field itself see "" as well.
     */
    @Override
    public String getName(){
        if( null == name ){
            name = "";
        }
        return name;
    }
    @JsonProperty("isReadNow")
    private boolean readNow;

    public boolean isReadNow(){
        return readNow;
    }
    @Override
    public boolean isSample(){return sample;}

    public void setSample(boolean sample) {
        this.sample = sample;
    }

    @Override
    public String getCoverUrl() {
        return coverUrl;
    }

    public void setCoverUrl(String coverUrl) {
        this.coverUrl = coverUrl;
    }

    @JsonProperty("coverUrl")
    private String coverUrl;

    @JsonProperty("contentRevision")
    private int contentRevision;
    public int getContentRevision(){
        return contentRevision;
    }

    @JsonProperty("isRemove")
    private boolean removed;

    public boolean isRemoved(){
        return removed;
    }

    @JsonProperty("itemType")
    private String itemType;


    public String getItemType() {
        return itemType;
    }

    public void setItemType(String itemType) {
        this.itemType = itemType;
    }

    @JsonProperty("hash")
    private String hash;

    public String getHash(){
        return hash;
    }

    @JsonProperty("headCode")
    private String headCode;

    public String getHeadCode(){
        return headCode;
    }

    @JsonProperty("issueDate")
    private String issueDate;

    public String getIssueDate(){
        return issueDate;
    }
    public void setIssueDate(String issueDate){
        this.issueDate = issueDate;
    }

    @JsonProperty("defaultFormat")
    private String defaultFormat;

    public String getDefaultFormat(){
        return defaultFormat;
    }

    @JsonProperty("purchaseDate")
    private String purchaseDate;

    public String getPurchaseDate(){
        return purchaseDate;
    }


    @JsonProperty("id")
    private int itemId;

    public int getItemId(){
        return itemId;
    }

    @JsonProperty("displayName")
    private String displayName;

    public String getDisplayName(){
        return displayName;
    }

    public void setDisplayName(String displayName){
        this.displayName = displayName;
    }

    public String getBookSeriesName() {
        return bookSeriesName;
    }

    public String getBookSeriesCode() {
        return bookSeriesCode;
    }

    public int getBookSeriesOrder() {
        return bookSeriesOrder;
    }

    /**
     * Replaces a null author with "" and stores it, so both conversion methods always pass a
     * non-null author.
     */
    @Override
    public String getAuthor() {
        if( null == author ){
            author = "";
        }
        return author;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public int getReadDirection() {
        return readDirection;
    }

    public boolean isMatureContent() {
        return matureContent;
    }

    public String getLoanDate() {
        return loanDate;
    }

    /**
     * Like getAuthor, this stores "" in place of a null due date.
     */
    public String getDueDate() {
        if( null == dueDate ){
            dueDate = "";
        }
        return dueDate;
    }

    @JsonProperty("bookSeriesName")
    private String bookSeriesName;


    /**
     * Jackson needs this no-argument constructor to create the object before it fills the
     * annotated fields.
     */
    public LibraryItem() {
    }

    public String getItemCode() {
        return itemCode;
    }

    public void setItemCode(String itemCode) {
        this.itemCode = itemCode;
    }

    public int getDuration() {
        return duration;
    }

    public String getNarrator() {
        return narrator;
    }

    /**
     * Each is* check calls equalsIgnoreCase on getItemType(), so itemType must be non-null;
     * otherwise the call throws NullPointerException.
     */
    public boolean isBook(){
        return getItemType().equalsIgnoreCase(TYPE_BOOK);
    }

    public boolean isMagazine(){
        return getItemType().equalsIgnoreCase(TYPE_MAGAZINE);
    }
    public boolean isNewspaper(){
        return getItemType().equalsIgnoreCase(TYPE_NEWSPAPER);
    }
    public boolean isAudio(){return getItemType().equalsIgnoreCase(TYPE_AUDIO);}

    /**
     * defaultFormat is checked before item type, in the order PDF, Epub, then IXVAVEL. For
     * example, an "Audio" item whose defaultFormat is "pdf" returns PDF, and Audio is returned
     * only when no format matches.
     */
    @Override
    public ContentFormat getActiveFormat() {
        if(isPDFFormat()){
            return ContentFormat.PDF;
        }
        else if(isEpubFormat()){
            return ContentFormat.Epub;
        }
        else if(isIxvavelFormat()){
            return ContentFormat.IXVAVEL;
        }
        else if(isAudio()){
            return ContentFormat.Audio;
        }
        return ContentFormat.NONE;
    }

    /**
     * Any type not listed falls back to MAGAZINE. For example, "WriterBook" returns MAGAZINE
     * because TYPE_WRITER_BOOK is never tested here.
     */
    @Override
    public ContentType getContentType() {
        if (isMagazine())
            return ContentType.MAGAZINE;
        if (isBook())
            return ContentType.BOOK;
        if (isNewspaper())
            return ContentType.NEWSPAPER;
        if (isAudio())
            return ContentType.AUDIO;
        return ContentType.MAGAZINE;
    }

    /**
     * TextUtils.isEmpty covers both null and "". The match ignores case, so "EPUB" counts as Epub;
     * the PDF and IXVAVEL checks below follow the same pattern.
     */
    @Override
    public boolean isEpubFormat() {
        return (!TextUtils.isEmpty(getDefaultFormat()) &&
                getDefaultFormat().equalsIgnoreCase("epub")) ? true : false;
    }

    @Override
    public boolean isPDFFormat() {
        return (!TextUtils.isEmpty(getDefaultFormat()) &&
                getDefaultFormat().equalsIgnoreCase("pdf")) ? true : false;
    }

    @Override
    public boolean isIxvavelFormat() {
        return (!TextUtils.isEmpty(getDefaultFormat()) &&
                getDefaultFormat().equalsIgnoreCase("ixvavel")) ? true : false;
    }

    /**
     * Only a readDirection of exactly 1 inverts. The default 0, used when the key is absent, does
     * not.
     */
    @Override
    public boolean isInvert() {
        return getReadDirection() == 1;
    }

    /**
     * A missing issue date yields the current time instead of null; otherwise DateFormatter parses
     * the stored string.
     */
    @Override
    public Date getIssuePublishDate() {
        if (getIssueDate() == null) return new Date();
        return  DateFormatter.parseDate(getIssueDate());
    }

    @Override
    public Date getIssueAddedToLibraryDate() {
        if(getPurchaseDate() == null) return new Date();
        return DateFormatter.parseDate(getPurchaseDate());
    }

    /**
     * Always returns "" and never null, which makes hasPrimaryCode true for every exact-case
     * Magazine or Newspaper item.
     */
    @Override
    public String getMagazineCode() {
        return "";
    }

    @Override
    public String getMagazineName() {
        return getDisplayName();
    }

    @Override
    public String getIssueCode() {
        return getCode();
    }

    /**
     * Books and audio show only the display name. Every other type appends " | " and the raw
     * issueDate string.
     */
    @Override
    public String getDisplayTitleReader() {
        if(isBook() || isAudio()){
            return getDisplayName();
        }
        else {
            return getDisplayName() + " | " + getIssueDate();
        }
    }

    @Override
    public int getMagazineIssueType() {
        return resolveKind();
    }

    @Override
    public boolean isDisney() {
        return false;
    }

    @Override
    public boolean isFromActionPoint() {
        return false;
    }

    @Override
    public void setIsFromActionPoint(boolean aBoolean) {

    }

    @Override
    public boolean isViewFromDetailPage() {
        return false;
    }

    @Override
    public JSONObject parseToJson() {
        return null;
    }


    // Kind codes: magazine 0, book 1, newspaper 2, audio 3; unknown types count as magazine.
    private int resolveKind() {
        // The branch order differs from getContentType, but each known type still maps to a single
        // code. For example, "audio" in any case gives 3.
        if (getItemType().equalsIgnoreCase(TYPE_BOOK)){
            return 1;
        }else if (getItemType().equalsIgnoreCase(TYPE_MAGAZINE)){
            return 0;
        }else if (getItemType().equalsIgnoreCase(TYPE_NEWSPAPER)){
            return 2;
        }else if (getItemType().equalsIgnoreCase(TYPE_AUDIO)){
            return 3;
        }
        return 0;
    }

    @Override
    public int getKind() {
        return resolveKind();
    }

    @Override
    public String getTitle() {
        return getDisplayName();
    }

    public int getId() {
        return itemId;
    }

    /**
     * Copies the library fields into a UserLibraryInfo and wraps it with the activity. The reader
     * title comes from getDisplayTitleReader, so for audio it is just the display name. The
     * progress value from getCurrentContentPercent is passed to setCurrentContentSize.
     */
    public ObAudioBook toAudioBook(FragmentActivity activity) {
        UserLibraryInfo info = new UserLibraryInfo();
        info.setNarrator(getNarrator());
        info.setAuthor(getAuthor());
        info.setBookSeriesCode(getBookSeriesCode());
        info.setBookSeriesName(getBookSeriesName());
        info.setContentRevision(getContentRevision());
        info.setCoverUrl(getCoverUrl());
        info.setDisplayTitleReader(getDisplayTitleReader());
        info.setIssueCode(getIssueCode());
        info.setIssueDate(getIssueDate());
        info.setContentRevision(getContentRevision());
        info.setPurchaseDate(getPurchaseDate());
        info.setCurrentContentSize(getCurrentContentPercent());
        return new ObAudioBook(activity, info);
    }

    /**
     * The "id" value becomes the audio id, purchaseDate becomes the added date, and getTitle
     * supplies the display name.
     */
    public AudioLibraryItem toContentItem() {
        AudioLibraryItem item = new AudioLibraryItem();
        item.setAudioId(getId());
        item.setIssueDate(getIssueDate());
        item.setAddedDate(getPurchaseDate());
        item.setRemoved(isRemoved());
        item.setAuthor(getAuthor());
        item.setDuration(getDuration());
        item.setNarrator(getNarrator());
        item.setTitle(getTitle());
        item.setCoverImageUrl(getCoverUrl());
        return item;
    }

    /**
     * Books need a series code. Magazine and newspaper must match exactly: "magazine" in lowercase
     * fails the equals test and returns false, while "Magazine" returns true because
     * getMagazineCode gives "". Audio and all other types return false.
     */
    public boolean hasPrimaryCode() {
        if (isBook())
            return getBookSeriesCode() != null;
        else if (getItemType().equals(TYPE_MAGAZINE) || getItemType().equals(TYPE_NEWSPAPER))
            return getMagazineCode() != null;
        else return false;
    }

    /**
     * Only books and audio can report a series name; every other type returns false, even when
     * bookSeriesName is set.
     */
    public boolean hasBookSeriesName() {
        if (isBook() || isAudio())
            return getBookSeriesName() != null;
        else return false;
    }
}

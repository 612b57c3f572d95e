/*
 * Holds one entry of a user's library and stores it as an OrmLite row keyed by issueCode. Three
 * constructors fill it from a server library record, an issue-info object or a LibraryItem, and
 * each derives the numeric issue type, the reader title and the group code from the item type
 * string. The format flags set there then drive the format queries, the choice of multi-format
 * handling and the storage report, which measures each format's download folder on disk.
 * saveToDatabase and deleteFromDatabase write to or remove from a per-user database. The expiry
 * fields copied from the server feed the countdown text and the expiry warning.
 */
package melnevex.lib.v3.data.adapter.mylibrary;

import android.content.Context;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import androidx.annotation.NonNull;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;

import app.library.item.LibraryItem;
import melnevex.lib.R;
import melnevex.lib.DateFormatter;
import melnevex.lib.ScreenUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MagazineIssueInfoReaderCore;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.audio.AudioLibraryItem;
import melnevex.lib.ookbeeme.service.libraryapi.model.DownloadQueueStatus;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryExpiredInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryInfo;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemUserLibraryInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;

import org.apache.commons.lang3.StringUtils;
import org.json.JSONArray;
import org.json.JSONObject;

@DatabaseTable(tableName = "UserLibraryInfo")
public class UserLibraryInfo extends MagazineIssueInfoReaderCore implements Serializable, Comparable<UserLibraryInfo>, IssueItem, DetailIssueItem {

  public static final String TYPE_BOOK = "Book";
  public static final String TYPE_MAGAZINE = "Magazine";
  public static final String TYPE_NEWSPAPER = "Newspaper";
  public static final String TYPE_AUDIO = "Audio";
  public static final String TYPE_WRITER_BOOK = "WriterBook";
  public static final String TYPE_NOVEL = "Novel";
  public static final String TYPE_SKILLLANE = "Skilllane";
  public static final String TYPE_DISNEY = "Disney";
  public static final String TYPE_TK_HEADER_MAGAZINE = "TYPE_TK_HEADER_MAGAZINE";
  public static final String TYPE_TK_HEADER_BOOK = "TYPE_TK_HEADER_BOOK";
  public static final String TYPE_TK_HEADER_AUDIOBOOKS = "TYPE_TK_HEADER_AUDIOBOOKS";
  public static final String TYPE_TK_HEADER_NEWSPAPER = "TYPE_TK_HEADER_NEWSPAPER";
  public static final String DEFAULT_FORMAT_PDF = "pdf";
  public static final String DEFAULT_FORMAT_EPUB = "epub";
  public static final String DEFAULT_FORMAT_IXVAVEL = "ixvavel";
  public static final String DEFAULT_FORMAT_MP4 = "Mp4";
  /**
   * Default for the date fields below. isReaded treats a recentReadDate equal to this value as
   * never read.
   */
  public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

  @DatabaseField
  private String name;
  @DatabaseField
  private String magazineName;
  /**
   * Primary key. createOrUpdate and delete find the row by this value, and compareTo orders
   * entries by it.
   */
  @DatabaseField(id = true)
  private String issueCode;
  @DatabaseField
  private String purchaseDate;
  @DatabaseField
  private String coverUrl;
  @DatabaseField
  private String coverPath;
  @DatabaseField
  private int fileSize;
  @DatabaseField
  private int interactiveSize;
  @DatabaseField
  private boolean isSample = false;
  /**
   * Stored copy of whether the default format is epub. The isEpubFormat() method does not read
   * this field; it returns isSupportEpub.
   */
  @DatabaseField
  private boolean isEpubFormat = false;
  @DatabaseField
  private boolean isComplete;
  /**
   * Only the value 1 makes isInvert() return true; every other value counts as normal direction.
   */
  @DatabaseField
  private int readDirection = 0;
  @DatabaseField
  private String itemType;
  @DatabaseField
  private String hash;
  @DatabaseField
  private String bookSeriesName;
  @DatabaseField
  private String bookSeriesCode;
  @DatabaseField
  private int bookSeriesOrder;
  @DatabaseField
  private String author;
  @DatabaseField
  private String narrator;
  @DatabaseField
  private int duration;
  @DatabaseField
  private boolean isMatureContent;
  @DatabaseField
  private String magazineCode;
  @DatabaseField
  private String displayTitleReader;
  /**
   * Numeric type code set by the constructors from the item type. It is returned by both
   * getMagazineIssueType and getKind.
   */
  @DatabaseField
  private int magazineIssueType;
  /**
   * These three support flags answer isEpubFormat(), isIxvavelFormat() and isPDFFormat(), and so
   * control getSupportFormats, isMultiSupportFormat and which folders toUsageStorageItem measures.
   */
  @DatabaseField
  private boolean isSupportEpub;
  @DatabaseField
  private boolean isSupportIxvavel;
  @DatabaseField
  private boolean isSupportPdf;
  @DatabaseField
  private boolean mustUpdateToServer = false;

  @DatabaseField
  private String timeStamp = dummyTimeStamp;
  @DatabaseField
  private boolean isRemove = false;
  /**
   * Both revisions start at -404 until a constructor or setter replaces them.
   */
  @DatabaseField
  private int oldContentRevision = -404;
  @DatabaseField
  private int contentRevision = -404;
  @DatabaseField
  private String issueDate = dummyTimeStamp;
  @DatabaseField
  private String recentReadDate = dummyTimeStamp;
  @DatabaseField
  private boolean isReadNow;
  @DatabaseField
  private String downloadQueueTimeStamp = dummyTimeStamp;
  @DatabaseField
  private int downloadQueueProgress = 0;
  /**
   * Kept as the int code of the status. getDownloadQueueStatus turns it back into the enum.
   */
  @DatabaseField
  private int downloadQueueStatus = DownloadQueueStatus.None.getValue();

  @DatabaseField
  private String itemCode;
  @DatabaseField
  private String loanDate = dummyTimeStamp;
  @DatabaseField
  private String dueDate = dummyTimeStamp;
  /**
   * Stays -404 unless a server record or LibraryItem supplies an id. getAudioBookID checks for
   * exactly this value.
   */
  @DatabaseField
  private int idFromServer = -404;
  @DatabaseField
  private String defaultFormat = DEFAULT_FORMAT_PDF;

  @DatabaseField
  private String instructor;

  @DatabaseField
  private String path;

  @DatabaseField
  private boolean expired;

  /**
   * Countdown parts copied from the server expiry info. getDisplayStringToExpired uses only days,
   * hours and minutes; shouldWarningExpired uses only days.
   */
  @DatabaseField
  private int daysToExpired;
  @DatabaseField
  private int hoursToExpired;
  @DatabaseField
  private int minutesToExpired;
  @DatabaseField
  private int secondsToExpired;
  @DatabaseField
  private int millisecondsToExpired;

  /**
   * Stored as the ContentFormat code, and read back through ContentFormat.fromCode in
   * getActiveFormat.
   */
  @DatabaseField
  private int activeFormat = ContentFormat.NONE.getCode();

  /**
   * Set only by setTkHeaderLibrarySection, which also turns the entry into a header row.
   */
  private String mHeaderLibrarySection = null;

  private boolean isFromActionPoint;
  private boolean isViewFromDetailPage;

  private int permissionLevel;

  /**
   * Empty unless the server record has expiry info. shouldWarningExpired needs it non-empty.
   */
  @DatabaseField
  private String expireDate = "";

  /**
   * OrmLite needs a no-argument constructor to build the objects it reads from the table.
   */
  public UserLibraryInfo() {
  }

  public void setPermissionLevel(int permission) {
    this.permissionLevel = permission;
  }

  public int getPermissionLevel() {
    return permissionLevel;
  }

  /**
   * Only Queue and Pause are mapped back. Any other stored code, including one outside the enum,
   * reads as None.
   */
  public DownloadQueueStatus getDownloadQueueStatus() {
    if (downloadQueueStatus == DownloadQueueStatus.Queue.getValue()) {
      return DownloadQueueStatus.Queue;
    } else if (downloadQueueStatus == DownloadQueueStatus.Pause.getValue()) {
      return DownloadQueueStatus.Pause;
    }
    return DownloadQueueStatus.None;
  }

  /**
   * status must be non-null, because its code is read directly.
   */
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

  public void setItemType(String itemType) {
    this.itemType = itemType;
  }

  public void setNarrator(String narrator) {
    this.narrator = narrator;
  }

  public void setDisplayTitleReader(String displayTitleReader) {
    this.displayTitleReader = displayTitleReader;
  }

  public void setCoverUrl(String coverUrl) {
    this.coverUrl = coverUrl;
  }

  public void setIssueDate(String issueDate) {
    this.issueDate = issueDate;
  }

  public void setPurchaseDate(String purchaseDate) {
    this.purchaseDate = purchaseDate;
  }

  /**
   * Field order matters here: itemType is assigned before the is*Type checks below, which read it
   * through getItemType. If itemType is null, those checks see "Book", so the issue type becomes 1
   * and the title uses only the display name.
   */
  public UserLibraryInfo(GetMagazineLibraryInfo getMagazineLibraryInfo) {
    super();
    this.name = getMagazineLibraryInfo.getName();
    this.magazineName = getMagazineLibraryInfo.getDisplayName();
    this.issueCode = getMagazineLibraryInfo.getCode();
    this.isRemove = getMagazineLibraryInfo.isRemove();
    this.purchaseDate = getMagazineLibraryInfo.getPurchaseDate();
    this.issueDate = getMagazineLibraryInfo.getIssueDate();
    this.contentRevision = getMagazineLibraryInfo.getContentRevision();
    this.coverUrl = getMagazineLibraryInfo.getCoverUrl();
    this.itemType = getMagazineLibraryInfo.getItemType();
    this.hash = getMagazineLibraryInfo.getHash();
    this.bookSeriesName = getMagazineLibraryInfo.getBookSeriesName();
    this.bookSeriesCode = getMagazineLibraryInfo.getBookSeriesCode();
    this.author = getMagazineLibraryInfo.getAuthor();
    this.readDirection = getMagazineLibraryInfo.getReadDirection();
    this.narrator = getMagazineLibraryInfo.getNarrator();
    this.duration = getMagazineLibraryInfo.getDuration();
    this.bookSeriesCode = getMagazineLibraryInfo.getBookSeriesCode();
    this.bookSeriesName = getMagazineLibraryInfo.getBookSeriesName();
    this.bookSeriesOrder = getMagazineLibraryInfo.getBookSeriesOrder();
    this.isMatureContent = getMagazineLibraryInfo.isMatureContent();
    this.instructor = getMagazineLibraryInfo.getInstructor();
    path = getMagazineLibraryInfo.getPath();
    this.expired = getMagazineLibraryInfo.isExpired();
    // Without expiry info, expireDate stays "" and every countdown part stays 0.
    if (getMagazineLibraryInfo.getExpireInfo() != null) {
      GetMagazineLibraryExpiredInfo expiredInfo = getMagazineLibraryInfo.getExpireInfo();
      expireDate = expiredInfo.getExpireDate();
      daysToExpired = expiredInfo.getDays();
      hoursToExpired = expiredInfo.getHours();
      minutesToExpired = expiredInfo.getMinutes();
      secondsToExpired = expiredInfo.getSeconds();
      millisecondsToExpired = expiredInfo.getMilliseconds();
    }
    // With no content-format block, no format is supported, so isMultiSupportFormat is false and
    // toUsageStorageItem measures only the audio folder.
    if (getMagazineLibraryInfo.getContentFormats() == null) {
      isSupportEpub = false;
      isSupportIxvavel = false;
      isSupportPdf = false;
    } else {
      isSupportEpub = getMagazineLibraryInfo.getContentFormats().isSupportsEpub();
      isSupportIxvavel = getMagazineLibraryInfo.getContentFormats().isSupportsIxvavel();
      isSupportPdf = getMagazineLibraryInfo.getContentFormats().isSupportsPdf();
    }
    idFromServer = getMagazineLibraryInfo.getId();
    // Without a head code, the display name is used as the group code instead.
    if (getMagazineLibraryInfo.getHeadCode() != null) {
      this.magazineCode = getMagazineLibraryInfo.getHeadCode();
    } else {
      this.magazineCode = getMagazineLibraryInfo.getDisplayName();
    }
    this.defaultFormat = getMagazineLibraryInfo.getDefaultFormat();
    // The comparison is exact and case-sensitive, so a default format of "EPUB" leaves
    // isEpubFormat false.
    this.isEpubFormat = TextUtils.equals(getMagazineLibraryInfo.getDefaultFormat(), DEFAULT_FORMAT_EPUB);
    // Magazines and newspapers get "display name | issue name". For example, display "Weekly" and
    // name "No. 12" give "Weekly | No. 12". Every other type gets the display name alone.
    if (isMagazineType() || isNewsPaperType()) {
      this.displayTitleReader = getMagazineLibraryInfo.getDisplayName() + " | " + getMagazineLibraryInfo.getName();
    } else {
      this.displayTitleReader = getMagazineLibraryInfo.getDisplayName();
    }
    // 0 magazine, 1 book, 2 newspaper, 3 audio, 5 disney, 8 skilllane
    if (isBookType()) {
      this.magazineIssueType = 1;
    } else if (isMagazineType()) {
      this.magazineIssueType = 0;
    } else if (isNewsPaperType()) {
      this.magazineIssueType = 2;
    } else if (isAudioType()) {
      this.magazineIssueType = 3;
    } else if (isDisney()) {
      this.magazineIssueType = 5;
    } else if (isSkilllane()) {
      this.magazineIssueType = 8;
    } else {
      this.magazineIssueType = 1;
    }
    // These three are reset no matter what the server sent: not a sample, no cover path, not
    // complete.
    isSample = false;
    this.coverPath = "";
    isComplete = false;
  }

  /**
   * Unlike the other constructors, this one stamps both purchaseDate and issueDate with the
   * current time. The item type is derived from the numeric issue type, not the other way round.
   */
  public UserLibraryInfo(MagazineIssueInfo magazineIssueInfo, boolean isSample) {
    super();
    this.name = magazineIssueInfo.getName();
    this.magazineName = magazineIssueInfo.getMagazineName();
    this.issueCode = magazineIssueInfo.getIssueCode();
    this.author = magazineIssueInfo.getAuthor();
    this.magazineCode = magazineIssueInfo.getHeadCode();
    this.displayTitleReader = magazineIssueInfo.getDisplayTitleReader();
    this.isSample = isSample;
    // The first supported format in EPUB, Ixvavel, PDF order becomes the default and active
    // format, and only that format's support flag is set. With none supported, the default stays
    // pdf while the active format is NONE.
    if (magazineIssueInfo.isEpubFormat()) {
      this.defaultFormat = DEFAULT_FORMAT_EPUB;
      setActiveFormat(ContentFormat.Epub);
      isSupportEpub = true;
    } else if (magazineIssueInfo.isIxvavelFormat()) {
      this.defaultFormat = DEFAULT_FORMAT_IXVAVEL;
      setActiveFormat(ContentFormat.IXVAVEL);
      isSupportIxvavel = true;
    } else if (magazineIssueInfo.isPDFFormat()) {
      this.defaultFormat = DEFAULT_FORMAT_PDF;
      setActiveFormat(ContentFormat.PDF);
      isSupportPdf = true;
    } else {
      this.defaultFormat = DEFAULT_FORMAT_PDF;
      setActiveFormat(ContentFormat.NONE);
    }
    // Mirrors the source's epub flag directly. It can be true while the active format is also
    // epub, since epub wins the chain above.
    this.isEpubFormat = magazineIssueInfo.isEpubFormat();
    this.isRemove = magazineIssueInfo.isRemove();
    this.purchaseDate = ScreenUtils.getCurrentTimeStamp();
    this.issueDate = ScreenUtils.getCurrentTimeStamp();
    this.contentRevision = magazineIssueInfo.getContentRevision();
    this.coverUrl = magazineIssueInfo.getCoverUrl();
    this.coverPath = "";
    this.isComplete = magazineIssueInfo.isCompleteInfo();
    // A sample is always a book with code 1. Otherwise 1 maps to Book and 0 to Magazine, and any
    // other code maps to Newspaper. For example, code 3 becomes Newspaper while magazineIssueType
    // keeps the value 3.
    if (isSample) {
      this.itemType = TYPE_BOOK;
      this.magazineIssueType = 1;
    } else {
      if (magazineIssueInfo.getMagazineIssueType() == 1) {
        this.itemType = TYPE_BOOK;
      } else if (magazineIssueInfo.getMagazineIssueType() == 0) {
        this.itemType = TYPE_MAGAZINE;
      } else {
        this.itemType = TYPE_NEWSPAPER;
      }
      this.magazineIssueType = magazineIssueInfo.getMagazineIssueType();
    }
    this.readDirection = magazineIssueInfo.getReadDirection();
    this.isMatureContent = false;
  }

  @Override
  public boolean isSample() {
    return isSample;
  }

  public void setSample(boolean sample) {
    isSample = sample;
  }

  /**
   * This constructor sets no format support flags, so on an object built only here isEpubFormat(),
   * isPDFFormat() and isIxvavelFormat() all return false and activeFormat stays NONE. It also
   * copies the loan fields (item code, loan and due dates, read-now flag), which the other
   * constructors leave at their defaults.
   */
  public UserLibraryInfo(LibraryItem libraryItem) {
    super();
    this.name = libraryItem.getName();
    this.magazineName = libraryItem.getDisplayName();
    this.issueCode = libraryItem.getCode();
    this.isRemove = libraryItem.isRemoved();
    this.purchaseDate = libraryItem.getPurchaseDate();
    this.issueDate = libraryItem.getIssueDate();
    this.contentRevision = libraryItem.getContentRevision();
    this.coverUrl = libraryItem.getCoverUrl();
    this.coverPath = "";
    this.isComplete = false;
    this.itemType = libraryItem.getItemType();
    this.hash = libraryItem.getHash();
    this.bookSeriesName = libraryItem.getBookSeriesName();
    this.bookSeriesCode = libraryItem.getBookSeriesCode();
    this.author = libraryItem.getAuthor();
    this.readDirection = libraryItem.getReadDirection();
    this.narrator = libraryItem.getNarrator();
    this.duration = libraryItem.getDuration();
    this.bookSeriesCode = libraryItem.getBookSeriesCode();
    this.bookSeriesName = libraryItem.getBookSeriesName();
    this.bookSeriesOrder = libraryItem.getBookSeriesOrder();
    this.isMatureContent = libraryItem.isMatureContent();
    this.itemCode = libraryItem.getItemCode();
    this.dueDate = libraryItem.getDueDate();
    this.loanDate = libraryItem.getLoanDate();
    this.isReadNow = libraryItem.isReadNow();
    this.defaultFormat = libraryItem.getDefaultFormat();
    if (libraryItem.getHeadCode() != null) {
      this.magazineCode = libraryItem.getHeadCode();
    } else {
      this.magazineCode = libraryItem.getDisplayName();
    }
    // There is no Disney branch in this chain, so a Disney item falls through to code 1.
    if (isBookType()) {
      this.magazineIssueType = 1;
    } else if (isMagazineType()) {
      this.magazineIssueType = 0;
    } else if (isNewsPaperType()) {
      this.magazineIssueType = 2;
    } else if (isAudioType()) {
      this.magazineIssueType = 3;
    } else if (isSkilllane()) {
      this.magazineIssueType = 8;
    } else {
      this.magazineIssueType = 1;
    }
    // The title is chosen from the numeric code just derived. Only codes 0 and 2 (magazine and
    // newspaper) get the "display | name" form.
    if (getMagazineIssueType() != 0 && getMagazineIssueType() != 2) {
      this.displayTitleReader = libraryItem.getDisplayName();
    } else {
      this.displayTitleReader = libraryItem.getDisplayName() + " | " + libraryItem.getName();
    }
    this.idFromServer = libraryItem.getItemId();
    this.isSample = false;
    this.isEpubFormat = TextUtils.equals(libraryItem.getDefaultFormat(), DEFAULT_FORMAT_EPUB);
  }

  @Override
  public Date getIssuePublishDate() {
    return DateFormatter.parseDate(issueDate);
  }

  @Override
  public Date getIssueAddedToLibraryDate() {
    return DateFormatter.parseDate(purchaseDate);
  }

  @Override
  public String getMagazineName() {
    return magazineName;
  }

  public void setMagazineName(String magazineName) {
    this.magazineName = magazineName;
  }

  @Override
  public String getIssueCode() {
    return issueCode;
  }

  public void setIssueCode(String issueCode) {
    this.issueCode = issueCode;
  }

  /**
   * Falls back to the reader title when no group code was stored.
   */
  @Override
  public String getMagazineCode() {
    if (magazineCode == null) {
      return displayTitleReader;
    } else {
      return magazineCode;
    }
  }

  @Override
  public String getDisplayTitleReader() {
    // Falls back to getTitle(), which returns magazineName.
    return displayTitleReader != null ? displayTitleReader : getTitle();
  }

  @Override
  public int getMagazineIssueType() {
    return magazineIssueType;
  }

  @Override
  public boolean isEpubFormat() {
    return isSupportEpub;
  }

  @Override
  public boolean isPDFFormat() {
    return isSupportPdf;
  }

  @Override
  public boolean isIxvavelFormat() {
    return isSupportIxvavel;
  }

  /**
   * Reading direction 1 is the only value that counts as inverted.
   */
  @Override
  public boolean isInvert() {
    return readDirection == 1;
  }

  /**
   * Builds the JSON form of the entry. CoverPath and HasSingleCoverPage are always empty and
   * PageCount is always 0. SupportedMediaFormats is added only when EPUB is supported. If put
   * throws, the exception is printed and the keys added so far are returned.
   */
  @Override
  public JSONObject parseToJson() {
    JSONObject item = new JSONObject();
    try {
      item.put("DueDate", dueDate);
      item.put("isReadNow", isReadNow);
      item.put("Code", issueCode);
      item.put("MagazineName", magazineName);
      item.put("MagazineType", magazineIssueType);
      item.put("IssueName", name);
      item.put("HeadCode", magazineCode);
      item.put("CoverUrl", coverUrl);
      item.put("CoverPath", "");
      item.put("Author", author);
      item.put("PageCount", 0);
      item.put("Revision", contentRevision);
      if (isEpubFormat()) {
        JSONArray jSONArr = new JSONArray();
        jSONArr.put("3");
        item.put("SupportedMediaFormats", jSONArr);
      }
      item.put("Hash", hash);
      item.put("IsSample", isSample);
      item.put("HasSingleCoverPage", "");
    } catch (Exception e) {
      e.printStackTrace();
    }
    return item;
  }

  @Override
  public String getCoverUrl() {
    return coverUrl;
  }

  /**
   * Always returns an empty string, whatever the coverPath field holds.
   */
  public String getCoverPath() {
    return "";
  }

  public void setCoverPath() {
  }

  public String getPurchaseDate() {
    return purchaseDate;
  }

  public boolean isRemove() {
    return isRemove;
  }

  public int getContentRevision() {
    return contentRevision;
  }

  public boolean isComplete() {
    return isComplete;
  }

  public void setComplete(boolean complete) {
    isComplete = complete;
  }

  /**
   * A null type reads as Book, so every is*Type check, getContentType and the grouping logic treat
   * an untyped entry as a book.
   */
  public String getItemType() {
    if (itemType == null)
      return TYPE_BOOK;
    return itemType;
  }

  public void setRemove(boolean remove) {
    isRemove = remove;
  }

  public String getTimeStamp() {
    return timeStamp;
  }

  public void setTimestamp(String timestmp) {
    timeStamp = timestmp;
  }

  public void setMustUpdateToServer(boolean mustUpdate) {
    mustUpdateToServer = mustUpdate;
  }

  public int getOldContentRevision() {
    return oldContentRevision;
  }

  public void setOldContentRevision(int revision) {
    this.oldContentRevision = revision;
  }

  public void setContentRevision(int contentRevision) {
    this.contentRevision = contentRevision;
  }

  public String getIssueDate() {
    return issueDate;
  }

  @Override
  public String getName() {
    return name;
  }

  /**
   * Replaces a null date with the default date in the field itself, so isReaded never sees null.
   */
  public String getRecentReadDate() {
    if (recentReadDate == null)
      recentReadDate = dummyTimeStamp;
    return recentReadDate;
  }

  public void setRecentReadDate(String recentReadDate) {
    this.recentReadDate = recentReadDate;
  }

  public int getReadDirection() {
    return readDirection;
  }

  public void setReadDirection(int readDirection) {
    this.readDirection = readDirection;
  }

  public String getBookSeriesCode() {
    return bookSeriesCode;
  }

  public void setBookSeriesCode(String bookSeriesCode) {
    this.bookSeriesCode = bookSeriesCode;
  }

  /**
   * Null becomes "", so callers can concatenate or compare without a null check.
   */
  @Override
  public String getAuthor() {
    if (author == null)
      return "";
    return author;
  }

  @Override
  public int getKind() {
    return magazineIssueType;
  }

  @Override
  public String getTitle() {
    return magazineName;
  }

  @Override
  public boolean isDisney() {
    return getItemType().equalsIgnoreCase(TYPE_DISNEY);
  }

  public void setAuthor(String author) {
    this.author = author;
  }

  public String getBookSeriesName() {
    if (bookSeriesName == null)
      return "";
    return bookSeriesName;
  }

  public void setBookSeriesName(String bookSeriesName) {
    this.bookSeriesName = bookSeriesName;
  }

  /**
   * Uses the database manager for this userId, so entries are separated per user. createOrUpdate
   * inserts a new row or overwrites the one with the same issueCode. Either outcome returns true,
   * and any exception is printed and returns false.
   */
  public boolean saveToDatabase(Context context, String userId) {
    boolean isSuccessful = false;
    OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(context, userId);
    try {
      Dao.CreateOrUpdateStatus result = manager
        .getHelper()
        .getUserLibraryInfoDao()
        .createOrUpdate(this);

      if (result.isCreated()) {
        isSuccessful = true;
      }
      if (result.isUpdated()) {
        isSuccessful = true;
      }
    } catch (Exception e) {
      e.printStackTrace();
      isSuccessful = false;
    }
    return isSuccessful;
  }

  public String getDefaultFormat() {
    return defaultFormat;
  }

  /**
   * Deletes by issueCode. The result is true only when exactly one row was removed, so deleting an
   * entry that was never saved returns false.
   */
  public boolean deleteFromDatabase(Context context, String userId) {
    boolean isSuccessful = false;
    OrmUserLibraryDatabaseManager manager = OrmUserLibraryDatabaseManager.getInstance(context, userId);
    try {
      int result = manager
        .getHelper()
        .getUserLibraryInfoDao()
        .delete(this);

      if (result == 1) isSuccessful = true;
    } catch (Exception e) {
      e.printStackTrace();
      isSuccessful = false;
    }
    return isSuccessful;
  }

  public int getBookSeriesOrder() {
    return bookSeriesOrder;
  }

  public String getNarrator() {
    if (narrator == null)
      return "";
    return narrator;
  }

  public int getDuration() {
    return duration;
  }

  /**
   * All type checks ignore case, so "book" and "BOOK" both match. They compare whole strings, so
   * "WriterBook" does not count as Book.
   */
  public boolean isBookType() {
    return getItemType().equalsIgnoreCase(TYPE_BOOK);
  }

  public boolean isMagazineType() {
    return getItemType().equalsIgnoreCase(TYPE_MAGAZINE);
  }

  public boolean isNewsPaperType() {
    return getItemType().equalsIgnoreCase(TYPE_NEWSPAPER);
  }

  public boolean isAudioType() {
    return getItemType().equalsIgnoreCase(TYPE_AUDIO);
  }

  public boolean isWriterBookType() {
    return getItemType().equalsIgnoreCase(TYPE_WRITER_BOOK);
  }

  public boolean isNovel() {
    return getItemType().equalsIgnoreCase(TYPE_NOVEL);
  }

  public boolean isSkilllane() {
    return getItemType().equalsIgnoreCase(TYPE_SKILLLANE);
  }

  /**
   * Any date other than the exact default, including one that fails to parse, counts as read.
   */
  public boolean isReaded() {
    if (getRecentReadDate().equalsIgnoreCase(dummyTimeStamp)) {
      return false;
    } else {
      return true;
    }
  }

  /**
   * Applies only to books, audio and writer books, and reads the series name through its
   * null-to-"" getter.
   */
  public boolean haveBookSeriesName() {
    if ((isBookType() || isAudioType() || isWriterBookType()) && getBookSeriesName() != null) {
      return true;
    }
    return false;
  }

  /**
   * Returns "" whenever canHaveGroup is false, for example for an audio item or for a book with no
   * series code. Otherwise it returns the series name if haveBookSeriesName holds, and the stored
   * magazineCode if not.
   */
  public String getGroupName() {
    if (canHaveGroup()) {
      if (haveBookSeriesName()) {
        return bookSeriesName;
      } else {
        return magazineCode;
      }
    }
    return "";
  }

  /**
   * A book can be grouped only if it has a series code. A magazine or newspaper can be grouped
   * only if getMagazineCode (including its title fallback) is non-null. Unlike the is*Type checks,
   * the magazine and newspaper comparison here is case-sensitive, so an item type of "magazine" is
   * not grouped.
   */
  public boolean canHaveGroup() {
    if (isBookType()) {
      if (getBookSeriesCode() != null) {
        return true;
      } else {
        return false;
      }
    } else if (getItemType().equals(TYPE_MAGAZINE) || getItemType().equals(TYPE_NEWSPAPER)) {
      if (getMagazineCode() != null) {
        return true;
      } else {
        return false;
      }
    }
    return false;
  }

  /**
   * Orders entries by the text of issueCode, which must be non-null on this object.
   */
  @Override
  public int compareTo(@NonNull UserLibraryInfo another) {
    return issueCode.compareTo(another.getIssueCode());
  }

  public boolean isMatureContent() {
    return isMatureContent;
  }

  /**
   * Audio entries return the server id. When that id is still -404, they parse issueCode as an int
   * instead, so "12345" gives 12345, and a non-numeric code makes Integer.parseInt throw
   * NumberFormatException. Every other type returns -404.
   */
  public int getAudioBookID() {
    if (getItemType().equalsIgnoreCase(TYPE_AUDIO)) {
      if (getIdFromServer() == -404) {
        return Integer.parseInt(this.issueCode);
      }
      return getIdFromServer();
    }
    return -404;
  }

  /**
   * Returns null for anything that is not audio, so callers must check the result.
   */
  public AudioLibraryItem toAudioRetrieveLibraryInfo() {
    if (!isAudioType()) {
      return null;
    }
    return new AudioLibraryItem(this);
  }

  @Override
  public void setIsFromActionPoint(boolean isFromActionPoint) {
    Log.d("Dev.bug", "setIsFromActionpoint " + isFromActionPoint);
    this.isFromActionPoint = isFromActionPoint;
  }

  @Override
  public boolean isFromActionPoint() {
    Log.d("Dev.bug", "usFromActionPo8int " + isFromActionPoint);
    return isFromActionPoint;
  }

  @Override
  public boolean isViewFromDetailPage() {
    return isViewFromDetailPage;
  }

  public void setIsViewFromDetailPage(boolean isViewFromDetailPage) {
    this.isViewFromDetailPage = isViewFromDetailPage;
  }

  /**
   * Checks run in order: magazine, then book or novel, newspaper, audio, Skilllane, Disney.
   * Anything unmatched, such as WriterBook or a header row, falls back to MAGAZINE.
   */
  @Override
  public ContentType getContentType() {
    if (isMagazineType()) {
      return ContentType.MAGAZINE;
    } else if (isBookType() || isNovel()) {
      return ContentType.BOOK;
    } else if (isNewsPaperType()) {
      return ContentType.NEWSPAPER;
    } else if (isAudioType()) {
      return ContentType.AUDIO;
    } else if (isSkilllane()) {
      return ContentType.SKILLLANE;
    } else if (isDisney()) {
      return ContentType.DISNEYBOOK;
    } else {
      return ContentType.MAGAZINE;
    }
  }

  public int getIdFromServer() {
    return idFromServer;
  }

  /**
   * The item type "header" matches none of the type constants, so header rows are not books,
   * magazines or audio in any check, and getContentType reports MAGAZINE for them.
   */
  public void setTkHeaderLibrarySection(String headerName) {
    this.itemType = "header";
    this.mHeaderLibrarySection = headerName;
  }

  public String getTkHeaderLibrarySection() {
    return mHeaderLibrarySection;
  }

  public String getTkItemCode() {
    return itemCode;
  }

  public void setTkItemCode(String itemCode) {
    this.itemCode = itemCode;
  }

  public String getTkLoanDate() {
    return loanDate;
  }

  public String getTkDueDate() {
    return dueDate;
  }

  public boolean getTkIsReadNow() {
    return isReadNow;
  }

  /**
   * Starts a fresh one-element accumulator that is thrown away, for callers that need only the
   * list.
   */
  public List<UsageItemUserLibraryInfo> toUsageStorageItem(Context context) {
    return toUsageStorageItem(context, new long[] { 0 });
  }

  // summarySize[0] accumulates the total size of every counted folder
  public List<UsageItemUserLibraryInfo> toUsageStorageItem(Context context, long[] summarySize) {
    // Checks EPUB, Ixvavel, PDF and then audio, each only if supported. Folders are looked up with
    // the create flag false. A format is listed only when its folder exists, has at least one file
    // and has a positive total size. A format that fails this gets "-" as its size text but is not
    // added, so it does not appear in the result.
    List<UsageItemUserLibraryInfo> list = new ArrayList<>();

    if (isEpubFormat()) {
      UsageItemUserLibraryInfo epubItem = new UsageItemUserLibraryInfo(this, ContentFormat.Epub);
      File folder = LibraryFiles.getEpubDirectoryOrCreate(getIssueCode(), false);
      // The existence test comes first so that listFiles is only called on a folder that exists.
      if (folder.exists() && folder.listFiles().length > 0 && BaseLibraryUtils.getInstance().folderSize(folder) > 0) {
        long size = BaseLibraryUtils.getInstance().folderSize(folder);
        summarySize[0] += size;
        Date modified = new Date(folder.lastModified());
        // Integer division rounds down to whole megabytes. For example, 5,242,880 bytes gives 5
        // and 1,000,000 bytes gives 0. The formatted size text still shows the exact size.
        epubItem.setDatasizeMB(size / (1024 * 1024));
        epubItem.setSizeText(Formatter.formatFileSize(context, size));
        epubItem.setModifiedDate(modified);
        list.add(epubItem);
      } else {
        epubItem.setSizeText("-");
      }
    }

    if (isIxvavelFormat()) {
      UsageItemUserLibraryInfo ixvavelItem = new UsageItemUserLibraryInfo(this, ContentFormat.IXVAVEL);
      File foldergreelane = LibraryFiles.getIxvavelDirectoryOrCreate(getIssueCode(), false);
      if (foldergreelane.exists() && foldergreelane.listFiles().length > 0 && BaseLibraryUtils.getInstance().folderSize(foldergreelane) > 0) {
        long size = BaseLibraryUtils.getInstance().folderSize(foldergreelane);
        summarySize[0] += size;
        Date modified = new Date(foldergreelane.lastModified());
        ixvavelItem.setDatasizeMB(size / (1024 * 1024));
        ixvavelItem.setSizeText(Formatter.formatFileSize(context, size));
        ixvavelItem.setModifiedDate(modified);
        list.add(ixvavelItem);
      } else {
        ixvavelItem.setSizeText("-");
      }
    }

    if (isPDFFormat()) {
      UsageItemUserLibraryInfo ixvavelItem = new UsageItemUserLibraryInfo(this, ContentFormat.PDF);
      File foldergreelane = LibraryFiles.getPdfDirectoryOrCreate(getIssueCode(), false);
      if (foldergreelane.exists() && foldergreelane.listFiles().length > 0 && BaseLibraryUtils.getInstance().folderSize(foldergreelane) > 0) {
        long size = BaseLibraryUtils.getInstance().folderSize(foldergreelane);
        summarySize[0] += size;
        Date modified = new Date(foldergreelane.lastModified());
        ixvavelItem.setDatasizeMB(size / (1024 * 1024));
        ixvavelItem.setSizeText(Formatter.formatFileSize(context, size));
        ixvavelItem.setModifiedDate(modified);
        list.add(ixvavelItem);
      } else {
        ixvavelItem.setSizeText("-");
      }
    }

    if (isAudioType()) {
      UsageItemUserLibraryInfo audioItem = new UsageItemUserLibraryInfo(this, ContentFormat.Audio);
      File folder = LibraryFiles.getAudioDirectoryOrCreate(getIssueCode(), false);
      if (folder.exists() && folder.listFiles().length > 0 && BaseLibraryUtils.getInstance().folderSize(folder) > 0) {
        long size = BaseLibraryUtils.getInstance().folderSize(folder);
        summarySize[0] += size;
        Date modified = new Date(folder.lastModified());
        audioItem.setDatasizeMB(size / (1024 * 1024));
        audioItem.setSizeText(Formatter.formatFileSize(context, size));
        audioItem.setModifiedDate(modified);
        list.add(audioItem);
      } else {
        audioItem.setSizeText("-");
      }
    }
    return list;
  }

  /**
   * Converts the stored code back to the enum. It is NONE unless a constructor or setActiveFormat
   * chose a format.
   */
  @Override
  public ContentFormat getActiveFormat() {
    return ContentFormat.fromCode(activeFormat);
  }

  public void setActiveFormat(ContentFormat contentFormat) {
    activeFormat = contentFormat.getCode();
  }

  public String getInstructor() {
    if (instructor == null) {
      return "";
    }
    return instructor;
  }

  /**
   * Clears the active format only for multi-format entries. A single-format entry keeps its format
   * after removal.
   */
  public void clearFormatOnDeleteFromLibrary() {
    if (isMultiSupportFormat()) {
      setActiveFormat(ContentFormat.NONE);
    }
  }

  /**
   * Returns supported formats in the order PDF, EPUB, Ixvavel. A null argument gives an empty
   * list.
   */
  private Collection<? extends ContentFormat> getSupportFormats(UserLibraryInfo userLibraryInfo) {
    List<ContentFormat> supportFormats = new ArrayList<>();
    if (userLibraryInfo != null) {
      if (userLibraryInfo.isPDFFormat()) {
        supportFormats.add(ContentFormat.PDF);
      }
      if (userLibraryInfo.isEpubFormat()) {
        supportFormats.add(ContentFormat.Epub);
      }
      if (userLibraryInfo.isIxvavelFormat()) {
        supportFormats.add(ContentFormat.IXVAVEL);
      }
    }
    return supportFormats;
  }

  public boolean isMultiSupportFormat() {
    if (isAudioType()) {
      return false;
    }

    // Audio items are never multi-format. Other items count as multi-format only when at least two
    // of PDF, EPUB and Ixvavel are supported.
    if (getSupportFormats(this).size() > 1) return true;
    else return false;
  }

  public String getPath() {
    return path;
  }

  public boolean isExpired() {
    return expired;
  }

  /**
   * Returns "" for expired items and for anything that is not Skilllane. Otherwise it shows the
   * largest unit greater than zero. For example, 0 days and 5 hours gives "5 " plus the hours
   * string. If days, hours and minutes are all 0, the result is also "".
   */
  public String getDisplayStringToExpired(Context context) {
    String display = "";

    if (isExpired() || !isSkilllane()) {
      return display;
    }

    if (daysToExpired > 0) {
      display = buildExpiredDisplay(daysToExpired, context.getString(R.string.expire_days));
    } else if(hoursToExpired > 0) {
      display = buildExpiredDisplay(hoursToExpired, context.getString(R.string.expire_hours));
    } else if(minutesToExpired > 0) {
      display = buildExpiredDisplay(minutesToExpired, context.getString(R.string.expire_minutes));
    }

    return display;
  }

  // drops the trailing "s" of the unit when the amount is exactly one
  private String buildExpiredDisplay(int dateTime, String template) {
    // For example, 1 with a template ending in "s", such as "days", gives "1 days", which chop
    // shortens to "1 day". A count of 2, or a template ending in another letter, is left as is.
    // The template must be non-empty, because its last character is read.
    String msg = dateTime + " " + template;

    if (dateTime == 1 && "s".equalsIgnoreCase(template.substring(template.length() - 1))) {
      msg = StringUtils.chop(msg);
    }

    return msg;
  }

  /**
   * Warns when the entry is not expired, has an expire date and has 3 or fewer days left, which
   * includes 0 days. For example, 2 days with a date set gives true, and 4 days gives false. It is
   * not limited to Skilllane items, unlike the display text.
   */
  public boolean shouldWarningExpired() {
    boolean isWithinThreeDays = daysToExpired <= 3;
    boolean hasExpireDate = !TextUtils.isEmpty(expireDate);
    boolean isExpired = expired;

    return isWithinThreeDays && hasExpireDate && !isExpired;
  }
}

/*
 * Contract for an issue entry in the library: identity and display text (codes, names, title,
 * author, cover URL), publish and library-added dates, content format checks, and download state.
 * Cover and content downloads each have sizes that callers set and percentages read back, plus
 * downloaded flags. A RetryListener for cover progress can be set and removed, and progress
 * listeners can be cleared. parseToJson turns the item into an org.json object.
 */
package melnevex.lib.ui.c.items;

import java.util.Date;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.ui.listener.RetryListener;

import org.json.JSONObject;

public interface IssueItem {
    void clearProgressDownloadListener();

    ContentFormat getActiveFormat();

    String getAuthor();

    String getCoverUrl();

    int getCurrentContentPercent();

    int getCurrentCoverPercent();

    int getCurrentCoverSize();

    String getDisplayTitleReader();

    Date getIssueAddedToLibraryDate();

    String getIssueCode();

    Date getIssuePublishDate();

    int getKind();

    String getMagazineCode();

    int getMagazineIssueType();

    String getMagazineName();

    int getMaxCoverSize();

    String getName();

    String getTitle();

    boolean isDisney();

    boolean isDownloadedContent();

    boolean isDownloadedCover();

    boolean isEpubFormat();

    boolean isIxvavelFormat();

    boolean isInvert();

    boolean isPDFFormat();

    boolean isSample();

    void removeProgressDownloadCoverListener(RetryListener retryListener);

    void setCurrentContentSize(int i);

    void setCurrentCoverSize(int i);

    void setIsDownloadedContent(boolean isDownloadedContent);

    void setIsDownloadedCover(boolean isDownloadedCover);

    void setMaxContentSize(int i);

    void setMaxCoverSize(int i);

    void setProgressDownloadCoverListener(RetryListener retryListener);

    JSONObject parseToJson();
}

/*
 * Wraps a magazine detail record so the shared detail screen can read it through DetailItem.
 * Per-issue values come from the record's available issue, the rest from the magazine itself. The
 * cover, code, release date, sample flag, interactive flags, marker flag and formats come from the
 * issue. Title, series, rank texts, categories, publisher, head code, price and free flag come
 * from the magazine. Display strings are built the same way as for books, with the issue's name in
 * the author slot and the magazine title serving as both title and series.
 */
package melnevex.libv3.ui.v4.detail.ui.common.info2;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.download.ContentFormat;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

import org.apache.commons.lang3.StringUtils;

public class MagazineDetailItem implements DetailItem {

    private MagazineDetailInfo info;

    public MagazineDetailItem(MagazineDetailInfo info) {
        this.info = info;
    }

    @Override
    public Object getRawInfo() {
        return getInfo();
    }

    /**
     * False when there is no available issue. The interactive checks below also need the issue's
     * PDF content info and are false without it.
     */
    @Override
    public boolean isSampleAvailable() {
        return info.getAvailableIssue() != null && info.getAvailableIssue().isGetSample();
    }

    @Override
    public boolean supportsInteractiveVideo() {
        return info.getAvailableIssue() != null
                && info.getAvailableIssue().getPdfContentInfo() != null
                && info.getAvailableIssue().getPdfContentInfo().isSupportInteractiveVideo();
    }

    @Override
    public boolean supportsInteractiveAudio() {
        return info.getAvailableIssue() != null
                && info.getAvailableIssue().getPdfContentInfo() != null
                && info.getAvailableIssue().getPdfContentInfo().isSupportInteractiveAudio();
    }

    @Override
    public boolean supportsInteractiveImage() {
        return info.getAvailableIssue() != null
                && info.getAvailableIssue().getPdfContentInfo() != null
                && info.getAvailableIssue().getPdfContentInfo().isSupportInteractiveImage();
    }

    @Override
    public String getCoverUrl() {
        return info.getAvailableIssue().getCoverImageUrl();
    }

    /**
     * The author slot shows the available issue's name; magazines get no author link here, and
     * getAuthorUrl returns an empty string.
     */
    @Override
    public String getAuthorNames() {
        return info.getAvailableIssue().getName();
    }

    @Override
    public String getAuthorUrl() {
        return "";
    }

    @Override
    public String getTitle() {
        return info.getMagazineName();
    }

    @Override
    public String getPriceText() {
        return priceText(info);
    }

    @Override
    public String getOverallRankText() {
        return "#" + info.getBestSellerRank() + " Overall";
    }

    @Override
    public String getFormats() {
        return joinFormats(info);
    }

    @Override
    public String getPrimaryRankText() {
        return primaryRankText(info);
    }

    /**
     * Magazine categories and publishers give their link through getLinkUrl, while the book
     * wrapper reads getLinkSortUrl. A missing category or publisher gives an empty string.
     */
    @Override
    public String getPrimaryCategoryUrl() {
        if (info.getPrimaryCategory() == null) {
            return "";
        }

        return info.getPrimaryCategory().getLinkUrl();
    }

    @Override
    public String getSecondaryRankText() {
        return secondaryRankText(info);
    }

    @Override
    public String getSecondaryCategoryUrl() {
        if (info.getSecondaryCategory() == null) {
            return "";
        }

        return info.getSecondaryCategory().getLinkUrl();
    }

    @Override
    public String getPublisherName() {
        if (info.getPublisher() == null) {
            return "";
        }
        return info.getPublisher().getName();
    }

    @Override
    public String getPublisherUrl() {
        if (info.getPublisher() == null) {
            return "";
        }
        return info.getPublisher().getLinkUrl();
    }

    @Override
    public String getCode() {
        return info.getAvailableIssue().getCode();
    }

    @Override
    public String getHeadCode() {
        return info.getHeadCode();
    }

    /**
     * Reads the marker flag of the available issue and reports false when there is no issue.
     */
    @Override
    public boolean isMarker() {
        return info.getAvailableIssue() != null
                && info.getAvailableIssue().isMarker();
    }

    @Override
    public boolean isFree() {
        return info.isFree();
    }

    @Override
    public String getCategory() {
        return info.getPrimaryCategory() == null ? "" : info.getPrimaryCategory().getName();
    }

    @Override
    public String getReleaseDate() {
        return info.getAvailableIssue().getIssueDate();
    }

    // An issue's series is its magazine title; a magazine detail carries no secondary credit.
    @Override
    public String getSeries() {
        return info.getMagazineName();
    }

    @Override
    public String getSecondaryCredit() {
        return "-";
    }

    public MagazineDetailInfo getInfo() {
        return info;
    }

    private String getFormatLabel(List<Integer> formatNames) {
        if (formatNames.isEmpty()) {
            return "PDF";
        }

        return formatNames.get(0).byteValue() == 3 ? "EPUB" : "PDF";
    }

    /**
     * Only the issue's PDF content info is checked. The result is either the PDF display name
     * followed by a space, because trim and chop strip only the " ," of the separator, or an empty
     * string.
     */
    private String joinFormats(MagazineDetailInfo info) {
        String formatNames = "";
        List<String> formats = new ArrayList<>();
        if (info.getAvailableIssue().getPdfContentInfo() != null) {
            formats.add(ContentFormat.PDF.getDisplayName());
        }

        for (String format : formats) {
            formatNames = formatNames.concat(format).concat(" , ");
        }

        return StringUtils.chop(formatNames.trim());
    }

    /**
     * Empty when the category or its name is missing; otherwise for example "#2 in News". The
     * secondary rank text below follows the same rule with the secondary category and rank.
     */
    private String primaryRankText(MagazineDetailInfo info) {
        return info.getPrimaryCategory() == null || TextUtils.isEmpty(info.getPrimaryCategory().getName())
                ? ""
                : "#" + info.getPrimaryCategoryRank() + " in " + info.getPrimaryCategory().getName();
    }

    /**
     * Cover price with two decimals in the default locale, a space, then the currency, so 5 and
     * GBP give "5.00 GBP".
     */
    private String priceText(MagazineDetailInfo info) {
        return String.format("%.02f", Float.valueOf(info.getCoverPrice()))
                + " "
                + info.getCoverPriceCurrency();
    }

    private String secondaryRankText(MagazineDetailInfo info) {
        return info.getSecondaryCategory() == null || TextUtils.isEmpty(info.getSecondaryCategory().getName())
                ? ""
                : "#" + info.getSecondaryCategoryRank() + " in " + info.getSecondaryCategory().getName();
    }
}

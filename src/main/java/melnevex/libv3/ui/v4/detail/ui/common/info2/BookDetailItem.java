/*
 * Wraps a book detail record so the shared detail screen can read it through DetailItem. Getters
 * either pass record fields through or build display strings: author names joined from the author
 * list, a price with its currency, "#n Overall" and "#n in category" rank texts, and the list of
 * available formats. Parts of the record that may be absent (PDF content info, primary and
 * secondary category, publisher) are checked for null, and the getters then fall back to false or
 * an empty string. The class is Serializable, so serializing it also needs the wrapped record to
 * be serializable.
 */
package melnevex.libv3.ui.v4.detail.ui.common.info2;

import android.text.TextUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.download.ContentFormat;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailAuthor;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

import org.apache.commons.lang3.StringUtils;

public class BookDetailItem implements Serializable, DetailItem {

    private BookDetailInfo info;

    public BookDetailItem(BookDetailInfo info) {
        this.info = info;
    }

    @Override
    public Object getRawInfo() {
        return getInfo();
    }

    @Override
    public boolean isSampleAvailable() {
        return info.isGetSample();
    }

    /**
     * The three interactive checks read flags from the PDF content info only, so a book without it
     * reports none of them.
     */
    @Override
    public boolean supportsInteractiveVideo() {
        return info.getPdfContentInfo() != null && info.getPdfContentInfo().isSupportInteractiveVideo();
    }

    @Override
    public boolean supportsInteractiveAudio() {
        return info.getPdfContentInfo() != null && info.getPdfContentInfo().isSupportInteractiveAudio();
    }

    @Override
    public boolean supportsInteractiveImage() {
        return info.getPdfContentInfo() != null && info.getPdfContentInfo().isSupportInteractiveImage();
    }

    @Override
    public String getCoverUrl() {
        return info.getCoverImageUrl();
    }

    /**
     * Each name is followed by " ," and chop removes only the last character, so authors Ann and
     * Bob give "Ann ,Bob ". An empty author list gives an empty string. The cast expects every
     * element to be a BookDetailAuthor.
     */
    @Override
    public String getAuthorNames() {
        String authorNames = "";
        for (Object author : info.getAuthors()) {
            authorNames = authorNames.concat(((BookDetailAuthor) author).getName());
            authorNames += " ,";
        }

        return StringUtils.chop(authorNames);
    }

    @Override
    public String getAuthorUrl() {
        return org.springframework.util.CollectionUtils.isEmpty(info.getAuthors()) ? "" : info.getAuthors().get(0).getLinkSortUrl();
    }

    @Override
    public String getTitle() {
        return info.getName();
    }

    @Override
    public String getPriceText() {
        return priceText(info);
    }

    /**
     * Built from the best-seller rank as given, so rank 12 reads "#12 Overall".
     */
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

    @Override
    public String getPrimaryCategoryUrl() {
        if (info.getPrimaryCategory() == null) {
            return "";
        }

        return info.getPrimaryCategory().getLinkSortUrl();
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

        return info.getSecondaryCategory().getLinkSortUrl();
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
        return info.getPublisher().getLinkSortUrl();
    }

    @Override
    public String getCode() {
        return info.getCode();
    }

    @Override
    public String getHeadCode() {
        return info.getHeadCode();
    }

    @Override
    public boolean isMarker() {
        return info.isMarker();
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
        return info.getIssueDate();
    }

    // A book detail carries no series and no secondary credit.
    @Override
    public String getSeries() {
        return "-";
    }

    @Override
    public String getSecondaryCredit() {
        return "-";
    }

    public BookDetailInfo getInfo() {
        return info;
    }

    private String getFormatLabel(List<Integer> formatNames) {
        if (formatNames.isEmpty()) {
            return "PDF";
        }

        return formatNames.get(0).byteValue() == 3 ? "EPUB" : "PDF";
    }

    /**
     * Lists PDF before EPUB, for whichever content infos exist. Each name gets " , " appended;
     * trim then drops the final space and chop the final comma. Names A and B give "A , B , ",
     * then "A , B ,", then "A , B ". With neither content info the result is an empty string.
     */
    private String joinFormats(BookDetailInfo info) {
        String formatNames = "";
        List<String> formats = new ArrayList<>();
        if (info.getPdfContentInfo() != null) {
            formats.add(ContentFormat.PDF.getDisplayName());
        }

        if (info.getEpubContentInfo() != null) {
            formats.add(ContentFormat.Epub.getDisplayName());
        }

        for (String format : formats) {
            formatNames = formatNames.concat(format).concat(" , ");
        }

        return StringUtils.chop(formatNames.trim());
    }

    /**
     * Empty when the category is missing or its name is null or empty; otherwise the rank and the
     * name, as in "#3 in Fiction". The secondary rank text below follows the same rule with the
     * secondary category and rank.
     */
    private String primaryRankText(BookDetailInfo info) {
        return info.getPrimaryCategory() == null || TextUtils.isEmpty(info.getPrimaryCategory().getName())
                ? ""
                : "#" + info.getPrimaryCategoryRank() + " in " + info.getPrimaryCategory().getName();
    }

    /**
     * Same format as the audio price: the cover price with two decimals, a space, then its
     * currency, so 9.9 and USD give "9.90 USD".
     */
    private String priceText(BookDetailInfo info) {
        return String.format("%.02f", Float.valueOf(info.getCoverPrice()))
                + " "
                + info.getCoverPriceCurrency();
    }

    private String secondaryRankText(BookDetailInfo info) {
        return info.getSecondaryCategory() == null || TextUtils.isEmpty(info.getSecondaryCategory().getName())
                ? ""
                : "#" + info.getSecondaryCategoryRank() + " in " + info.getSecondaryCategory().getName();
    }
}

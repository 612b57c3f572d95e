/*
 * Adapts a BookDetailInfo to the common DetailInfo. Page count and size come from the PDF content
 * info when present, otherwise from the EPUB one. Interactive size comes only from PDF, with 0,
 * "-" or "" when nothing applies. Language, country and summary turn null or empty into "", so a
 * ": " prefix in the fragment shows ": " rather than ": null". The sale date is reformatted.
 */
package melnevex.libv3.ui.v4.detail.ui.common.info.model;

import android.text.TextUtils;

import com.appconfig.AppConfig;

import melnevex.lib.v3.utils.DateUtils;
import melnevex.libv3.servicev4.shop.detail.book.model.BookDetailInfo;

public class BookDetailInfoWrapper implements DetailInfo {

    private BookDetailInfo bookInfo;

    public BookDetailInfoWrapper(BookDetailInfo bookInfo) {
        this.bookInfo = bookInfo;
    }

    @Override
    public String getIsbn() {
        return bookInfo.getIsbn();
    }

    @Override
    public int getPageCount() {
        // PDF wins when both content infos exist. With neither, the count is 0, which the book
        // fragment shows as ": 0".
        if (bookInfo.getPdfContentInfo() != null){
            return bookInfo.getPdfContentInfo().getPageCount();
        }else if (bookInfo.getEpubContentInfo() != null){
            return bookInfo.getEpubContentInfo().getPageCount();
        }else {
            return 0;
        }
    }

    @Override
    public String getSize() {
        // "-" stays only when there is neither PDF nor EPUB content. An EPUB of 2048 bytes gives
        // "2048 Bytes".
        String displayText = "-";

        if (bookInfo.getPdfContentInfo() != null) {
            displayText = bookInfo.getPdfContentInfo().getTotalPagesSizeDisplayText();
        } else if (bookInfo.getEpubContentInfo() != null) {
            // EPUB content falls back to the raw file size in bytes
            displayText = bookInfo.getEpubContentInfo().getFileSizeInBytes() + " Bytes";
        }


        return displayText;
    }

    @Override
    public String getInteractiveSize() {
        // Only PDF content supplies this value, so an EPUB-only book also gets "".
        if (bookInfo.getPdfContentInfo() != null) {
            return bookInfo.getPdfContentInfo().getInteractiveSizeDisplayText();
        } else {
            return "";
        }
    }

    @Override
    public String getLanguage() {
        if (!TextUtils.isEmpty(bookInfo.getLanguage())) {
            return bookInfo.getLanguage();
        } else {
            return "";
        }
    }

    @Override
    public String getCountry() {
        if (!TextUtils.isEmpty(bookInfo.getCountry())) {
            return bookInfo.getCountry();
        } else {
            return "";
        }
    }

    @Override
    public String getSaleDate() {

        // Null or empty gives "". Anything else is parsed with AppConfig.DATE_FORMAT_PATTERN and
        // rewritten in the "MMMM d , yyyy" pattern.
        if (!TextUtils.isEmpty(bookInfo.getMelnevexSaleDate())) {
            return DateUtils.convertDateStringToDateString(bookInfo.getMelnevexSaleDate(), AppConfig.DATE_FORMAT_PATTERN, "MMMM d , yyyy");
        } else {
            return "";
        }
    }

    @Override
    public String getSummary() {
        if (!TextUtils.isEmpty(bookInfo.getSummary())) {
            return bookInfo.getSummary();
        } else {
            return "";
        }
    }
}

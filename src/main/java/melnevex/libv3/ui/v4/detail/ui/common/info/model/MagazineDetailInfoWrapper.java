/*
 * Adapts a MagazineDetailInfo to the common DetailInfo. ISBN, page count, size, interactive size
 * and sale date are read from the available issue. Each of these first checks that the issue
 * exists, and where needed its PDF content info too, and falls back to "", 0 or "-". Language,
 * country and summary belong to the magazine itself and turn null or empty into "".
 */
package melnevex.libv3.ui.v4.detail.ui.common.info.model;

import android.text.TextUtils;

import com.appconfig.AppConfig;

import melnevex.lib.v3.utils.DateUtils;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

public class MagazineDetailInfoWrapper implements DetailInfo {

    private MagazineDetailInfo magazineInfo;

    public MagazineDetailInfoWrapper(MagazineDetailInfo magazineInfo) {
        this.magazineInfo = magazineInfo;
    }

    @Override
    public String getIsbn() {
        return hasAvailableIssue() ? magazineInfo.getAvailableIssue().getIsbn() : "";
    }

    @Override
    public int getPageCount() {
        if (hasPdfContent()) {
            return magazineInfo.getAvailableIssue().getPdfContentInfo().getPageCount();
        }else{
            return 0;
        }
    }

    /**
     * Guards every read of the available issue. getAvailableIssue is called again on each access
     * rather than kept in a field.
     */
    private boolean hasAvailableIssue(){
        return magazineInfo.getAvailableIssue() != null;
    }


    /**
     * Short-circuits, so getPdfContentInfo is only called on a non-null issue. True means the
     * issue and its PDF info are both non-null.
     */
    private boolean hasPdfContent() {
        return hasAvailableIssue() && magazineInfo.getAvailableIssue().getPdfContentInfo() != null;
    }

    @Override
    public String getSize() {
        // There is no EPUB branch here, so without PDF content the size stays "-".
        String displayText = "-";

        if (hasPdfContent()) {
            displayText = magazineInfo.getAvailableIssue().getPdfContentInfo().getTotalPagesSizeDisplayText();
        }

        return displayText;
    }

    @Override
    public String getInteractiveSize() {
        if (hasPdfContent()) {
            return magazineInfo.getAvailableIssue().getPdfContentInfo().getInteractiveSizeDisplayText();
        } else {
            return "";
        }
    }

    @Override
    public String getLanguage() {
        if (!TextUtils.isEmpty(magazineInfo.getLanguage())) {
            return magazineInfo.getLanguage();
        } else {
            return "";
        }
    }

    @Override
    public String getCountry() {
        if (!TextUtils.isEmpty(magazineInfo.getCountry())) {
            return magazineInfo.getCountry();
        } else {
            return "";
        }
    }

    @Override
    public String getSaleDate() {

        // Both checks must pass before converting. A missing issue or an empty sale date gives "".
        if (hasAvailableIssue() && !TextUtils.isEmpty(magazineInfo.getAvailableIssue().getMelnevexSaleDate())) {
            return DateUtils.convertDateStringToDateString(magazineInfo.getAvailableIssue().getMelnevexSaleDate(), AppConfig.DATE_FORMAT_PATTERN, "MMMM d , yyyy");
        } else {
            return "";
        }
    }

    @Override
    public String getSummary() {
        if (!TextUtils.isEmpty(magazineInfo.getSummary())) {
            return magazineInfo.getSummary();
        } else {
            return "";
        }
    }
}

/*
 * Adapts a MagazineDetailInfo to DetailInfoItem. The head code comes from the magazine itself,
 * every other field comes from its available issue, and the message is composed from two string
 * resources.
 */
package melnevex.libv3.ui.v4.detail.ui.common.detailinfo;

import android.content.Context;

import melnevex.libv3.R;
import melnevex.libv3.servicev4.shop.detail.magazine.model.MagazineDetailInfo;

public class MagazineInfoItem implements DetailInfoItem {
    private final MagazineDetailInfo magazineInfo;

    public MagazineInfoItem(MagazineDetailInfo magazineInfo) {
        this.magazineInfo = magazineInfo;
    }

    @Override
    public String getCode() {
        // Code, link, cover and name all come from getAvailableIssue(), so they describe that one
        // issue, while getHeadCode describes the magazine as a whole.
        return magazineInfo.getAvailableIssue().getCode();
    }

    @Override
    public String getHeadCode() {
        return magazineInfo.getHeadCode();
    }

    @Override
    public String getUrl() {
        return "http://www.readshelf.example/info.aspx?pid=" + magazineInfo.getAvailableIssue().getCode();
    }

    @Override
    public String getCoverImageUrl() {
        return magazineInfo.getAvailableIssue().getCoverImageUrl();
    }

    @Override
    public String getName() {
        return magazineInfo.getAvailableIssue().getName();
    }

    @Override
    public String getMessage(Context context) {
        // The result is the intro text, a space, the issue name, a space and the source text,
        // followed by a fixed literal appended with no separating space.
        return context.getString(R.string.magazine_message_intro) + " " + getName() + " " + context.getString(R.string.magazine_message_source) + "Readshelf";
    }

}

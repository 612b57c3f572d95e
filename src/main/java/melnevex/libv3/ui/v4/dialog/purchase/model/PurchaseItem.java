package melnevex.libv3.ui.v4.dialog.purchase.model;

import java.io.Serializable;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.v4.detail.ui.common.info.model.DetailInfo;
import melnevex.libv3.ui.v4.item.info.ContentInfo;

/**
 * The item of a detail page as the purchase flow sees it: its codes, cover, title and author come
 * from the page's detail info; an issue's name is its title.
 */
public class PurchaseItem implements Serializable, ContentInfo {

    private final DetailInfo detailInfo;
    private final ContentType contentType;

    public PurchaseItem(DetailInfo detailInfo, ContentType contentType) {
        this.detailInfo = detailInfo;
        this.contentType = contentType;
    }

    @Override
    public String getCoverUrl() {
        return detailInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return detailInfo.getTitle();
    }

    @Override
    public String getAuthor() {
        return detailInfo.getAuthor();
    }

    @Override
    public String getIssueName() {
        return detailInfo.getTitle();
    }

    @Override
    public String getIssueTitle() {
        return detailInfo.getTitle();
    }

    @Override
    public String getCategory() {
        return detailInfo.getCategory();
    }

    @Override
    public String getIssueCode() {
        return detailInfo.getCode();
    }

    @Override
    public String getHeadCode() {
        return detailInfo.getHeadCode();
    }

    /**
     * An issue's head code is its magazine's code, under which the purchase flow asks for the title's options.
     */
    @Override
    public String getMagazineCode() {
        return detailInfo.getHeadCode();
    }

    /**
     * A detail page's item is bought on its own, so it names no parent bundle.
     */
    @Override
    public String getParentCode() {
        return null;
    }

    @Override
    public ContentType getContentType() {
        return contentType;
    }

    @Override
    public boolean isMarker() {
        return false;
    }
}

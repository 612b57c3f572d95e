/*
 * Wraps a feature ContentItem as ContentInfo, reading each value from it on demand. When the item
 * is a ShopItem, its tag acts as the parent code, and that tag also takes priority as the issue
 * code.
 */
package melnevex.libv3.ui.v4.item.info;

import android.text.TextUtils;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.shopitem.ShopItem;

public class FeatureInfoAdapter implements ContentInfo {

    private ContentItem featureInfo;

    public FeatureInfoAdapter(ContentItem featureInfo) {
        this.featureInfo = featureInfo;
    }


    @Override
    public String getCoverUrl() {
        return featureInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return featureInfo.getTitle();
    }

    @Override
    public String getAuthor() {
        return featureInfo.getSubtitle();
    }

    @Override
    public String getIssueName() {
        return featureInfo.getSubtitle();
    }

    /**
     * TextUtils.isEmpty treats both null and "" as empty, so a plain ContentItem or an untagged
     * ShopItem falls back to the item's own code, while a ShopItem tagged T yields T.
     */
    @Override
    public String getIssueCode() {
        if (!TextUtils.isEmpty(getParentCode())) {
            return getParentCode();
        }
        return featureInfo.getCode();
    }

    @Override
    public String getHeadCode() {
        return featureInfo.getHeadCode();
    }

    @Override
    public ContentType getContentType() {
        return featureInfo.getContentType();
    }

    @Override
    public String getParentCode() {
        if (featureInfo instanceof ShopItem) {
            return ((ShopItem) featureInfo).getTag();
        }
        return null;
    }

    @Override
    public boolean isMarker() {
        return false;
    }
}

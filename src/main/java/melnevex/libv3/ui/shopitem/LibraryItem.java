/*
 * Adapts a UserLibraryInfo entry from the user's library to the ShopItem contract, so a library
 * entry can be listed and opened the same way as a shop item. Title, description and target URL
 * are chosen from the entry's content type, and the remaining getters either read the wrapped
 * entry directly or return fixed empty strings, zero or false. The target is the V4 shop base plus
 * the entry's path for SKILLLANE entries, and an app-scheme shop link built from a localized type
 * label and the issue code for all other types. The tag is the only mutable value, because
 * setPrice and setPriceLabel ignore their input.
 */
package melnevex.libv3.ui.shopitem;

import android.content.res.Resources;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.libv3.R;

public class LibraryItem implements ShopItem {

    private UserLibraryInfo libraryInfo;
    private String tag;

    public LibraryItem(UserLibraryInfo libraryInfo) {
        this.libraryInfo = libraryInfo;
    }

    @Override
    public String getTargetUrl() {
        if(libraryInfo.getContentType() == ContentType.SKILLLANE) {
            return ServiceUrls.getShopV4Url() + libraryInfo.getPath();
        } else {
            return StorageManager.appTag + "://shop/" + resolveTypeLabel() + "/issue?id=" + getProductId();
        }
    }

    /**
     * Maps the content type to a localized path segment. NEWSPAPER shares the magazine label, and
     * any type not listed (for example WRITER) falls back to the book label, the same as BOOK.
     */
    private String resolveTypeLabel() {
        ContentType contentType = libraryInfo.getContentType();
        // Needs a context from MelnevexConfig and has no null check for it.
        Resources res =  MelnevexConfig.getInstance().getContext().getResources();
        if(contentType == ContentType.BOOK) {
            return res.getString(R.string.book);
        } else if( contentType == ContentType.MAGAZINE
                || contentType == ContentType.NEWSPAPER) {
            return res.getString(R.string.magazine);
        } else if(contentType == ContentType.DISNEYBOOK) {
            return res.getString(R.string.disney);
        } else if(contentType == ContentType.AUDIO) {
            return res.getString(R.string.audio);
        } else {
            return res.getString(R.string.book);
        }
    }

    @Override
    public String getCoverUrl() {
        return libraryInfo.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return pickTitle(libraryInfo);
    }

    /**
     * Shop-only display fields that a library entry does not carry return empty strings or zero
     * rather than null, so views can render them without null checks.
     */
    @Override
    public String getPrice() {
        return "";
    }

    @Override
    public String getAuthor() {
        return "";
    }

    @Override
    public double getRating() {
        return 0;
    }

    @Override
    public String getHighlightedText() {
        return "";
    }

    @Override
    public String getHighlightedColor() {
        return "";
    }


    @Override
    public String getProductId() {
        return libraryInfo.getIssueCode();
    }

    @Override
    public String getMagazineCode() {
        return libraryInfo.getMagazineCode();
    }

    @Override
    public String getDescription() {
        // SKILLLANE shows the course instructor, magazines and newspapers show the entry name, and
        // every other type shows the author.
        if(libraryInfo.getContentType() == ContentType.SKILLLANE) {
            return libraryInfo.getInstructor();
        } else if(libraryInfo.getContentType() != ContentType.MAGAZINE&&libraryInfo.getContentType() != ContentType.NEWSPAPER){
            return libraryInfo.getAuthor();
        } else {
            return libraryInfo.getName();
        }
    }

    /**
     * Library entries are never flagged as samples, whatever the wrapped entry holds.
     */
    @Override
    public boolean isSample() {
        return false;
    }

    @Override
    public boolean isMature() {
        return libraryInfo.isMatureContent();
    }

    @Override
    public String getPriceLabel() {
        return "";
    }

    @Override
    public ContentType getContentType() {
        return libraryInfo.getContentType();
    }

    /**
     * getSource and getData both return the same wrapped entry object.
     */
    @Override
    public Object getSource() {
        return libraryInfo;
    }

    /** LibraryItemViewHolder reads the entry as the item's data. */
    @Override
    public Object getData() {
        return libraryInfo;
    }

    /**
     * Book, Disney, WRITER and audio entries show the series name when the entry can be grouped,
     * and otherwise the item name. Magazines and newspapers show the publication name, and
     * anything else uses the reader display title.
     */
    private String pickTitle(UserLibraryInfo libraryInfo) {
        if(libraryInfo.isBookType() || libraryInfo.isDisney()
                || libraryInfo.getContentType() == ContentType.WRITER||libraryInfo.isAudioType()) {
            //If has series , use series name
            if(libraryInfo.canHaveGroup()) {
                return libraryInfo.getBookSeriesName();
            } else {
                return libraryInfo.getName();
            }
        } else if(libraryInfo.isMagazineType() || libraryInfo.isNewsPaperType()) {
            return libraryInfo.getMagazineName();
    } else {
        return libraryInfo.getDisplayTitleReader();
    }
}

/**
 * The tag starts null and is the only value on this item that a caller can change.
 */
@Override
public void setTag(String tag) {
        this.tag = tag;
        }

@Override
public String getTag() {
        return this.tag;
        }

@Override
public void setPrice(float price) {
        //Not used
        }

@Override
public void setPriceLabel(String priceLabel) {
        //Not used
        }

/**
 * Library entries expose no alternative payment data, so both payment getters return empty strings
 * rather than null.
 */
@Override
public String getOtherPaymentProductId() {
        return "";
        }

@Override
public String getOtherPaymentMethodCode() {
        return "";
        }
}

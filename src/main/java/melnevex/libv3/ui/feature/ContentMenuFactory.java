/*
 * Builds the MenuItem2 entries for a content item's menu from its content type, whether it is a
 * comic or novel, and whether a demo exists. createMenuItems calls the private builders for the
 * type, sample/preview and wishlist items, picks which ones to include, and always ends with a
 * share item carrying six children. The wishlist label also depends on the current screen in
 * ScreenHolder and the session in UserManager, so both must be ready before a menu is built.
 */
package melnevex.libv3.ui.feature;

import android.content.Context;
import android.content.res.Resources;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.custom.menu.MenuItem2;
import melnevex.lib.ui.custom.menu.MenuStrings;
import melnevex.libv3.R;
import melnevex.libv3.ui.base.fragments.ScreenHolder;

public class ContentMenuFactory {

    /**
     * Order is the type item, then any sample and wishlist items, then share; a magazine with
     * isComicOrNovel false gives type, preview, wishlist, share, and with it true gives type,
     * preview, share.
     */
    public static List<MenuItem2> createMenuItems(Context context, int contentType, boolean isComicOrNovel, boolean hasDemo) {
        Resources resources = context.getResources();

        // The sample and wishlist items are built even when the branches below leave them out, so
        // createCategoryItem consults the screen and session on every call.
        MenuItem2 displayOrPreviewMenuItem = createDisplayItem(hasDemo, contentType, resources);

        MenuItem2 wishListMenuItem = createCategoryItem(contentType, resources);

        MenuItem2 typeMenuItem = createTypeItem(resources, contentType, isComicOrNovel);

        List<MenuItem2> menuItems = new ArrayList<>();
        menuItems.add(typeMenuItem);
        if (!isComicOrNovel) {
            // no sample or wishlist items for skilllane
            if (contentType != ContentType.SKILLLANE.getIntValue()) {
                menuItems.add(displayOrPreviewMenuItem);
                menuItems.add(wishListMenuItem);
            }
        } else {
            // only magazines and newspapers get the sample item here
            if (contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {
                menuItems.add(displayOrPreviewMenuItem);
            }
        }
        menuItems.add(createDefaultItems(resources));
        return menuItems;
    }

    private static MenuItem2 createTypeItem(Resources resources, int contentType, boolean isComicOrNovel) {
        String typeMenuString;
        int typeMenuID;
        // Only the comic-or-novel path looks at contentType: audio gets id 14 and its own label,
        // Skilllane and every other type there share id 13 with different labels, and all
        // remaining content gets id 5.
        if (isComicOrNovel) {
            if (contentType == ContentType.AUDIO.getIntValue()) {
                typeMenuID = 14;
                typeMenuString = resources.getString(R.string.menu_type_audio);
            } else if (contentType == ContentType.SKILLLANE.getIntValue()) {
                typeMenuID = 13;
                typeMenuString = resources.getString(R.string.menu_type_skilllane);
            } else {
                typeMenuID = 13;
                typeMenuString = resources.getString(R.string.menu_type_comic);
            }
        } else {
            typeMenuID = 5;
            typeMenuString = resources.getString(R.string.menu_type_default);
        }
        return new MenuItem2(typeMenuID, typeMenuString, resources.getDrawable(R.drawable.ic_menu_type));
    }

    private static MenuItem2 createDefaultItems(Resources resources) {
        // Returns a single share item (id 1) whose children, in order, are report, tag, together,
        // tweet, email and code, rather than separate top-level entries.
        MenuItem2 shareItem = new MenuItem2(1, resources.getString(R.string.menu_share), resources.getDrawable(R.drawable.ic_menu_share));

        MenuItem2 reportMenuItem = new MenuItem2(-1, resources.getString(R.string.menu_report), resources.getDrawable(R.drawable.ic_menu_report));
        MenuItem2 tagMenuItem = new MenuItem2(7, resources.getString(R.string.menu_tag), resources.getDrawable(R.drawable.ic_menu_tag));
        MenuItem2 togetherMenuItem = new MenuItem2(8, resources.getString(R.string.menu_together), resources.getDrawable(R.drawable.ic_menu_together));
        MenuItem2 tweetMenuItem = new MenuItem2(9, resources.getString(R.string.menu_tweet), resources.getDrawable(R.drawable.ic_menu_tweet));
        MenuItem2 emailMenuItem = new MenuItem2(10, resources.getString(R.string.menu_email), resources.getDrawable(R.drawable.ic_menu_email));
        MenuItem2 codeMenuItem = new MenuItem2(15, resources.getString(R.string.menu_code), resources.getDrawable(R.drawable.ic_menu_code));

        List<MenuItem2> children = new ArrayList<>();
        children.add(reportMenuItem);
        children.add(tagMenuItem);
        children.add(togetherMenuItem);
        children.add(tweetMenuItem);
        children.add(emailMenuItem);
        children.add(codeMenuItem);

        shareItem.addChildren(children);
        return shareItem;
    }

    /**
     * Builds the sample/preview item; its label depends on whether a demo exists and on the content type.
     *
     * @param hasDemo whether the content has a demo (ignored for Disney books)
     * @return DisplayMenuItem
     */
    private static MenuItem2 createDisplayItem(boolean hasDemo, int contentType, Resources resources) {
        // With a demo and not a Disney book, magazines and newspapers get previewLabel, audio gets
        // playSampleLabel and others getSampleLabel; otherwise magazines and newspapers get
        // previewUnavailableLabel and the rest getSampleUnavailableLabel, so a Disney book with a
        // demo ends up with getSampleUnavailableLabel.
        String displayMenuLabel = hasDemo && contentType != ContentType.DISNEYBOOK.getIntValue() ? contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue() ? MenuStrings.previewLabel : contentType == ContentType.AUDIO.getIntValue() ? MenuStrings.playSampleLabel : MenuStrings.getSampleLabel : contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue() ? MenuStrings.previewUnavailableLabel : MenuStrings.getSampleUnavailableLabel;
        return new MenuItem2(0, displayMenuLabel, resources.getDrawable(R.drawable.ic_menu_sample));
    }

    /**
     * createCategoryItem
     *
     * @param contentType Disney books and novels get the unavailable label
     * @return MenuItem2 for wishlist
     */
    private static MenuItem2 createCategoryItem(int contentType, Resources resources) {
        String categoryLabel;
        if (!(contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue())) {
            // Comparing the current screen's name with the wishlist screen string decides whether
            // the item offers removal; this needs ScreenHolder to hold a screen.
            if (ScreenHolder.getInstance().getScreen().getName().equals(resources.getString(R.string.wishlist_screen))) {
                categoryLabel = MenuStrings.removeFromWishlistLabel;
            } else {
                // Unregistered users are offered adding; registered users get
                // checkingWishlistLabel.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    categoryLabel = MenuStrings.addToWishlistLabel;
                } else {
                    categoryLabel = MenuStrings.checkingWishlistLabel;
                }
            }
        } else {
            categoryLabel = MenuStrings.wishlistUnavailableLabel;
        }
        return new MenuItem2(3, categoryLabel, resources.getDrawable(R.drawable.ic_menu_wishlist));
    }
}

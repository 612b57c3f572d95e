/*
 * Most public methods set an action code, then either hand a deep link to DeepLinkRouter2 together
 * with the fragment's activity, the SpiceManager and the content type, or create a ContentActions
 * for book or magazine work. When a widget has no link URL, openWidget and openWidgetSublist build
 * a widget/list link from the widget id instead. removeFromWishlist and the shared
 * openWithPosition both register a listener that passes removed and added events on to the
 * optional ClickCallback, together with a list position.
 */
package melnevex.libv3.callback;

import androidx.fragment.app.Fragment;

import com.octo.android.robospice.SpiceManager;

import melnevex.lib.analytic.AnalyticsFragment2;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ui.custom.menu.ActionMenu;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.utilities.ContentActions;
import melnevex.libv3.utilities.DeepLinkRouter2;

/**
 * Routes shop widget clicks to deep links or ContentActions for one fragment and content type.
 * actionType holds the code of the last entry point used and is passed to every ContentActions
 * created afterwards.
 */
public class WidgetClickHandler implements WidgetNavigator {

    /**
     * Host fragment that supplies the activity for every router and ContentActions call. It must
     * also be an AnalyticsFragment2 for flurry banner clicks to be logged.
     */
    private Fragment fragment;
    /**
     * Request manager passed unchanged to DeepLinkRouter2 and to each ContentActions.
     */
    private SpiceManager spiceManager;

    /**
     * Both start at -1. The constructor replaces contentType, and actionType stays -1 until an
     * open method sets it.
     */
    private int actionType = -1, contentType = -1;
    /**
     * Optional receiver of wishlist outcomes. While it is null, the registered listeners drop the
     * events.
     */
    private ClickCallback callback;

    /**
     * contentType chooses the book or magazine branch in the methods below. Only this constructor
     * assigns it.
     */
    public WidgetClickHandler(Fragment fragment, SpiceManager spiceManager, int contentType){

        this.fragment = fragment;
        this.spiceManager = spiceManager;
        this.contentType = contentType;
    }

    @Override
    public void openWidget(WidgetInfo widget, String bannerTag) {

        // Flurry banners are tracked and opened without a sublist title
        boolean flurryWidget = false;
        // A tag counts as flurry if it contains either marker. A null tag skips this block, and
        // the widget then opens through the sublist route.
        if(bannerTag != null && (bannerTag.contains("BANNER_FLURRY") || bannerTag.contains("BANNER_GROUP_FLURRY"))){

            flurryWidget = true;

            try {
                AnalyticsFragment2 contentFragment = (AnalyticsFragment2) fragment;
                String id = widget.getLinkUrl().substring(widget.getLinkUrl().lastIndexOf("id=") + "id=".length(), widget.getLinkUrl().length());
                contentFragment.getLifecycleTracker().logBannerClicked(widget.getTitle(), id);
            }catch (Exception ex){

            }

            // The flurry branches below call openLink, which takes no tag.
            if(bannerTag.equals("BANNER_GROUP_FLURRY")){
                bannerTag = bannerTag.replace("BANNER_GROUP_FLURRY", "");
            }else{
                bannerTag = "";
            }
        }

        // A non-empty link URL is opened as it is. A null or empty one is replaced by a widget
        // list link built from the widget id.
        if(widget.getLinkUrl() != null && !widget.getLinkUrl().isEmpty()){

            if(flurryWidget) {
                // Flurry widgets open with no subwidget list, at index 0. Other widgets go through
                // openLinkWithSublist with the banner tag.
                DeepLinkRouter2.openLink(widget.getLinkUrl(), null,0, fragment.getActivity(), spiceManager, contentType, widget.isMatureContent());
            }else {
                DeepLinkRouter2.openLinkWithSublist(widget.getLinkUrl(), bannerTag, null, 0, fragment.getActivity(), spiceManager, contentType, widget.isMatureContent());
            }
        }else {

            // Example: widget id 17 gives appTag + "://widget/list?id=17".
            String link = StorageManager.appTag + "://widget/list?id=" + widget.getId();

            if(flurryWidget) {
                DeepLinkRouter2.openLink(link, null, 0, fragment.getActivity(), spiceManager, contentType, widget.isMatureContent());
            }else {
                DeepLinkRouter2.openLinkWithSublist(link, bannerTag, null, 0 ,fragment.getActivity(), spiceManager, contentType, widget.isMatureContent());
            }
        }
    }

    @Override
    public void openWidgetSublist(WidgetInfo widget, String bannerTag, WidgetInfo parent, int selectedIndex) {

        // The parent must be non-null, because its sublist subwidgets and the selected index are
        // passed to the router alongside the link.
        if(widget.getLinkUrl() != null && !widget.getLinkUrl().isEmpty()){

            DeepLinkRouter2.openLinkWithSublist(widget.getLinkUrl(), bannerTag, parent.getSubListSubwidgets(), selectedIndex, fragment.getActivity(), spiceManager, contentType, widget.isMatureContent());
        }else {

            DeepLinkRouter2.openLinkWithSublist(StorageManager.appTag + "://widget/list?id=" + widget.getId(), bannerTag, parent.getSubListSubwidgets(), selectedIndex , fragment.getActivity(), spiceManager, contentType, widget.isMatureContent());
        }
    }

    @Override
    public void openLink(String link, String title) {

        // A plain link opens with no subwidget list, at index 0, with mature content off.
        DeepLinkRouter2.openLinkWithSublist(link, title, null, 0, fragment.getActivity(), spiceManager, contentType, false);
    }

    @Override
    public void openBookOrNovel(String id) {

        // Only book, novel and Disney book types open here. For any other type nothing happens,
        // and actionType keeps its previous value.
        if(contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {

            // actionType must be set before openDefault, because the ContentActions it creates
            // reads this value.
            actionType = 0;
            openDefault(id);
        }
    }

    @Override
    public void addToWishlist(final String url, ActionMenu menu) {

        // Code 3 stays in actionType and is used by later calls such as checkWishlist until
        // another entry point replaces it.
        actionType = 3;

        final String id = url.substring(url.indexOf("?id=") + "?id=".length(), url.length());
        // Book and novel contexts always add to the book wishlist, with BOOK as the type.
        if(contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {

            ContentActions contentActions = new ContentActions(fragment.getActivity(), ContentType.BOOK.getIntValue(), actionType, spiceManager);
            contentActions.addBookToWishlist(id);
        }else {

            // Every other type, Disney book included, is handled by a MAGAZINE ContentActions.
            ContentActions contentActions = new ContentActions(fragment.getActivity(), ContentType.MAGAZINE.getIntValue(), actionType, spiceManager);

            // Magazine links are loaded as a magazine, and any other URL adds the magazine to the wishlist
            // for the id.
            if(url.contains("magazine?id=")){

                contentActions.loadMagazine(id);
            }else{

                contentActions.addMagazineToWishlist(id);
            }
        }
    }

    @Override
    public void removeFromWishlist(final String url, ActionMenu menu, final int position) {

        // Code 4 marks a wishlist removal for the ContentActions created below.
        actionType = 4;

        final String id = url.substring(url.indexOf("?id=") + "?id=".length(), url.length());

        ContentActions contentActions;
        // Only the BOOK type removes from the book wishlist. Every other type is handled as a magazine.
        if(contentType == ContentType.BOOK.getIntValue()) {

            contentActions = new ContentActions(fragment.getActivity(), ContentType.BOOK.getIntValue(), actionType, spiceManager);
            contentActions.removeBookFromWishlist(id);
        }else {

            contentActions = new ContentActions(fragment.getActivity(), ContentType.MAGAZINE.getIntValue(), actionType, spiceManager);

            // A magazine URL loads the magazine instead of removing it.
            if(url.contains("magazine?id=")) {

                contentActions.loadMagazine(id);
            }else {

                contentActions.removeMagazineFromWishlist(id);
            }
        }

        // The listener is registered after the call above. A removed event reports onAccepted and
        // an added event reports onRejected, both with the caller's position.
        contentActions.setWishlistListener(new ContentActions.WishlistListener() {
            @Override
            public void onWishlistRemoved() {

                if(callback != null)
                    callback.onAccepted(position);
            }

            @Override
            public void onWishlistAdded() {

                if(callback != null)
                    callback.onRejected(position);
            }
        });
    }

    @Override
    public void checkWishlist(final String url, ActionMenu menu) {

        // Disney book and novel types do nothing. Others check the wishlist state using the
        // actionType last set.
        if(contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()){

        }else{

            // Uses the raw contentType, whereas addToWishlist maps the type to BOOK or MAGAZINE.
            ContentActions contentActions = new ContentActions(fragment.getActivity(), contentType, actionType, spiceManager);
            contentActions.checkWishlistByUrl(url, menu);
        }
    }

    @Override
    public void purchase(String id) {

        // Each entry point sets its own actionType code before opening. For example, purchase is 5,
        // LINE share 15 and open from action point 13.
        actionType = 5;

        openDefault(id);
    }

    @Override
    public void previewMagazine(String id) {

        // Only newspaper and magazine types preview. For other types actionType is left unchanged
        // and nothing opens.
        if(contentType == ContentType.NEWSPAPER.getIntValue() || contentType == ContentType.MAGAZINE.getIntValue()){

            actionType = 6;

            openDefault(id);
        }
    }

    @Override
    public void shareToFacebook(String id) {

        // Codes 7 to 10 mark Facebook, Twitter, email and SMS shares. Each share method then opens
        // the item through openDefault.
        actionType = 7;

        openDefault(id);
    }

    @Override
    public void shareToTwitter(String id) {

        actionType = 8;

        openDefault(id);
    }

    @Override
    public void shareByEmail(String id) {

        actionType = 9;

        openDefault(id);
    }

    @Override
    public void shareBySms(String id) {

        actionType = 10;

        openDefault(id);
    }

    @Override
    public void shareToLine(String id) {

        actionType = 15;

        openDefault(id);
    }

    @Override
    public void openFromActionPoint(String id) {

        actionType = 13;

        openDefault(id);
    }

    /**
     * Uses position -1, so wishlist callbacks from these entry points report -1 rather than a list
     * index.
     */
    protected void openDefault(final String url){

        openWithPosition(url, -1);
    }

    protected void openWithPosition(String url, final int position){

        // A URL containing "?id=" is cut to the text after it. Anything else, such as a bare id
        // "123", is used unchanged.
        String id = url;
        if(url.contains("?id="))
            id = url.substring(url.indexOf("?id=") + "?id=".length(), url.length());

        ContentActions contentActions = new ContentActions(fragment.getActivity(), contentType, actionType, spiceManager);
        // Content types outside these two groups load nothing, but the listener below is still
        // registered.
        if(contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {

            contentActions.loadBookInfoChecked(id);
        }else if(contentType == ContentType.MAGAZINE.getIntValue() || contentType == ContentType.NEWSPAPER.getIntValue()) {

            // Only a "magazine?id=" URL loads the magazine. A bare id or any other URL loads an
            // issue.
            if(url.contains("magazine?id=")){

                contentActions.loadMagazine(id);

            }else{

                contentActions.loadMagazineIssue(id);
            }
        }

        // Same event mapping as in removeFromWishlist, using the position passed to this method.
        contentActions.setWishlistListener(new ContentActions.WishlistListener() {
            @Override
            public void onWishlistRemoved() {

                if(callback != null)
                    callback.onAccepted(position);
            }

            @Override
            public void onWishlistAdded() {

                if(callback != null)
                    callback.onRejected(position);
            }
        });
    }

    /**
     * Replaces any earlier callback. Passing null stops outcome delivery.
     */
    public void setCallback(ClickCallback callback) {
        this.callback = callback;
    }

    /**
     * Outcome of a wishlist action: onAccepted follows a removal event and onRejected follows an
     * added event.
     */
    public interface ClickCallback{

        void onAccepted(int position);

        void onRejected(int position);
    }
}

/*
 * Builds RoboSpice requests for the store, catalog, user-library, message, payment and
 * subscription services. Most builders join a base URL from ServiceUrls with an endpoint path and
 * hand it, with this object's app code, to a request class; the caller then runs the request on a
 * spice manager. One shared instance holds a static Android context, which the builders read to
 * decide whether parental control is on. If no context has been stored, parental control counts as
 * off. getDataTokenContext supplies the token map for the current session, and
 * startGetAudioWidgetPackage runs the widget-package request itself, copying each known widget
 * link into static AppConfig fields before it calls back.
 */
package melnevex.libv3.service.shop;

import android.content.Context;

import com.appconfig.AppConfig;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.config.StorageManager;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailRequest;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetailResponse;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.lib.v3.service.core.ObItemUrlCore;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.ResourceLoader;
import melnevex.libv3.service.shop.payment.CanPurchaseProductGooglePlayRequest;
import melnevex.libv3.service.shop.payment.CanPurchaseProductRequest;
import melnevex.libv3.service.shop.payment.PaymentResultCore;
import melnevex.libv3.service.shop.payment.PreparePurchaseOnePriceGooglePlayRequest;
import melnevex.libv3.service.subscription.SubscriptionRequest;
import melnevex.libv3.service.subscription.model.SubscriptionResponse;
import melnevex.libv3.servicev4.profile.DefaultValueSkillLaneRequestResultServiceV4;
import melnevex.libv3.servicev4.profile.ObGetSkillLaneConnectServiceV4;
import melnevex.libv3.servicev4.profile.ObGetSkillLaneProfileConnectedServiceV4;
import melnevex.libv3.servicev4.profile.ProfileSkillLaneRequestResultServiceV4;

/**
 * Every builder returns a new request that has not been run yet. The only state it shares with the
 * others is the static context and the app code field, so a maintainer can add an endpoint by
 * copying any builder.
 */
public class ObServiceContext {
    /**
     * Public and not final, so any code can replace it. getInstance returns whatever this field
     * holds at that moment.
     */
    public static ObServiceContext INSTANCE = new ObServiceContext();

    /**
     * Static, so all instances share it. It stays null until createInstance runs, and every
     * parental-control check below treats null as disabled.
     */
    private static Context mContext;

    /**
     * Read from StorageManager.folderName once, when the instance is constructed during class
     * initialisation. A later change to folderName is not seen here. Most builders send this value
     * rather than an app code passed by the caller.
     */
    private String appcode = StorageManager.folderName;

    /**
     * Only stores the context; it builds nothing. It should run before any parental-control-aware
     * builder, or those builders will send the flag as false.
     */
    public void createInstance( Context context ) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    public static ObServiceContext getInstance() {
        return INSTANCE;
    }

    /**
     * Returns a fresh map with four entries each time. For a guest the token is "Guest" and
     * IsTestUser is false. For a registered session both come from the account's current token.
     */
    public Map<String, Object> getDataTokenContext() {
        Map<String, Object> data = new HashMap<>();
        String token = "Guest";
        boolean isTest = false;
        // The session is looked up again on every call, so a login or logout between calls changes
        // the result.
        if (UserManager.getInstance().getSession().isRegistered()) {
            isTest = UserManager.getInstance().getSession().getAccount().isTestUser();
            token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        }
        data.put("TokenKey", token);
        data.put("IsTestUser", isTest);
        data.put("AppCode", appcode);
        // Stored as a boxed Integer, not a String.
        data.put("TokenVersion", 2);
        return data;
    }

    /*********************************************
     * Common Request
     ***********************************************/
    // PREVIEW
    public SpringAndroidSpiceRequest<PreviewRequestResult> requestPreview( int itemId, String contentType, String appcode ) {
        // Uses the book-service base, not the store base. Two app codes reach the request: this
        // object's field first, then the caller's parameter.
        String url = ServiceUrls.getBookServiceUrl() + "GetAssetFiles";
        return new ObRequestPreview(url, this.appcode, itemId, contentType, appcode);
    }

    // SUBMITREVIEW
    public SpringAndroidSpiceRequest<Object> requestObSubmitReview( int itemId, String contentType, String appcode, String msg, int rating, String subject ) {
        // The field app code and the caller's app code are both passed, the same way as in the
        // preview builder.
        String url = ServiceUrls.getStoreUrl() + "SubmitItemReview";
        return new ObSubmitReview(url, this.appcode, itemId, contentType, appcode, msg, rating, subject);
    }

    // SUBMITCHAT
    public SpringAndroidSpiceRequest<Object> requestObSubmitChat( int itemId, String contentType, String appcode, String msg, String subject ) {
        String url = ServiceUrls.getStoreUrl() + "SubmitItemMessage";
        return new ObSubmitChat(url, this.appcode, itemId, contentType, appcode, msg, subject);
    }

    // GETOOKBEEMEFREE
    public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestGetMelnevexMeFree( String magazineCode, String appcode ) {
        // The path is built from the caller's app code, not the field. For example, app code X and
        // magazine code M1 give base + "app/X/magazineIssue/M1".
        String url = ServiceUrls.getCatalogUrl() + "app/" + appcode + "/magazineIssue/" + magazineCode;
        return new ObserviceMelnevexMeFree(url, appcode);
    }

    // GETOOKBEEMEFREE
    public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestMelnevexMeFreeForBook( String bookCode, String appcode ) {
        // Same shape as the magazine-issue URL, with a "book" segment and the same request class.
        String url = ServiceUrls.getCatalogUrl() + "app/" + appcode + "/book/" + bookCode;
        return new ObserviceMelnevexMeFree(url, appcode);
    }

    // GETOOKBEEMEFREEFORAUDIO
    public SpringAndroidSpiceRequest<ObMeFreeRequestResult> requestMelnevexMeFreeForAudio( String audioFileUrl, String appcode ) {
        // The audio value is inserted into the path without changes, so any slashes in it become
        // extra path segments.
        String url = ServiceUrls.getCatalogUrl() + "app/" + appcode + "/audio/" + audioFileUrl;
        return new ObserviceMelnevexMeFree(url, appcode);
    }

    // GETBACKISSUE
    public SpringAndroidSpiceRequest<WidgetListRequestResult> requestGetBackIssueByMagazineCode( String code ) {
        // Sends the field app code and the magazine code to the back-issue widget endpoint.
        String url = ServiceUrls.getStoreUrl() + "GetWidgetBackIssueMagazine";
        return new GetWidgetBackIssueMagazine(url, this.appcode, code);
    }

    /*********************************************
     * Home Request
     ***********************************************/
    // WidgetByID
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestGetWidgetByID( String id ) {
        // The parental-control lookup needs a context. Without one the widget request is built
        // with the flag false.
        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }
        String url = ServiceUrls.getStoreUrl() + "GetWidgetInfo";
        // The caller's id is sent unchanged. The wrappers below differ only in the fixed id they
        // pass here.
        return new ObGetWidgetByID( url, this.appcode, id, isEnableParentalControl );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureBook() {
        // Each feature and search wrapper passes a fixed id that starts with "0.", followed by the
        // section name.
        return requestGetWidgetByID( "0.feature_book" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureMagazine() {
        return requestGetWidgetByID( "0.feature_magazine" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureNewspaper() {
        return requestGetWidgetByID( "0.feature_newspaper" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureDisney() {
        return requestGetWidgetByID( "0.feature_disney" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestFeatureNovel() {
        return requestGetWidgetByID( "0.feature_novel" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestSearchBookIDInfo() {
        return requestGetWidgetByID( "0.search_book" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestSearchMagazineIDInfo() {
        return requestGetWidgetByID( "0.search_magazine" );
    }

    //*********Search Result *********/
    public SpringAndroidSpiceRequest<SearchBookInfoResult> requestSearchBookInfo( String searchKey, String sortBy, int offset, int limit ) {
        // The request constructor takes limit before offset, the reverse of this method's
        // parameter order. Keep that in mind when changing either signature.
        String url = ServiceUrls.getStoreUrl() + "SearchBookInfo";
        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }
        return new ObSearchBookInfo( url, this.appcode, searchKey, sortBy, limit, offset, isEnableParentalControl );

    }

    /**
     * Same parental-control fallback and the same limit-then-offset argument order as the book
     * search.
     */
    public SpringAndroidSpiceRequest<SearchMagazineInfoResult> requestSearchMagazineInfo( String searchKey, String sortBy, int offset, int limit ) {
        String url = ServiceUrls.getStoreUrl() + "SearchMagazineInfo";
        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }
        return new ObSearchMagazineInfo( url, this.appcode, searchKey, sortBy, limit, offset, isEnableParentalControl );
    }

    /**
     * Same pattern as the book search, aimed at the SearchDisneyInfo endpoint.
     */
    public SpringAndroidSpiceRequest<SearchDisneyInfoResult> requestSearchDisneyInfo( String searchKey, String sortBy, int offset, int limit ) {
        String url = ServiceUrls.getStoreUrl() + "SearchDisneyInfo";
        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }
        return new ObSearchDisneyInfo( url, this.appcode, searchKey, sortBy, limit, offset, isEnableParentalControl );
    }

    /**
     * Same pattern as the book search, aimed at the SearchNovelInfo endpoint.
     */
    public SpringAndroidSpiceRequest<SearchNovelInfoResult> requestSearchNovelInfo( String searchKey, String sortBy, int offset, int limit ) {
        String url = ServiceUrls.getStoreUrl() + "SearchNovelInfo";
        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }
        return new ObSearchNovelInfo( url, this.appcode, searchKey, sortBy, limit, offset, isEnableParentalControl );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerBookPaid() {
        // The top-seller ids pair a section name with a "_paid" or "_free" suffix, and every one
        // of them goes through the same widget request.
        return requestGetWidgetByID( "0.topseller_book_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerBookFree() {
        return requestGetWidgetByID( "0.topseller_book_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerMagazinePaid() {
        return requestGetWidgetByID( "0.topseller_magazine_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerMagazineFree() {
        return requestGetWidgetByID( "0.topseller_magazine_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNewspaperPaid() {
        return requestGetWidgetByID( "0.topseller_newspaper_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNewspaperFree() {
        return requestGetWidgetByID( "0.topseller_newspaper_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerDisneyBookPaid() {
        return requestGetWidgetByID( "0.topseller_disney_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerDisneyBookFree() {
        return requestGetWidgetByID( "0.topseller_disney_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNovelFree() {
        return requestGetWidgetByID( "0.topseller_novel_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestTopsellerNovelPaid() {
        return requestGetWidgetByID( "0.topseller_novel_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestCategories() {
        // Category widgets use the same widget-by-id path as the home sections.
        return requestGetWidgetByID( "0.categories" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseBookPaid() {
        // The new-release ids follow the same section-plus-paid-or-free naming as the top-seller
        // ids.
        return requestGetWidgetByID( "0.newrelease_book_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseBookFree() {
        return requestGetWidgetByID( "0.newrelease_book_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseMagazinePaid() {
        return requestGetWidgetByID( "0.newrelease_magazine_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseMagazineFree() {
        return requestGetWidgetByID( "0.newrelease_magazine_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNewspaperPaid() {
        return requestGetWidgetByID( "0.newrelease_newspaper_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNewspaperFree() {
        return requestGetWidgetByID( "0.newrelease_newspaper_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseDisneyPaid() {
        return requestGetWidgetByID( "0.newrelease_disney_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseDisneyFree() {
        return requestGetWidgetByID( "0.newrelease_disney_free" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNovelPaid() {
        return requestGetWidgetByID( "0.newrelease_novel_paid" );
    }

    public SpringAndroidSpiceRequest<WidgetRequestResult> requestNewreleaseNovelFree() {
        return requestGetWidgetByID( "0.newrelease_novel_free" );
    }

    /*********************************************
     * Magazine Request
     ***********************************************/
    // MAGAZINE INFO
    public SpringAndroidSpiceRequest<MagazineRequestResult> requestMagazineInfo( List<String> magazineCodes ) {
        // Sends the whole list of codes in one request to GetMagazineInfosEx.
        String url = ServiceUrls.getStoreUrl() + "GetMagazineInfosEx";
        return new ObMagazineInfoRequest( url, appcode, magazineCodes );
    }

    /**
     * Wraps a single code in a new one-element ArrayList. A null code becomes a null element
     * rather than an empty list.
     */
    public SpringAndroidSpiceRequest<MagazineRequestResult> requestMagazineInfo( String magazineCode ) {
        List<String> magazineCodes = new ArrayList<>();
        magazineCodes.add( magazineCode );
        return requestMagazineInfo( magazineCodes );
    }

    // MAGAZINE ISSUE INFO
    public SpringAndroidSpiceRequest<MagazineIssueRequestResult> requestMagazineIssueInfo( List<String> contentCodes ) {
        // Sends the list of content codes in one request.
        String url = ServiceUrls.getStoreUrl() + "GetMagazineIssueInfos";
        return new ObMagazineIssueRequest( url, appcode, contentCodes );
    }

    /**
     * Single-code form of the issue lookup, wrapped in a one-element list in the same way.
     */
    public SpringAndroidSpiceRequest<MagazineIssueRequestResult> requestMagazineIssueInfo( String contentCode ) {
        List<String> contentCodes = new ArrayList<>();
        contentCodes.add( contentCode );
        return requestMagazineIssueInfo( contentCodes );
    }

    /*********************************************
     * Book Request
     ***********************************************/
    // BOOK INFO
    public SpringAndroidSpiceRequest<BookRequestResult> requestBookInfos( List<String> bookcodes ) {
        // Book lookup takes a list of codes, in the same style as the magazine info builder.
        String url = ServiceUrls.getStoreUrl() + "GetBookInfos";
        return new ObBookInfoRequest( url, appcode, bookcodes );
    }

    /**
     * Single-code form, built as a one-element list.
     */
    public SpringAndroidSpiceRequest<BookRequestResult> requestBookInfos( String bookcode ) {
        List<String> bookcodes = new ArrayList<>();
        bookcodes.add( bookcode );
        return requestBookInfos( bookcodes );
    }

    // BOOK PAGES
    public SpringAndroidSpiceRequest<BookPagesRequestResult> requestBookPages( String bookCode ) {
        // Fetches the page list for one book code from the store base.
        String url = ServiceUrls.getStoreUrl() + "GetBookPages";
        return new ObBookPagesRequest( url, appcode, bookCode );
    }

    // SUBSCRIPTION INFO
    public SpringAndroidSpiceRequest<SubscriptionOptionsRequestResult> requestSubscription( String platformCode ) {
        // The platform code is sent together with the field app code.
        String url = ServiceUrls.getStoreUrl() + "GetSubscriptionOptions";
        return new ObSubscriptionRequest( url, appcode, platformCode );
    }

    /*********************************************
     * Widget Request
     ***********************************************/
    public SpringAndroidSpiceRequest<SubWidgetRequestResult> requestGetSubWidgetInfo( String widgetCode, int skip, int take ) {
        // Sub-widget paging through skip and take carries the same parental-control flag, with the
        // same null-context fallback.
        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }
        String url = ServiceUrls.getStoreUrl() + "GetSubWidgetInfo";
        return new ObSubWidgetInfoRequest( url, appcode, widgetCode, skip, take, isEnableParentalControl );
    }

    // ITEM RATING
    public SpringAndroidSpiceRequest<ItemRatingRequestResult> requestItemRating( int contentCode, String contentType ) {
        // Here the content code is an int, unlike the string codes used by the info builders.
        String url = ServiceUrls.getStoreUrl() + "GetItemRating";
        return new ObItemRatingRequest( url, appcode, contentCode, contentType );
    }

    // REVIEW

    public SpringAndroidSpiceRequest<ItemReviewRequestResult> requestItemReview( String itemCode, int skip, int limit, int itemCodeInt ) {
        // Both forms of the item code, string and int, are passed to the request along with the
        // paging values.
        String url = ServiceUrls.getStoreUrl() + "GetItemReview";
        return new ObItemReviewRequest( url, appcode, itemCode, skip, limit, itemCodeInt );
    }

    // Chat
    public SpringAndroidSpiceRequest<ItemChatRequestResult> requestItemChat( String itemCode, int skip, int limit, int itemCodeInt ) {
        // Same arguments as the review request, sent to the GetItemMessage endpoint.
        String url = ServiceUrls.getStoreUrl() + "GetItemMessage";
        return new ObItemChatRequest( url, appcode, itemCode, skip, limit, itemCodeInt );
    }

    // Get Meta Magazine Issue
    public SpringAndroidSpiceRequest<MetaMagazineIssueRequestResult> requestMetaMagazineIssue( String chanelId, int skip, int take ) {
        // The channel id selects which issues are paged through skip and take.
        String url = ServiceUrls.getStoreUrl() + "GetMetaMagazineIssueInfos";
        return new ObMetaMagazineIssueRequest( url, appcode, chanelId, skip, take );
    }

    // Get Meta Book
    public SpringAndroidSpiceRequest<MetaBookRequestResult> requestMetaBook( String categoryCode, int skip, int take ) {
        // This endpoint is also used by the deprecated meta-book search, which sends a search key
        // instead of a category code.
        String url = ServiceUrls.getStoreUrl() + "GetMetaBookInfos";
        return new ObMetaBookRequest( url, appcode, categoryCode, skip, take );
    }

    // Get Author Code
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseBookAuthor() {
        return requestGetWidgetByID( "0.browse.author" );
    }

    // Book Detail Related
    public SpringAndroidSpiceRequest<ListBookRelateResult> requestDetailRelatedBook( int skip, int take, String contentCode ) {
        // The constructor takes contentCode first and then skip and take, a different order from
        // this method's parameters.
        String url = ServiceUrls.getStoreUrl() + "GetBookRelate";
        return new ObDetailBookRelatedRequest( url, appcode, contentCode, skip, take );
    }

    // Get Publisher Code
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseBookPublisher() {
        // The browse wrappers reuse the widget-by-id request with fixed "0.browse." ids.
        return requestGetWidgetByID( "0.browse.publisher_book" );
    }

    // Get Magazine Code
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseMagazineTitle() {
        return requestGetWidgetByID( "0.browse.magazine" );
    }

    // Get Publisher Magazine
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestBrowseMagazinePublisher() {
        return requestGetWidgetByID( "0.browse.publisher_magazine" );
    }

    // Get Category
    public SpringAndroidSpiceRequest<WidgetRequestResult> requestCategoriesTop() {
        // Top categories use their own id, separate from the plain categories widget.
        return requestGetWidgetByID( "0.categories_top" );
    }

    // Search Meta Magazine
    public SpringAndroidSpiceRequest<MetaMagazineRequestResult> requestSearchMetaMagazineInfo( String searchKey, int skip, int take ) {
        String url = ServiceUrls.getStoreUrl() + "GetMetaMagazineInfos";
        // Paged search over meta magazine records using skip and take.
        return new ObSearchMetaMagazineInfoRequest( url, appcode, searchKey, skip, take );
    }

    // Search Meta Book
    @Deprecated
    public SpringAndroidSpiceRequest<MetaBookRequestResult> requestSearchBookInfo_Deprecated( String searchKey, int skip, int take ) {
        // Reaches the same GetMetaBookInfos endpoint as requestMetaBook, but through the search
        // request class.
        String url = ServiceUrls.getStoreUrl() + "GetMetaBookInfos";
        return new ObSearchMetaBookInfoRequest( url, appcode, searchKey, skip, take );
    }

    // PROMOTION
    public SpringAndroidSpiceRequest<GetPromotionRequestResult> requestGetPromotionInfo( String promotionId, int skip, int take ) {
        String url = ServiceUrls.getStoreUrl() + "GetPromotionInfo";
        // The promotion id and the paging values are passed through unchanged.
        return new ObserviceGetPromotionInfo( url, appcode, promotionId, skip, take );
    }

    // GetUserFollowInfo
    public SpringAndroidSpiceRequest<GetUserFollowRequestResult> requestGetUserFollowInfo( List<Byte> userIds ) {
        String url = ServiceUrls.getStoreUrl() + "GetUserFollowInfo";
        // The list of user ids is handed to the request as given.
        return new ObserviceGetUserFollowInfo( url, appcode, userIds );
    }


    // GetUserWishBookInfo
    public SpringAndroidSpiceRequest<GetUserWishBookInfoResult> requestGetUserWishBookInfo( int userCode, int skip, String searchKey, int take, boolean forceReload ) {
        String url = ServiceUrls.getStoreUrl() + "GetUserWishBookInfo";
        // forceReload is passed to the request next to the paging and search arguments.
        return new ObRequestUserWishBookInfo( url, appcode, userCode, skip, searchKey, take, forceReload );
    }

    // GetUserWishMagazineInfo
    public SpringAndroidSpiceRequest<GetUserWishMagazineInfoResult> requestGetUserWishMagazineInfo( int userCode, int skip, String searchKey, int take, boolean forceReload ) {
        String url = ServiceUrls.getStoreUrl() + "GetUserWishMagazineInfo";
        // Mirrors the wish-book request with the magazine endpoint.
        return new ObRequestUserWishMagazineInfo( url, appcode, userCode, skip, searchKey, take, forceReload );
    }

    // IsUserWish (book / novel or magazine)
    public SpringAndroidSpiceRequest<ObIsUerWishRequestResult> requestGetIsUserWishInfo( int contentType, String contentCode ) {
        String url;
        // Book and novel share the wish-book endpoint; every other content type goes to the
        // magazine endpoint. As in the other builders, a null context means parental control is
        // treated as disabled.
        if( contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue() ) {
            url = ServiceUrls.getStoreUrl() + "IsUserWishBook";
        } else {
            url = ServiceUrls.getStoreUrl() + "IsUserWishmagazine";
        }
        SpringAndroidSpiceRequest<ObIsUerWishRequestResult> spiceRequest = new ObRequestIsUserWishInfo( url, appcode, contentCode, contentType, getContext() != null && ApplicationSetting.isEnableParentalControl( getContext() ) );
        // Sets a fresh default retry policy on this request, replacing whatever the request class
        // set.
        spiceRequest.setRetryPolicy( new com.octo.android.robospice.retry.DefaultRetryPolicy() );
        return spiceRequest;
    }

    //ข้อความระบบ โดยการใช้ Appcode เดิมที่ลงทะเบียนไว้กลาง ไม่มี Id ของตัวเอง
    public SpringAndroidSpiceRequest<GetMessageCore> requestMessageInfo( String skipText, String takeText, String sort, int emailType, boolean forceReload ) {
        // Delegates to the message service from the user manager's REST client. No user id is
        // sent.
        return UserManager.getInstance().getRestClient().getMessageService().requestGetMessageInfo( skipText, takeText, sort, emailType, forceReload );
    }

    //ข้อความระบบ โดยการใช้ Appcode เดิมที่ลงทะเบียนไว้กลาง + UserId
    public SpringAndroidSpiceRequest<GetMessageCore> requestUserMessageInfo( String skipText, String takeText, String sort, String searchKey, int emailType, boolean forceReload ) {
        // Reads the user id straight from the session's account token, so this expects a signed-in
        // session.
        long tokenUserID = UserManager.getInstance().getSession().getAccount().getToken().getUserId();
        // The "b" prefix tells this log line apart from the "a" line written by the count-for-user
        // builder.
        ResourceLoader.log( "message", "b" + tokenUserID );
        return UserManager.getInstance().getRestClient().getMessageService().requestGetUserMessageInfo( skipText, String.valueOf(tokenUserID), takeText, sort, searchKey, emailType, BaseMelnevexRequest.TOKEN_VERSION_2, forceReload );
    }

    //ภำนวน ข้อความระบบ ที่่ยังไม่ได้อ่าน โดยการใช้ Appcode เดิมที่ลงทะเบียนไว้กลำง
    public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestCountNewMessage( String appCode, String emailType ) {
        // emailType must be a decimal integer string, for example "2" becomes 2. Any other text
        // makes parseInt throw NumberFormatException before a request is built.
        return UserManager.getInstance().getRestClient().getMessageService().requestCountNewMessage( appCode, Integer.parseInt( emailType ) );
    }

    //ภำนวน ข้อความระบบ ที่่ยังไม่ได้อ่าน โดยการใช้ Appcode เดิมที่ลงทะเบียนไว้กลำง + UserId
    public SpringAndroidSpiceRequest<GetCountNewMessageCore> requestUserCountNewMessage( String appCode, String tokenAppID, String emailType, long tokenUserID ) {
        // Unlike the message-list builder, the user id comes from the caller here, not from the
        // session.
        ResourceLoader.log( "message", "a" + tokenUserID );
        // The same parseInt rule applies to emailType, and the user id is sent as its decimal
        // string.
        return UserManager.getInstance().getRestClient().getMessageService().requestUserCountNewMessage( appCode, String.valueOf(tokenUserID), tokenAppID, Integer.parseInt( emailType ), BaseMelnevexRequest.TOKEN_VERSION_2 );
    }

    //เซตรับข้อ ที่่ยังไม่ได้อ่าน Token Appcode เดิม
    public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitAppMessageRead( String appCode, int emailId ) {
        // Passes null in the user-id slot, so only the app code identifies the reader.
        return UserManager.getInstance().getRestClient().getMessageService().requestSubmitAppMessageRead( appCode, null, emailId, BaseMelnevexRequest.TOKEN_VERSION_2 );
    }

    //เซตรับข้อ ที่่ยังไม่ได้อ่าน Token Appcode ใหม่ + UserId
    public SpringAndroidSpiceRequest<SubmitMessageReadCore> requestSubmitUserMessageRead( String appCode, String tokenAppID, int emailId ) {
        // Takes the user id from the current session's token, with the same signed-in expectation
        // as the user message list.
        long tokenUserID = UserManager.getInstance().getSession().getAccount().getToken().getUserId();
        return UserManager.getInstance().getRestClient().getMessageService().requestSubmitUserMessageRead( appCode, String.valueOf(tokenUserID), tokenAppID, emailId, BaseMelnevexRequest.TOKEN_VERSION_2 );
    }

    public SpringAndroidSpiceRequest<GetNotificationsCore> requestGetUserNotificationInfo( String appCode, String skipText, String takeText, String sort, int searchKey, long tokenUserID ) {
        // In this call the search key is an int, and the user id is supplied by the caller.
        return UserManager.getInstance().getRestClient().getMessageService().requestGetUserNotificationsInfo( appCode, String.valueOf(tokenUserID), skipText, takeText, sort, searchKey, BaseMelnevexRequest.TOKEN_VERSION_2 );
    }

    // requestAudioWidget, เรียก API widget ทุกรายการสำหรับ Audioook App
    public SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> requestAudioWidget( String contentURL ) {
        // The access token is read from the account without a registration check, so this builder
        // expects a signed-in session.
        String token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        // contentURL is a path relative to the audio catalog base. It may already carry a query
        // string, as the two-argument overload produces.
        String url = ServiceUrls.getAudioCatalogUrl() + contentURL;

        boolean isEnableParentalControl;
        if( mContext != null ) {
            isEnableParentalControl = ApplicationSetting.isEnableParentalControl( mContext );
        } else {
            isEnableParentalControl = false;
        }

        // Picks the query separator from the current URL. For example, the overload turns "list"
        // with skip 0 and take 20 into base + "list?start=0&length=20", which already has "?", so
        // "&hideMature=true" is appended.
        if( isEnableParentalControl ) {
            if( url.contains( "?" ) ) {
                url += "&hideMature=true";
            } else {
                url += "?hideMature=true";
            }
        }

        // The parental-control flag goes into the request as well as into the URL.
        return new ObserviceAudioWidget( url, appcode, token, BaseMelnevexRequest.TOKEN_VERSION_2, isEnableParentalControl );
    }

    // requestAudioWidget, เรียก API widget ทุกรายการสำหรับ Audioook App
    public SpringAndroidSpiceRequest<ObAudioWidgetCoreRequestResult> requestAudioWidget( String contentURL, int skipText, int takeText ) {
        // Adds only the paging query. The base URL and the parental-control parameter are added by
        // the one-argument form, so the paging query always comes first.
        String url = contentURL + "?start=" + skipText + "&length=" + takeText;
        return requestAudioWidget( url );
    }

    // AUDIO WIDGET DETAIL
    public SpringAndroidSpiceRequest<AudioBookDetailResponse> requestAudioWidgetDetail( String contentURL ) {
        // The caller's path is appended to the audio catalog base with no query added.
        String url = ServiceUrls.getAudioCatalogUrl() + contentURL;
        return new AudioBookDetailRequest( url );
    }

    // AUDIO WIDGET DETAIL
    public SpringAndroidSpiceRequest<AudioBookDetailResponse> requestAudioWidgetDetailByAudioId( String audioId, String appcodeParam ) {
        // Builds base + "app/" + app code + "/audio/" + id. For example, app code X and id 7 give
        // base + "app/X/audio/7".
        String url = ServiceUrls.getAudioCatalogUrl().concat("app/").concat(appcodeParam + "/").concat("audio/").concat(audioId);
        return new AudioBookDetailRequest( url );
    }

    /************************************************
     * Payment
     ***********************************************/
    // CHECK PAYMENT STATUS
    public SpringAndroidSpiceRequest<CanPurchaseProductGooglePlayRequestResult> requestCanPurchaseProductGooglePlay(  String appID ) {
        // Uses the book-service base and sends the field app code together with the caller's app
        // id.
        String url = ServiceUrls.getBookServiceUrl() + "CanPurchaseProductGooglePlay";
        return new CanPurchaseProductGooglePlayRequest( url, appcode, appID );
    }

    // prepare payment onePrice
    public SpringAndroidSpiceRequest<ValueBooleanCore> requestPreparePurchaseOnePriceGooglePlay( int userID, String receiptData, String signature ) {
        // For user 42 this gives the user-library base + "app/" + field app code +
        // "/user/42/preparepurchase/google/oneprice". The receipt and signature are passed to the
        // request, not placed in the URL.
        String url = ServiceUrls.getUserLibraryUrl() + "app/" + appcode + "/" + "user/" + String.valueOf( userID ) + "/preparepurchase/google/oneprice";
        return new PreparePurchaseOnePriceGooglePlayRequest( url, appcode, receiptData, signature );
    }

    public SpringAndroidSpiceRequest<PaymentResultCore> requestCanPurchaseProduct( String productCode, int userID, String appID, String appcodeCheckPayment ) {
        // The product code is appended directly as the purchaseCode query value. The app id both
        // forms the path and goes to the request, alongside the separate app code used for the
        // payment check.
        String url = ServiceUrls.getUserLibraryUrl() + "user/" + String.valueOf( userID ) + "/app/" + appID + "/canPurchase" + "?purchaseCode=" + productCode;
        return new CanPurchaseProductRequest( url, appID, appcodeCheckPayment );
    }

    /*************************************************
     * Subscription
     *************************************************/
    public SpringAndroidSpiceRequest<SubscriptionResponse> requestSubscriptionList( int userID, String appID, String appCode) {
        // Lists every subscription for the user under the given app id. The caller's app code goes
        // to the request, not the field.
        String url = ServiceUrls.getUserLibraryUrl() + "user/" + String.valueOf( userID ) + "/app/" + appID + "/subscription/all";
        return new SubscriptionRequest( url, appID, appCode );
    }

    /*************************************************
     * SkillLane
     *************************************************/
    public SpringAndroidSpiceRequest<ProfileSkillLaneRequestResultServiceV4> requestCheckSkillLaneConnected( int userId, String token ) {
        // The app segment is fixed to MELNEVEX_ANDROID_001 whatever the field appcode is; the three
        // SkillLane builders below do the same.
        String url = ServiceUrls.getDefaultUserLibraryUrl() + "app/MELNEVEX_ANDROID_001/user/" + userId + "/skilllane/profile";
        // Only the URL and the caller's token reach the request. The field app code is not used.
        return new ObGetSkillLaneProfileConnectedServiceV4( url, token );
    }

    public SpringAndroidSpiceRequest<DefaultValueSkillLaneRequestResultServiceV4> requestConnectSkillLane( int userId, String token ) {
        // Connect, confirm and disconnect share one request class and differ only in their URL.
        String url = ServiceUrls.getDefaultUserLibraryUrl() + "app/MELNEVEX_ANDROID_001/user/" + userId + "/skilllane/connect";
        return new ObGetSkillLaneConnectServiceV4( url, token );
    }

    public SpringAndroidSpiceRequest<DefaultValueSkillLaneRequestResultServiceV4> requestConfirmConnectSkillLane( int userId, String token, String skillToken ) {
        // The extra token is appended directly as the "token" query value, while the account token
        // goes to the request.
        String url = ServiceUrls.getDefaultUserLibraryUrl() + "app/MELNEVEX_ANDROID_001/user/" + userId + "/skilllane/connect/confirm" + "?token=" + skillToken;
        return new ObGetSkillLaneConnectServiceV4( url, token );
    }

    public SpringAndroidSpiceRequest<DefaultValueSkillLaneRequestResultServiceV4> requestDisconnectSkillLane( int userId, String token ) {
        // Same request class and token handling as connect, with the disconnect path.
        String url = ServiceUrls.getDefaultUserLibraryUrl() + "app/MELNEVEX_ANDROID_001/user/" + userId + "/skilllane/disconnect";
        return new ObGetSkillLaneConnectServiceV4( url, token );
    }

    /*************************************************
     * Widget Package                                *
     *                                               *
     *************************************************/

    public void startGetAudioWidgetPackage( ErrorHandlingSpiceManager spiceManager, final RequestListener requestListener ) {
        // Runs the request through the given spice manager. WIDGET_PACKAGE_PATH serves as both the
        // URL path and the cache key, and the five-minute timeout value is passed in the
        // cache-duration position.
        spiceManager.execute( ObServiceContext.getInstance().requestAudioWidget( AppConfig.WIDGET_PACKAGE_PATH ), AppConfig.WIDGET_PACKAGE_PATH, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, new RequestListener<ObAudioWidgetCoreRequestResult>() {
            @Override
            public void onRequestFailure( SpiceException spiceException ) {
                // A null caller listener is allowed, and failures are then dropped.
                if(requestListener != null){
                    requestListener.onRequestFailure(spiceException);
                }
            }

            @Override
            public void onRequestSuccess( ObAudioWidgetCoreRequestResult responseAudioWidgetCore ) {
                // A null response returns early without notifying the caller's listener.
                if( responseAudioWidgetCore == null ) {
                    return;
                }
                // Store the link of each known widget type of the package
                for( AudioBookInfo audioBookInfo : responseAudioWidgetCore.getResult().getWidgets() ) {
                    String type = audioBookInfo.getName();
                    // equals is called on the widget name, so each widget in the package needs a
                    // non-null name.
                    if( type.equals( AppConfig.featureBookType ) ) {
                        AppConfig.sessionKeyA = audioBookInfo.getLinkUrl();
                    } else if( type.equals( AppConfig.categoryType ) ) {
                        AppConfig.sessionKeyB = audioBookInfo.getLinkUrl();
                    } else if( type.equals( AppConfig.brandAppType ) ) {
                        AppConfig.sessionKeyC = audioBookInfo.getLinkUrl();
                    } else if( type.equals( AppConfig.newArrivalType ) ) {
                        AppConfig.sessionKeyD = audioBookInfo.getLinkUrl();
                    } else if( type.equals( AppConfig.topChartType ) ) {
                        AppConfig.sessionKeyE = audioBookInfo.getLinkUrl();
                    } else if( type.equals( AppConfig.newReleaseType ) ) {
                        AppConfig.sessionKeyF = audioBookInfo.getLinkUrl();
                    }
                }
                // The caller is notified only after the AppConfig fields are written, so its
                // success handler can read the new links.
                if( requestListener != null ) {
                    requestListener.onRequestSuccess(responseAudioWidgetCore);
                }
            }
        } );
    }

    public SpringAndroidSpiceRequest<ObItemUrlCore> requestItemUrl( int itemCode, String contentTypeId ) {
        // The item code and content type id are sent to GetItemURL on the store base, together
        // with the field app code.
        String url = ServiceUrls.getStoreUrl() + "GetItemURL";
        return new ObGetItemUrl( url, appcode, itemCode, contentTypeId );
    }
}

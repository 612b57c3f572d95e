/*
 * Builds RoboSpice request objects for the user, library, purchase, redeem and profile endpoints
 * of a web API. Each public method builds an endpoint URL and hands it to a request class or to an
 * anonymous AuthorizedService. Most URLs start from the user API base URL; purchases use the
 * Google Play redeem URL, profile and avatar calls use the account URL, and promotions use the
 * user library URL. No method does network I/O when it is called: the work happens later, when the
 * returned request's loadDataFromNetwork runs. State is shared through the static appPath, built
 * once from the effective app code, and through a per-instance IxvavelDownloadService set to the
 * user API base.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.GZIPInputStream;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.catalogapi.BookInfoRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.GetMagazineLibraryCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryJsonRequest;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryManageJsonRequest;
import melnevex.lib.ookbeeme.service.membership.MembershipRequest;
import melnevex.lib.ookbeeme.service.membership.MembershipResponse;
import melnevex.lib.ookbeeme.service.i.corporate.CorporateProfileRequest;
import melnevex.lib.ookbeeme.service.i.corporate.CorporateProfileResponse;
import melnevex.lib.ookbeeme.service.i.user.DeviceRegisterRequest;
import melnevex.lib.ookbeeme.service.account2.subscription.LibraryCoreSync;
import melnevex.lib.ookbeeme.service.account2.subscription.ResponseWrapperRequest;
import melnevex.lib.ookbeeme.service.subscription.PlanListResponse;
import melnevex.lib.ookbeeme.service.subscription.PlanListTask;
import melnevex.lib.ookbeeme.service.subscription.PurchaseEligibilityResponse;
import melnevex.lib.ookbeeme.service.subscription.PurchaseEligibilityTask;
import melnevex.lib.ookbeeme.service.subscription.ReferralCodeResponse;
import melnevex.lib.ookbeeme.service.subscription.ReferralCodeTask;
import melnevex.lib.ookbeeme.service.subscription.SubscriptionPlansResponse;
import melnevex.lib.ookbeeme.service.redemption.FacebookRedeemResponse;
import melnevex.lib.ookbeeme.service.redemption.FacebookRedeemTask;
import melnevex.lib.ookbeeme.service.redemption.RedeemCodeTask;
import melnevex.lib.ookbeeme.service.redemption.RedeemResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemStatusResponse;
import melnevex.lib.ookbeeme.service.redemption.RedeemStatusTask;
import melnevex.lib.ookbeeme.service.redemption.RedeemTask;
import melnevex.lib.ookbeeme.service.redemption.RedemptionStatusResponse;
import melnevex.lib.ookbeeme.service.redemption.RedemptionStatusTask;
import melnevex.lib.ookbeeme.service.i.feed.FeedItemListRequest;
import melnevex.lib.ookbeeme.service.i.feed.FeedItemRequest;
import melnevex.lib.ookbeeme.service.account2.redeem.RedeemListRequest;
import melnevex.lib.ookbeeme.service.account2.redeem.RedeemListResponse;
import melnevex.lib.config.StorageManager;
import melnevex.lib.v3.config.MelnevexConfig;

import org.json.JSONObject;

public class UserRequestFactory {

    /**
     * Computed a single time when the class loads, so every instance and every method that uses it
     * sees the same app code. A change to the effective app code made after class loading is not
     * reflected here. Methods that call getEffectiveAppCode directly, such as getUserInfo and
     * getSubscription, do see the current value.
     */
    private static String appPath;

    static {
        // Has a leading slash and no trailing one, so callers append it straight after a user id
        // (for example "user/42" + "/app/ABC") and then add a path that begins with "/".
        appPath = "/app/" + MelnevexConfig.getInstance().getEffectiveAppCode();
    }

    /**
     * Created per factory instance and pointed at the user API base in the constructor; the
     * request-building methods below do not use it themselves, so it only matters to callers of
     * getRequestManager.
     */
    private IxvavelDownloadService requestManager;

    public UserRequestFactory() {
        requestManager = new IxvavelDownloadService();
        // The base path must be set here, before any caller obtains the manager, because nothing
        // else in this class sets it.
        requestManager.setBasePath(getBaseUrl());
    }

    public IxvavelDownloadService getRequestManager() {
        return requestManager;
    }

    public static String getBaseUrl() {
        // The returned URL is concatenated directly with paths such as "user/", "authorize" and
        // "book/", so those paths are written without a leading slash.
        return ServiceUrls.getUserApiUrl();
    }

    // region  /user/ {userId} /app/ {appCode} /userInfo
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SettingsResponse> getUserInfo(final AuthToken api_key, String name) {
        // Reads the app code at call time rather than using the cached appPath.
        final String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // Example: user id 42 and app code ABC give base + "user/42/app/ABC/userInfo".
        final String url = getBaseUrl() + "user/" + api_key.getUserId() + "/app/" + appCode + "/userInfo";
        return new AuthorizedService<SettingsResponse>(SettingsResponse.class, url, api_key) {

            @Override
            public SettingsResponse loadDataFromNetwork() throws Exception {
                // A plain authorized GET; the JSON body is mapped straight onto SettingsResponse
                // by the REST template.
                return getAuthorRest().getForObject(getUrl(), SettingsResponse.class);
            }
        };

    }
    //endregion

    // region authorize

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<UserIdentityService> authorizeAccessToken(final String accessToken) {
        final String url = getBaseUrl() + "authorize";
        return new melnevex.lib.ookbeeme.service.MelnevexSpiceRequest<UserIdentityService>(url, UserIdentityService.class) {

            @Override
            public UserIdentityService loadDataFromNetwork() throws Exception {
                // The body is a map, which the REST template serializes into the POST body. Only
                // the access token comes from the caller; the device id and app code come from
                // local configuration when the request runs.
                Map<String, Object> params;
                params = new HashMap<>();
                params.put("accessToken", accessToken);
                // The device id is "deva/" followed by the application name. registerPushDevice
                // builds its path from the same pieces, so both calls identify the device the same
                // way.
                params.put("deviceId", "deva/" + StorageManager.appName);
                params.put("appCode", MelnevexConfig.getInstance().getEffectiveAppCode());
                // Uses the custom-header template rather than getAuthorRest, because no AuthToken
                // is involved at this point; the access token travels in the body.
                return getCustomHeaderRest().postForObject(getUrl(), params, UserIdentityService.class);
            }
        };
    }

    //endregion

    // region user/ {*} /app/ {*} /isPaid

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<BooleanValueResponse> checkIsPaid(String userId, AuthToken authTokenAsMd5) {
        // The user id comes from the argument, not from the token, so the caller must pass an id
        // that matches the token.
        final String url = getBaseUrl() + "user/" + userId + getAppPath() + "/isPaid";
        return new BooleanValueRequest(url, authTokenAsMd5);
    }

    //endregion

    // region /app/ {appCode} /me/ {user_id} /submitpurchase

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubscriptionResponse> submitPurchaseForUser(AuthToken authTokenAsMd5, String signature, String purchaseJson, String campaignCode) {
        // The user id is taken from the token, so the URL and the authorization refer to the same
        // account.
        String userId = String.valueOf(authTokenAsMd5.getUserId());
        // This is built on the Google Play redeem service URL rather than the user API base, with
        // the cached app path between, for example redeemUrl + "/app/ABC/me/42/submitpurchase".
        final String url = ServiceUrls.getRedeemGooglePlayUrl() + appPath + "/me/" + userId + "/submitpurchase";
        return new PurchaseVerifyRequest(url, signature, purchaseJson, authTokenAsMd5, campaignCode);
    }

    //endregion

    //region /app/ {appCode} /melnevex/{user_id}/submitpurchase?vendorCode={vendor_code}

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubscriptionResponse> submitPurchaseWithVendor(String signature, String purchaseJson, String vendorCode) {
        // The user id comes from the current session's Melnevex user id, not from any token. No
        // token or campaign code is passed on to the request.
        final String url = ServiceUrls.getRedeemGooglePlayUrl() + appPath + "/melnevex/" + melnevex.lib.ookbeeme.service.UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId() + "/submitpurchase?vendorCode=" + vendorCode;
        // Both trailing nulls mean the request is built without a token or a campaign code; the
        // session id in the URL is what identifies the user.
        return new PurchaseVerifyRequest(url, signature, purchaseJson, null,null);
    }


    /**
     * Submits a one-price Google Play purchase for a product, naming the content it buys.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubscriptionResponse> createOnePriceRedeemRequest(String purchaseData, String signature, String vendorCode, String productCode, String contentId) {
        // Turns the optional content id into a query suffix. With contentId "123" the suffix is
        // "&contentId=123" and the URL ends "...&productcode=P&contentId=123"; with null the
        // suffix is empty and the URL ends at the product code.
        return submitPurchaseWithProduct(purchaseData, signature, vendorCode, productCode, contentId == null ? "" : "&contentId=" + contentId);
    }

    //region /app/ {appCode} /melnevex/{user_id}/submitpurchase?vendorCode={vendor_code}&productcode={product_code}{suffix}

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubscriptionResponse> submitPurchaseWithProduct(String signature, String purchaseJson, String vendorCode, String product, String suffix) {
        // The suffix is appended verbatim after the product code, so any extra parameter must
        // already start with "&". The session's numeric Melnevex id is read when this method runs,
        // so a session with an account must exist before the request is built.
        final String url = ServiceUrls.getRedeemGooglePlayUrl() + appPath + "/melnevex/" + melnevex.lib.ookbeeme.service.UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId() + "/submitpurchase?vendorCode=" + vendorCode + "&productcode=" + product + suffix;
        return new PurchaseVerifyRequest(url, signature, purchaseJson, null,null);
    }
    //endregion
    // region meauth/accesstoken/refresh

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<LoginResponse> refreshAccessToken(String refresh_token, String sessionKey, int clientPrivatePin, String melnevexAppCodes) {
        // ACCESS_TOKEN_PATH ends in a slash, so the result is base + "meauth/accesstoken/refresh".
        final String url = getBaseUrl() + ACCESS_TOKEN_PATH + "refresh";
        return new RefreshTokenLoader(url, refresh_token, sessionKey, clientPrivatePin, melnevexAppCodes);
    }

    //endregion

    // region /user/ {*} /app/ {*} /shelf|library/ {bookCoreId}

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Boolean> manageLibraryItem(org.springframework.http.HttpMethod taskCallBack, AuthToken authTokenAsMd5, String bookCoreId, int contentType) {
        String shelfOrLibrary;
        String subPath = "/";
        // Both BOOK and DISNEYBOOK map to the book shelf, giving ".../shelf/books/{bookCoreId}".
        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue()) {
            shelfOrLibrary = "shelf";
            subPath += "books/";
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            shelfOrLibrary = "shelf";
            subPath += "audio/";

        } else {
            // Every other content type keeps subPath "/", giving ".../library/{bookCoreId}".
            // Example: user 42, app ABC, type AUDIO and id X give base +
            // "user/42/app/ABC/shelf/audio/X".
            shelfOrLibrary = "library";
        }
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + getAppPath() + "/" + shelfOrLibrary + subPath + bookCoreId;
        // The HTTP method passed in decides what the request does to the item at this URL; this
        // method only picks the URL.
        return new LibraryManageJsonRequest(url, taskCallBack, authTokenAsMd5, bookCoreId);
    }
    //endregion

    // region /user/ {userId} /app/ {appCode} /library/magazine/subscription/{lib_id}


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<melnevex.lib.ookbeeme.service.account2.subscription.SubscriptionResponse> getMagazineSubscription(AuthToken token, String lib_id, boolean skip_adding_issues) {
        // This URL is the same one cancelMagazineSubscription builds; only the request class
        // differs, together with the skip_adding_issues flag it carries.
        final String url = getBaseUrl() + "user/" + token.getUserId() + appPath + "/library/magazine/subscription/" + lib_id;
        return new melnevex.lib.ookbeeme.service.account2.subscription.UpdateSkipAddingIssues(url, token, skip_adding_issues);
    }


    // endregion

    // region /user/ {userId} /app/ {appCode} /library/magazine/subscription/{lib_id}


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<Boolean> cancelMagazineSubscription(AuthToken token, String lib_id) {
        final String url = getBaseUrl() + "user/" + token.getUserId() + appPath + "/library/magazine/subscription/" + lib_id;
        // Same URL as getMagazineSubscription; the operation performed is decided by
        // LibraryCoreSync.
        return new LibraryCoreSync(url, token);
    }

    // endregion

    // region /user/ {*} /app/ {*} /redeem
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> redeemCode(AuthToken token, final String code, String code_kind) {
        // The code and its kind go to RedeemCodeTask as arguments, not into the URL.
        final String url = getBaseUrl() + "user/" + token.getUserId() + appPath + "/redeem";
        return new RedeemCodeTask(url, token, code, code_kind);

    }
    //endregion

    // region /user/ {*} /app/ {*} /library
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<GetMagazineLibraryCore> getLibrary(AuthToken token, int contentType) {
        String content_sub_path = "";
        // Only BOOK maps to the book shelf here, whereas manageLibraryItem also sends DISNEYBOOK
        // there; in this method DISNEYBOOK falls through to "/library".
        if (contentType == ContentType.BOOK.getIntValue()) {
            content_sub_path = "/shelf/books";
        } else if (contentType == ContentType.AUDIO.getIntValue()) {
            content_sub_path = "/shelf/audio";
        } else {
            // Any type that is neither BOOK nor AUDIO, magazines included, reads the general
            // library list.
            content_sub_path = "/library";
        }
        final String url = getBaseUrl() + "user/" + token.getUserId() + appPath + content_sub_path;
        return new LibraryJsonRequest(url, token);
    }
    //endregion

    // region /user/ {*} /app/ {*} /shelf/books

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<GetMagazineLibraryCore> getBookShelf(AuthToken authTokenAsMd5) {
        // Gives the same URL as getLibrary with ContentType.BOOK.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + getAppPath() + "/shelf/books";
        return new LibraryJsonRequest(url, authTokenAsMd5);
    }

    // endregion

    // region /user/ {*} /app/ {*} /shelf/audio

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<GetMagazineLibraryCore> getAudioShelf(AuthToken authTokenAsMd5) {
        // Gives the same URL as getLibrary with ContentType.AUDIO.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + getAppPath() + "/shelf/audio";
        return new LibraryJsonRequest(url, authTokenAsMd5);
    }

    // endregion
    // region /user/ {user_id} /app/ {app_code} /library/magazine/subscription
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ResponseWrapper> getMagazineSubscriptions(AuthToken token) {
        // Like getMagazineSubscription but without a subscription id, so it addresses the whole
        // collection.
        final String url = getBaseUrl() + "user/" + token.getUserId() + appPath + "/library/magazine/subscription";
        return new ResponseWrapperRequest(url, token);
    }
    //endregion

    //region /book/{core_id}/pages

    @Deprecated
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AuthorInfoService2> getBookPages(AuthToken id, String coreId) {
        // Unlike most endpoints, this path has neither a user id nor an app path, only the book's
        // core id.
        final String url = getBaseUrl() + "book/" + coreId + "/pages";
        return new AuthorRequest(url, id, coreId);
    }
//endregion

    //region /app/ {app_code} /book|magazineissue/ {content_id} /download/pdf

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PdfDownloadResponse> downloadPdf(AuthToken authTokenAsMd5, String contentId, int contentType) {
        final String url;
        // A raw 1 selects the book path; any other value, including other book-like types, selects
        // the magazine issue path. downloadEpub makes this choice from ContentType constants
        // instead.
        if (contentType == 1) {
            url = getBaseUrl() + appPath + "/book/" + contentId + "/download/pdf";
        } else {
            url = getBaseUrl() + appPath + "/magazineissue/" + contentId + "/download/pdf";
        }

        return new AuthorizedService<PdfDownloadResponse>(PdfDownloadResponse.class, url, authTokenAsMd5) {
            @Override
            public PdfDownloadResponse loadDataFromNetwork() throws Exception {

                com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
                com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");
                // The GET is built with OkHttp rather than the Spring template.
                // addOkHttpHeaderTemplete adds the request headers to the builder before the call
                // runs synchronously on the worker thread.
                com.squareup.okhttp.Response response = client.newCall(addOkHttpHeaderTemplete(new com.squareup.okhttp.Request.Builder().url(getUrl()).get())).execute();
                // Any non-2xx status fails the request with the response in the message, before
                // the body is read.
                if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
                InputStream bin = response.body().byteStream();
                // Decompression is done by hand when the headers mark the body as gzip, so the
                // JSON parsing below always gets plain bytes.
                if (isResponseGzip(response.headers())) {
                    bin = new GZIPInputStream(bin);
                }

                byte[] buff = melnevex.lib.AppUtils.readAllBytes(bin);
                // The stream is closed only after a full read; if readAllBytes throws, this line
                // is skipped.
                bin.close();
                String retrString = new String(buff, "UTF-8");
                JSONObject json = new JSONObject(retrString);
                // A body with no "data" key fails the request with a plain Exception carrying no
                // message. Otherwise the "data" object becomes a ComicDetail, which is wrapped in
                // a new PdfDownloadResponse.
                if (json.has("data")) {
                    PdfDownloadResponse pdfResponse = new PdfDownloadResponse();
                    pdfResponse.setData(new ComicDetail(json.getJSONObject("data")));
                    return pdfResponse;
                } else {
                    throw new Exception();
                }
            }
        };
    }
    //endregion

    //region /user/ {user_id} /app/ {app_code} /corporate

    // the user id comes from the current session, not from the given token
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<CorporateProfileResponse> getCorporate(AuthToken authToken) {
        final String url = getBaseUrl() + "user/" + melnevex.lib.ookbeeme.service.UserManager.getInstance().getSession().getAccount().getToken().getUserId() + appPath + "/corporate";
        // The token argument is still what authorizes the request, even though the URL's user id
        // comes from the session.
        return new CorporateProfileRequest(url, authToken);
    }
    //endregion

    //region /book/{core_id}/content/page/pdf/urls?id={page_range}

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<FileInfoListResponse> getPageUrlsPdf(AuthToken token, String core_id, int pageStart, int pageEnd) {
        // With pageStart == pageEnd a single page id is sent, for example 5 gives "?id=5".
        // Otherwise pageEnd is exclusive: pageStart 3 and pageEnd 6 give "?id=3-5".
        final String url = getBaseUrl() + "book/" + core_id + PAGE_PDF_URLS_PATH + ((pageStart == pageEnd) ? "" + pageStart : pageStart + "-" + (pageEnd - 1));
        return new AccountInfoLoader(url, token);
    }
    //endregion

    //region /app/ {app_code} /book|magazineissue/ {id} /download/epub

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<DownloadInfoResponse> downloadEpub(AuthToken authTokenAsMd5, String id, ContentType contentType) {
        final String url;
        // MAGAZINE and NEWSPAPER both use the magazine issue path; every other ContentType uses
        // the book path.
        if (contentType == ContentType.MAGAZINE || contentType == ContentType.NEWSPAPER) {
            url = getBaseUrl() + appPath + "/magazineissue/" + id + DOWNLOAD_EPUB_PATH;
        } else {
            url = getBaseUrl() + appPath + "/book/" + id + DOWNLOAD_EPUB_PATH;
        }
        return new AuthorizedService<DownloadInfoResponse>(DownloadInfoResponse.class, url, authTokenAsMd5) {

            @Override
            public DownloadInfoResponse loadDataFromNetwork() throws Exception {
                // An authorized GET whose JSON maps onto DownloadInfoResponse; no manual gzip
                // handling, unlike downloadPdf.
                return getAuthorRest().getForObject(getUrl(), DownloadInfoResponse.class);
            }
        };
    }

    //endregion

    //region  /book/{core_id}/content/page/pdf/urls?id={page_range}
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<FileInfoListResponse> getPageUrls(AuthToken id, String book_id, String page_range) {
        // page_range is appended verbatim after "?id=", so the caller must format it, for example
        // "3-5" or "7"; getPageUrlsPdf builds that string from numbers.
        final String url = getBaseUrl() + BOOK_PATH + book_id + PAGE_PDF_URLS_PATH + page_range;
        return new AccountInfoLoader(url, id);
    }
    //endregion

    //  region book/{core_id}/content/meta/xml/urls?id=0
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<FileInfoListResponse> getMetaXmlUrls(AuthToken authToken, String bookId) {
        // Composes base + "book/{bookId}/content/meta/xml/urls?id=0", the same text as
        // META_XML_URLS_PATH; id 0 is fixed.
        final String url = getBaseUrl() + "book/" + bookId + CONTENT_PATH + "meta/xml" + URLS_PATH + "0";
        return new AuthorInfoService(url, authToken);
    }
    // endregion

    // region asset path url
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<FileInfoListResponse> getAssetUrls(AuthToken token, String bookId, String id, List<String> list) {
        // Example: bookId B and list [a, b] give base + "book/B/content/asset/jpg/urls?id=a,b".
        final String url = getBaseUrl() + BOOK_PATH + bookId + CONTENT_PATH + ASSET_PATH + "jpg/urls?id=" + joinWithComma(list);
        return new AccountInfoLoader(url, token);
    }

    /**
     * Joins with commas and no spaces, so [a, b, c] gives "a,b,c" and an empty list gives "". A
     * null list throws NullPointerException in the for-each loop. Repeated += rebuilds the string
     * on each element, so the cost grows with the square of the total length.
     */
    private String joinWithComma(List<String> list) {
        String str = "";
        boolean first = true;
        for (String s : list) {
            if (first) {
                first = false;
                str += s;
            } else {
                str += "," + s;
            }

        }
        return str;
    }
    //endregion

    //region /user/ {*} /app/ {*} /authorizeddevices/deva/ {device_id} /registerpush
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> registerPushDevice(AuthToken authToken, String token, String name) {
        String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
        int user_id = authToken.getUserId();

        // A user id of -1 is replaced by 0 so that the path still holds a non-negative number.
        // Example: -1 gives "user/0/app/ABC/authorizeddevices/deva/{appName}/registerpush".
        if (user_id == -1) {
            user_id = 0;
        }

        final String url = getBaseUrl() + "user/" + user_id + appPath + "/authorizeddevices/deva/" + StorageManager.appName + "/registerpush";
        // The push token and the app code travel in the request rather than the URL; the device
        // segment is the application name, as in authorizeAccessToken.
        return new DeviceRegisterRequest(url, authToken, token, appCode);

    }
    //endregion

    //region meauth/melnevex/user/{email}/register


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> registerUser(String email, String password, String firstName, String lastName,
                                                                    String nonce, String externalAuthProvider, String externalAuthId, String accountToken) {
        String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // The email is placed directly in the path, giving base +
        // "meauth/melnevex/user/{email}/register".
        final String url = getBaseUrl() + "meauth/melnevex/user/" + email + REGISTER_PATH;
        // No token is involved: this call creates the account, so it runs before any AuthToken
        // exists.
        return new RegisterLoader(url, email, password, firstName, lastName, nonce, appCode, externalAuthId, accountToken);
    }

    //endregion

    //region /user/ {user_id} /app/ {app_code} /plans


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PlanListResponse> getPlans(AuthToken authTokenAsMd5) {
        // Gives base + "user/{id}/app/{appCode}/plans" using the cached appPath.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + getAppPath() + PLANS_PATH;
        return new PlanListTask(url, authTokenAsMd5);
    }

    //endregion

    //region /user/{userId}/app/{appCode}/subscription

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SubscriptionPlansResponse> getSubscription(final AuthToken authTokenAsMd5) {
        String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // The format fills %d with the int user id and %s with the app code read just above.
        // Example: 42 and ABC give "user/42/app/ABC/subscription".
        final String url = getBaseUrl() + String.format(SUBSCRIPTION_PATH_FORMAT, authTokenAsMd5.getUserId(), appCode);
        return new AuthorizedService<SubscriptionPlansResponse>(SubscriptionPlansResponse.class, url, authTokenAsMd5) {
            @Override
            public SubscriptionPlansResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().getForObject(getUrl(), SubscriptionPlansResponse.class);
            }
        };
    }

    //endregion

    //region /user/ {*} /app/ {*} /canPurchase?product={product}

    @Deprecated
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<PurchaseEligibilityResponse> canPurchase(AuthToken authTokenAsMd5, String vendor) {
        // The vendor argument becomes the value of the product query parameter, for example
        // ".../canPurchase?product=V".
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + appPath + CAN_PURCHASE_PATH + vendor;
        return new PurchaseEligibilityTask(url, authTokenAsMd5);
    }

    //endregion

    //region /user/ {*} /app/ {*} /canusereferralcode?referralCode=

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ReferralCodeResponse> canUseReferralCode(AuthToken authTokenAsMd5, String referralCode) {
        // The referral code is appended as the value after "?referralCode=".
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + appPath + CAN_USE_REFERRAL_CODE_PATH + referralCode;
        return new ReferralCodeTask(url, authTokenAsMd5);
    }


    //endregion

    // region /user/ {user_id}


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SettingsResponse> getUser(AuthToken authTokenAsMd5) {
        // Only the user id forms the path; no app segment is added.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId();
        return new UserProfileLoader(url, authTokenAsMd5);
    }
    //endregion

    //region melnevex/{user_id}/profile


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ProfileResponse> getProfile(String version, int user_id, String appCode) {
        String appcode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // Built on the account service URL, not the user API base, and the user id comes from the
        // argument.
        final String url = ServiceUrls.getAccountUrl() + "melnevex/" + user_id + "/profile";
        // Passes both the configured app code and the caller's appCode, in that order, to
        // ProfileService.
        return new ProfileService(url, appcode, appCode);
    }

    //endregion

    //region melnevex/{user_id}/profile


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> updateProfile(String version, int user_id, String appCode, String firstName, String lastName, String dob, String phone) {
        String appcode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // Same URL as getProfile; the profile fields travel in UpdateProfileService rather than in
        // the URL.
        final String url = ServiceUrls.getAccountUrl() + "melnevex/" + user_id + "/profile";
        return new UpdateProfileService(url, appcode, appCode, firstName, lastName, dob, phone);
    }

    //endregion

    //region melnevex/{user_id}/security/password


    @Deprecated
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> changePassword(int user_id, String version, String old_password, String new_password) {
        String appcode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // No token is passed; the old and new passwords go to ChangePasswordService with the
        // configured app code.
        final String url = ServiceUrls.getAccountUrl() + "melnevex/" + user_id + "/security/password";
        return new ChangePasswordService(url, appcode, old_password, new_password);
    }

    //endregion

    //region melnevex/{user_id}/avatar/uploadtarget?imageFormat=jpg


    @Deprecated
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<UploadInfoService> uploadAvatarTarget(String version, int user_id) {
        String appcode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // The image format is fixed to jpg in the query string.
        final String url = ServiceUrls.getAccountUrl() + "melnevex/" + user_id + "/avatar/uploadtarget?imageFormat=jpg";
        return new AuthorizedUploadInfoService(url, appcode);
    }

    //endregion

    //region melnevex/{user_id}/avatar/commit


    @Deprecated
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<SuccessResultService> commitAvatar(String version, int user_id, AuthToken authTokenAsMd5, String tempKey) {
        String appcode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // tempKey is passed to UploadService to name the upload that this commit finalizes.
        final String url = ServiceUrls.getAccountUrl() + "melnevex/" + user_id + "/avatar/commit";
        return new UploadService(url, appcode, authTokenAsMd5, tempKey);
    }

    //endregion

    //region /app/ {*} /user/ {*} /promotion/ {*}


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ShareInfoResponse> getPromotion(String version, int user_id, String appCode, int promotion_id) {
        String appcode = MelnevexConfig.getInstance().getEffectiveAppCode();
        // Uses the user library URL with the app code before the user, the reverse of the
        // "user/{id}/app/{code}" order used elsewhere, and reads the app code at call time rather
        // than from appPath.
        final String url = ServiceUrls.getUserLibraryUrl() + "app/" + appcode + "/user/" + user_id + "/promotion/" + promotion_id;
        return new ShareInfoLoader(url, appcode, appCode);
    }

    //endregion

    // region share type
    public enum FacebookShareType {
        /**
         * The chosen constant is handed to FacebookRedeemTask by redeemWithShareType and tells it
         * what kind of Facebook identifier it receives.
         */
        FacebookPostId,
        FacebookFriendId,
        FacebookOfferCode
    }

    // endregion

    //region /user/ {*} /app/ {*} /redeem?meOnly=true


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<FacebookRedeemResponse> redeemWithShareType(AuthToken authTokenAsMd5, String medium, FacebookShareType facebookShareType, String facebookAccount, String response_id, String token) {
        // Same redeem endpoint as redeemCode, plus the meOnly=true query parameter.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + appPath + REDEEM_PATH + "?meOnly=true";
        return new FacebookRedeemTask(url, authTokenAsMd5, medium, facebookShareType, facebookAccount, response_id, token);

    }

    //endregion

    //region /user/{user_id}/offer/FacebookShare5d-v7yZLW


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<RedemptionStatusResponse> shareFacebookOffer(AuthToken authTokenAsMd5) {
        // Has no app segment. OFFER_PATH and the offer code are joined with slashes, giving base +
        // "user/{id}/offer/{code}".
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + "/" + OFFER_PATH + "/" + FACEBOOK_SHARE_OFFER_CODE;
        return new RedemptionStatusTask(url, authTokenAsMd5);
    }

    //endregion

    //region /user/ {*} /app/ {*} /redeem/status?code={code}


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<RedemptionStatusResponse> getRedeemStatus(AuthToken authTokenAsMd5, String code) {
        // REDEEM_STATUS_PATH ends with "?code=", so the code given becomes that parameter's value.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + appPath + REDEEM_STATUS_PATH + code;
        return new RedemptionStatusTask(url, authTokenAsMd5);
    }
    //endregion

    //region   /user/{user_id}/app/{appcode}/redeem/status?code=FGF2014-k5j64ef4&redemptionMethod=0

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<RedeemStatusResponse> getTrialRedeemStatus(AuthToken authTokenAsMd5) {
        // Checks the fixed REDEEM_CODE, adding "&redemptionMethod=0" after it as a second query
        // parameter.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + "/" + appPath + REDEEM_STATUS_PATH + REDEEM_CODE + REDEMPTION_METHOD_PARAM;
        return new RedeemStatusTask(url, authTokenAsMd5);
    }

    //endregion

    //region /user/{user_id}/app/{appcode}/redeem

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<RedeemResponse> redeemTrialCode(AuthToken authTokenAsMd5) {
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + "/" + appPath + "/redeem";
        // Redeems the same fixed code whose status getTrialRedeemStatus reads, so the two calls
        // refer to one code.
        return new RedeemTask(url, authTokenAsMd5, REDEEM_CODE);
    }

    //endregion

    //region /user/{user_id}/trial


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<RedeemListResponse> getTrial(AuthToken authTokenAsMd5) {
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + "/" + TRIAL_PATH;
        // Has no app segment: base + "user/{id}/trial".
        return new RedeemListRequest(url, authTokenAsMd5);
    }

    //endregion

    //region  meauth/melnevex/user/{email_or_username}/resetpassword


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<StatusResponse> resetPassword(String emailOrUsername) {
        final String url = getBaseUrl() + "meauth/melnevex/user/" + emailOrUsername + "/" + RESET_PASSWORD_PATH;
        // Needs no token, because the user is identified only by the email or username in the
        // path.
        return new BookInfoRequest(url);
    }

    //endregion

    // region /user/{user_id}/app/{appcode}/uihelper/daysremaining



    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<MembershipResponse> getDaysRemaining(AuthToken authTokenAsMd5) {
        // Gives base + "user/{id}/app/{code}/uihelper/daysremaining" through the cached appPath.
        final String url = getBaseUrl() + "user/" + authTokenAsMd5.getUserId() + appPath + "/uihelper/daysremaining";
        return new MembershipRequest(url, authTokenAsMd5);
    }

    //endregion

    //region /user/{user_id}/app/{appcode}/referral

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<melnevex.lib.ookbeeme.service.i.feed.FeedItemResponse> getReferral(final AuthToken session, String version) {
        final String app = MelnevexConfig.getInstance().getEffectiveAppCode();
        // The URL uses appPath; the freshly read app code and version are not part of it.
        final String url = getBaseUrl() + "user/" + session.getUserId() + appPath + REFERRAL_PATH;
        return new FeedItemRequest(url, session);
    }


    //region /user/{user_id}/app/{appcode}/rewards/transactions


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<melnevex.lib.ookbeeme.service.i.feed.FeedItemListResponse> getRewardTransactions(final AuthToken session, String version) {
        final String app = MelnevexConfig.getInstance().getEffectiveAppCode();
        // Gives base + "user/{id}/app/{code}/rewards/transactions"; the slash is added here
        // because TRANSACTIONS_PATH has none.
        final String url = getBaseUrl() + "user/" + session.getUserId() + appPath + REWARDS_PATH + "/" + TRANSACTIONS_PATH;
        return new FeedItemListRequest(url, session);
    }

    //endregion

    //region /user/ {*} /app/ {*} /permissions


    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<AccountSettingsResponse> getPermissions(AuthToken session) {
        // PERMISSIONS_PATH starts with "/", so it follows appPath directly.
        final String url = getBaseUrl() + "user/" + session.getUserId() + appPath + PERMISSIONS_PATH;

        return new AuthorizedService<AccountSettingsResponse>(AccountSettingsResponse.class, url, session) {
            @Override
            public AccountSettingsResponse loadDataFromNetwork() throws Exception {
                return getAuthorRest().getForObject(getUrl(), AccountSettingsResponse.class);
            }
        };
    }


    //endregion

    public String getAppPath() {
        // Returns the value cached at class load, not the current effective app code.
        return appPath;
    }

    // region PATH STRING
    private static final String OTP_SMS_PATH = "/otpsms";
    private static final String SEND_PATH = "/send";
    private static final String IS_PAID_PATH = "/isPaid";
    private static final String REGISTER_PUSH_PATH = "registerpush";
    private static final String DEVICE_TOKEN_PATH_FORMAT = "app/%s/user/%s/gcm/deviceToken/%s";
    private static final String CAN_PURCHASE_PATH = "/canPurchase?product=";
    private static final String CAN_USE_REFERRAL_CODE_PATH = "/canusereferralcode?referralCode=";
    private static final String PLANS_PATH = "/plans";
    /**
     * Ends with a slash so that "refresh" can follow directly, as refreshAccessToken does.
     */
    private static final String ACCESS_TOKEN_PATH = "meauth/accesstoken/";
    private static final String REFRESH_PATH = "refresh";
    private static final String NONCE_PATH = "meauth/nonce/";
    private static final String NEXT_PATH = "next";
    private static final String MELNEVEX_USER_AUTH_PATH = "meauth/melnevex/user/";
    private static final String MELNEVEX_AUTH_PATH = "meauth/melnevex/";
    private static final String AUTHORIZE_PATH = "authorize";
    private static final String VALIDATE_PATH = "/validate";
    private static final String USER_PATH = "user/";
    private static final String USER_INFO_PATH = "/userInfo";
    private static final String APP_PATH = "app/";
    private static final String LIBRARY_PATH = "/library";
    private static final String SHELF_PATH = "/shelf";
    private static final String MAGAZINE_SUBSCRIPTION_PATH = "/magazine/subscription";
    private static final String PERMISSION_PATH = "/permission";
    private static final String LIBRARY_BOOK_PATH = "/library/book";
    private static final String LIBRARY_MAGAZINE_PATH = "/library/magazine";
    private static final String LIBRARY_ALL_PATH = "/library/all";
    private static final String LIBRARY_REMOVE_PATH = "/library/remove";
    /**
     * Has a trailing slash and no leading one, because it follows the base URL directly and the id
     * comes next.
     */
    private static final String BOOK_PATH = "book/";
    private static final String PAGES_PATH = "/pages";
    private static final String REGISTER_PATH = "/register";
    private static final String MAGAZINE_ISSUE_PATH = "magazineissue/";
    private static final String DOWNLOAD_EPUB_PATH = "/download/epub";
    private static final String DOWNLOAD_PDF_PATH = "/download/pdf";
    /**
     * Ends with "?id=", so the page id or range follows with no separator.
     */
    private static final String PAGE_PDF_URLS_PATH = "/content/page/pdf/urls?id=";
    private static final String META_XML_URLS_PATH = "/content/meta/xml/urls?id=0";
    /**
     * CONTENT_PATH, ASSET_PATH and URLS_PATH are joined around a book id and type, as in
     * getMetaXmlUrls and getAssetUrls.
     */
    private static final String CONTENT_PATH = "/content/";
    private static final String ASSET_PATH = "asset/";
    private static final String URLS_PATH = "/urls?id=";
    private static final String FLAGS_PATH = "/flags";
    private static final String REDEEM_PATH = "/redeem";
    private static final String TRIAL_PATH = "trial";
    private static final String TRIAL_START_PATH = "trial/start";
    private static final String TRIAL_PAUSE_PATH = "trial/pause";
    private static final String CLAIM_PATH = "claim";
    private static final String OFFER_PATH = "offer";
    private static final String FACEBOOK_SHARE_OFFER_CODE = "FacebookShare5d-v7yZLW";
    /**
     * Ends with "?code=", so the code value follows directly, and any later parameter must start
     * with "&".
     */
    private static final String REDEEM_STATUS_PATH = "/redeem/status?code=";
    private static final String RESET_PASSWORD_PATH = "resetpassword";
    private static final String REFERRAL_PATH = "/referral";
    private static final String REWARDS_PATH = "/rewards";
    private static final String TRANSACTIONS_PATH = "transactions";
    private static final String AUTHORIZED_DEVICES_PATH = "/authorizeddevices";
    private static final String PERMISSIONS_PATH = "/permissions";
    /**
     * Used with String.format: %d takes the int user id and %s the app code; it has no leading
     * slash because it follows the base URL.
     */
    private static final String SUBSCRIPTION_PATH_FORMAT = "user/%d/app/%s/subscription";
    // endregion


    // region const value

    public static final String TICKET_0D_FB_INVITE_CODE = "ticket-0d-fb-invite";
    public static final String TRIAL_5D_FB_CODE = "trial-5d-fb";
    public static final String TRIAL_7D_PREMIUM_DISNEY_CODE = "trial-7d-prem.disney-fb";
    public static final String TRIAL_15D_FB_CODE = "trial-15d-fb";
    public static final String TRIAL_10D_CODE = "trial-10d";
    private static final String TRIAL_10D_STATUS_PATH = "status?code=" + "trial-10d";
    public static final String TRIAL_1D_FB_INVITE_CODE = "trial-1d-fb-invite";
    public static final String CLIENT_ID = "11431500191905";
    /**
     * Shared by getTrialRedeemStatus and redeemTrialCode, so changing it changes both the status
     * check and the redemption.
     */
    private static final String REDEEM_CODE = "FGF2014-k5j64ef4";
    public static final String MELNEVEX_CODE = "ob";
    public static final String PRODUCT_PREFIX = "au";
    /**
     * Starts with "&" because it is appended after REDEEM_STATUS_PATH and the code, where "?"
     * already opens the query.
     */
    private static final String REDEMPTION_METHOD_PARAM = "&redemptionMethod=0";
    // endregion
}

/*
 * Builds request objects for an account, catalogue and reading-sync web service, and holds the
 * HTTP plumbing and session state they share. Nearly every public method fills a JSONObject body,
 * picks a target URL (getServiceUrl(), or the store URL for logged-in catalogue lookups) and wraps
 * body, remote method name and a reply parser in a JsonPostTask that it returns unsent. Most
 * builders ignore a JSONException, so a body may go out with fewer keys; a few return null
 * instead. Login is two-step inside AuthenticationTask: a session-id request runs first, and its
 * returned data becomes the salt for the password hash before the real call is sent. getItemUrl is
 * the one builder that returns a RoboSpice request and posts a Map body instead of a JsonPostTask.
 */
package melnevex.lib.request;

import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.HashEncoder;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.AccountInfo;
import melnevex.lib.data.AuthenUserInfo;
import melnevex.lib.data.AuthenticationMethodInfo;
import melnevex.lib.data.FileInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.MobileDetectClientInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.PriceInfo;
import melnevex.lib.data.RedeemInfo;
import melnevex.lib.data.SocialAuthenInfo;
import melnevex.lib.data.SubscriptionInfo;
import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.UserSubscriptionInfo;
import melnevex.lib.data.UserWishListInfo;
import melnevex.lib.data.converter.AuthenticationMethodConverter;
import melnevex.lib.data.converter.StringJsonConverter;
import melnevex.lib.data.converter.UserFollowInfoConverter;
import melnevex.lib.data.converter.UserSyncBookMarkInfoConverter;
import melnevex.lib.data.converter.UserSyncLastPageInfoConverter;
import melnevex.lib.data.converter.UserWishListInfoConverter;
import melnevex.lib.data.type.URLItemType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncLastPageInfo;
import melnevex.lib.v3.service.core.ObItemUrlCore;
import app.evtetix.api.AuthResponseParser;
import app.evtetix.api.AuthData;

import org.apache.http.HttpVersion;
import org.apache.http.client.CookieStore;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance owns one connection manager, one cookie slot, an account state, a salt and a queue
 * of session requests. Every JsonPostTask it builds gets this instance as its last argument,
 * except requestSalt, which passes null.
 */
@Deprecated
public class AccountApiClient {
    /**
     * Created once by initHttpParams during construction. The thread-safe manager lets several
     * connections from this instance be in use at the same time.
     */
    private ThreadSafeClientConnManager connManager;
    /**
     * Null until setCookieStore is called; this class only stores the value and hands it back.
     */
    private CookieStore cookieStore;
    /**
     * Configured in initHttpParams with HTTP/1.1, a UTF-8 content charset and expect-continue off.
     * The same object is given to connManager when that manager is created.
     */
    private HttpParams httpParams;

    public void setCookieStore(CookieStore cookieStore) {
        this.cookieStore = cookieStore;
    }

    public CookieStore getCookieStore() {
        return cookieStore;
    }

    public HttpParams getHttpParams(){
        return httpParams;
    }

    public ThreadSafeClientConnManager getConnManager() {
        return connManager;
    }

    /**
     * All HTTP plumbing exists as soon as the object does; no request is built or sent here.
     */
    public AccountApiClient() {
        initHttpParams();
    }

    /**
     * Remote method names. Each is passed as the method argument of a JsonPostTask or
     * SessionRequest, or appended to the store URL in getItemUrl, so the spelling must match the
     * server exactly.
     */
    private static final String REDEEM_PRODUCT_METHOD = "RedeemProduct";
    private static final String GET_USER_SUBSCRIPTIONS_METHOD = "GetUserSubscriptions";
    private static final String CAN_PURCHASE_PRODUCT_METHOD = "CanPurchaseProduct";
    private static final String GET_ACCOUNT_AUTH_METHOD_METHOD = "GetAccountAuthenticationMethod";
    private static final String BIND_THE1_CARD_METHOD = "BindThe1Card";
    private static final String GET_ITEM_URL_METHOD = "GetItemURL";
    private static final String REGISTER_APNS_METHOD = "RegisterAPNS";
    private static final String GET_SALT_METHOD = "GetSalt";
    private static final String SUBMIT_WISH_BOOK_METHOD = "SubmitUserWishBook";
    private static final String SUBMIT_WISH_MAGAZINE_METHOD = "SubmitUserWishMagazine";
    private static final String REMOVE_WISH_BOOK_METHOD = "RemoveUserWishBook";
    private static final String REMOVE_WISH_MAGAZINE_METHOD = "RemoveUserWishMagazine";
    private static final String GET_SYNC_LAST_PAGE_METHOD = "GetSyncLastPageInfo";
    private static final String SUBMIT_SYNC_LAST_PAGE_METHOD = "SubmitSyncLastPage";
    private static final String GET_SYNC_BOOKMARK_METHOD = "GetSyncBookMarkInfo";
    private static final String SUBMIT_SYNC_BOOKMARK_METHOD = "SubmitSyncBookMark";
    private static final String REMOVE_SYNC_BOOKMARK_METHOD = "RemoveUserSyncBookMark";
    private static final String SUBMIT_FOLLOW_BOOK_CATEGORY_METHOD = "SubmitUserFollowBookCategory";
    private static final String SUBMIT_FOLLOW_MAGAZINE_CATEGORY_METHOD = "SubmitUserFollowMagazineCategory";
    private static final String SUBMIT_FOLLOW_AUTHOR_METHOD = "SubmitUserFollowAuthor";
    private static final String SUBMIT_FOLLOW_PUBLISHER_METHOD = "SubmitUserFollowPublisher";
    private static final String UNFOLLOW_BOOK_CATEGORY_METHOD = "UnFollowBookCategory";
    private static final String UNFOLLOW_MAGAZINE_CATEGORY_METHOD = "UnFollowMagazineCategory";
    private static final String UNFOLLOW_AUTHOR_METHOD = "UnFollowAuthor";
    private static final String UNFOLLOW_PUBLISHER_METHOD = "UnFollowPublisher";
    private static final String GET_CURRENT_SUBSCRIPTION_METHOD = "GetCurrentSubscription";
    private static final String GET_META_MAGAZINE_ISSUE_INFOS_METHOD = "GetMetaMagazineIssueInfos";

    /**
     * Shared by getMetaMagazineInfos, searchMetaMagazineInfos and
     * searchMetaMagazineInfosByCategory, which differ only in how the body is shaped.
     */
    private static final String GET_META_MAGAZINE_INFOS_METHOD = "GetMetaMagazineInfos";
    private static final String GET_META_BOOK_INFOS_METHOD = "GetMetaBookInfos";
    private static final String ACCOUNT_AUTHENTICATION_METHOD = "AccountAuthentication";
    private static final String GET_ACCOUNT_INFO_METHOD = "GetAccountInfo";
    private static final String REQUEST_PASSWORD_RESET_METHOD = "RequestPasswordResetEmail";
    private static final String REGISTER_NEW_ACCOUNT_METHOD = "RegisterNewAccount";
    private static final String CHANGE_PASSWORD_METHOD = "ChangePassword";
    private static final String GET_MAGAZINE_ISSUE_INFOS_METHOD = "GetMagazineIssueInfos";
    private static final String GET_BOOK_INFOS_METHOD = "GetBookInfos";
    private static final String REQUEST_SESSION_ID_METHOD = "RequestSessionID";
    private static final String GET_MAGAZINE_INFOS_METHOD = "GetMagazineInfos";
    private static final String GET_MAGAZINE_INFOS_EX_METHOD = "GetMagazineInfosEx";
    private static final String GET_CATEGORY_INFOS_METHOD = "GetCategoryInfos";
    private static final String GET_BOOK_PAGES_METHOD = "GetBookPages";
    private static final String GET_PRICE_INFOS_METHOD = "GetPriceInfos";
    private static final String GET_ASSET_FILES_METHOD = "GetAssetFiles";
    private static final String TEST_GET_ASSET_FILES_METHOD = "TestGetAssetFiles";
    private static final String RESTORE_SESSION_METHOD = "RestoreSession";
    private static final String REFRESH_TOKEN_METHOD = "RefreshToken";
    private static final String ACCOUNT_LOGOUT_METHOD = "AccountLogout";
    private static final String GET_SUBSCRIPTION_OPTIONS_METHOD = "GetSubscriptionOptions";
    private static final String MOBILE_REQUEST_ONETIME_PASSWORD_METHOD = "MobileRequestOnetimePassword";
    private static final String MOBILE_DETECT_CLIENT_INFO_METHOD = "MobileDetectClientInfo";

    /**
     * Chooses how AuthenticationTask fills hashedPassword. Classic hashes the password locally;
     * Facebook sends the given value unchanged and adds the social tokens to optionalParams.
     */
    public enum LoginMode {
        Classic,
        Facebook
    }

    /**
     * In this class the value is only stored and returned through setState and getState, so all
     * transitions between the three values are driven by callers.
     */
    public enum AccountState {
        Empty,
        Starting,
        Active
    }
    /**
     * Every new client starts Empty.
     */
    private AccountState state = AccountState.Empty;
    /**
     * Holds requests queued by addRequest until completeAll gives each of them the outcome. It is
     * a plain ArrayList, so additions and completeAll should not run on different threads at the
     * same time.
     */
    private List<SessionRequest> pendingRequests = new ArrayList<SessionRequest>();
    /**
     * Changed only through setSalt. changePassword hashes the old password with this value, so it
     * needs to be set before that call.
     */
    private String salt;
    private SessionRequest pendingRequest;
    private boolean active;

    /**
     * Sends tokenkey plus optionalParams [{Key:version, Value:2.46}]. Unlike most builders here,
     * the task is flagged with setUseSession(true) before it is returned. A JSONException makes
     * this return null, so callers must check for null.
     */
    public BaseRequest<String> refreshToken(String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("tokenkey", token);
            JSONArray optionalParams = new JSONArray();
            addParam(optionalParams, "version", "2.46");
            body.put("optionalParams", optionalParams);
            JsonPostTask<String> task = new JsonPostTask<String>(getServiceUrl(), REFRESH_TOKEN_METHOD, body, null, this);
            task.setUseSession(true);
            return task;
        } catch (JSONException e) {
        }
        return null;
    }
    
    /**
     * Uses the same body and session flag as refreshToken; only the remote method name differs.
     */
    @Deprecated
    public BaseRequest<String> restoreSession(String token) {
        JSONObject body = new JSONObject();
        try {
            body.put("tokenkey", token);
            JSONArray optionalParams = new JSONArray();
            addParam(optionalParams, "version", "2.46");
            body.put("optionalParams", optionalParams);
            JsonPostTask<String> task = new JsonPostTask<String>(getServiceUrl(), RESTORE_SESSION_METHOD, body, null, this);
            task.setUseSession(true);
            return task;
        } catch (JSONException e) {
        }
        return null;
    }
    
    /**
     * The body is an empty JSON object, with no optionalParams key and no result converter.
     */
    @Deprecated
    public BaseRequest<String> accountLogout() {
        JSONObject body = new JSONObject();
        return new JsonPostTask<String>(getServiceUrl(), ACCOUNT_LOGOUT_METHOD, body, null, this);
    }
    
    /**
     * The body is serialized to a string before the SessionRequest is built, so later changes to
     * the JSONObject have no effect. appCode comes from StorageManager.folderName and machineID
     * from StorageManager.appName. AuthenticationTask.start2 calls this at the start of every
     * login and dereferences the result without a null check.
     */
    @Deprecated
    public SessionRequest requestSessionId() {
        JSONObject body = new JSONObject();
        try {
            body.put("authorizationToken", "YOUR_AUTHORIZATION_TOKEN");
            body.put("appCode", StorageManager.folderName);
            body.put("machineID", StorageManager.appName);
            JSONArray optionalParams = new JSONArray();
            addParam(optionalParams, "version", "2.46");
            body.put("optionalParams", optionalParams);
            return new SessionRequest(getServiceUrl(), REQUEST_SESSION_ID_METHOD, body.toString(), this);
        } catch (JSONException e) {
        }
        return null;
    }
    
    /**
     * Package-private and called from the constructor. Calling it again replaces both httpParams
     * and connManager with fresh objects.
     */
    void initHttpParams() {
        httpParams = new BasicHttpParams();
        HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
        HttpProtocolParams.setContentCharset(httpParams, "utf-8");
        // With expect-continue off, each POST body is sent at once instead of the client first
        // waiting for a 100 Continue reply.
        httpParams.setBooleanParameter("http.protocol.expect-continue", false);
        SchemeRegistry registry = new SchemeRegistry();
        // Only http on port 80 and https on port 443 are registered, so this manager has no scheme
        // for a URL of any other kind.
        registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory factory = SSLSocketFactory.getSocketFactory();
        factory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        registry.register(new Scheme("https", factory, 443));
        connManager = new ThreadSafeClientConnManager(httpParams, registry);
    }
    
    /**
     * Reads ServiceUrls.getBookServiceUrl() on every call, so a changed setting applies to the
     * next request built. A malformed value is printed and null is returned, and the task is then
     * built with a null URL.
     */
    public URL getServiceUrl() {
        String urlBook = ServiceUrls.getBookServiceUrl();
        URL url = null;
        try {
            url = new URL(urlBook);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return url;
    }

    /**
     * Called only from branches where AppSession reports a logged-in user.
     */
    public JSONObject buildTokenContext() throws JSONException {
        JSONObject tokenContext = new JSONObject();
        Map<String, Object> context = new HashMap<String, Object>();
        // TokenKey comes from the salt of the client held by AppSession, not from this object's
        // own field. IsTestUser mirrors guest mode and AppCode holds the language. TokenVersion is
        // the string "2", whereas buildSessionContext puts the integer 2.
        tokenContext.put("TokenKey", AppSession.getInstance().getApiClient().getSalt());
        tokenContext.put("IsTestUser", AppSession.getInstance().getStorage().isGuestMode());
        tokenContext.put("AppCode", AppSession.getInstance().getLanguage());
        tokenContext.put("TokenVersion","2");
        return tokenContext;
    }

    /**
     * Returns null on a JSONException. The request body and the reply parser both depend on
     * whether a user is logged in.
     */
    @Deprecated
    public BaseRequest<List<MagazineIssueInfo>> getBookInfos(List<String> bookCodes) {
        // { "optionalParams" : null, "bookCodes" : ["string"] }

        try {
            JSONObject request = new JSONObject();
            request.put("optionalParams", JSONObject.NULL);
            request.put("bookCodes", toJsonArray(bookCodes));
            // The token context is added only for a logged-in user, which matches the store
            // endpoint chosen below.
            if (AppSession.getInstance().isLoggedIn()) {
                request.put("tokenContext", buildTokenContext());
            }

            // The store URL is parsed even for guests, who never use it. If it is malformed, a
            // logged-in request is built with a null URL.
            String storeUrl = ServiceUrls.getStoreUrl();
            URL serviceUrl = null;
            try {
                serviceUrl = new URL(storeUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }

            // A logged-in user is sent to the store URL with the V3 book parser. A guest is sent
            // to getServiceUrl() with the plain list parser, so the reply shape expected differs
            // between the branches.
            if(AppSession.getInstance().isLoggedIn()) {
                return new JsonPostTask<List<MagazineIssueInfo>>(serviceUrl, GET_BOOK_INFOS_METHOD, request,
                        new MagazineIssueParser().listConverterBookInfoV3(), this);
            } else {
                return new JsonPostTask<List<MagazineIssueInfo>>(getServiceUrl(), GET_BOOK_INFOS_METHOD, request,
                        new MagazineIssueParser().listConverter(), this);
            }
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Copies the strings in list order. An empty list gives [], and a null list throws
     * NullPointerException from data.size().
     */
    private JSONArray toJsonArray(List<String> data) {
        JSONArray array = new JSONArray();
        for (int i = 0, size = data.size(); i < size; i++) {
            array.put(data.get(i));
        }
        return array;
    }

    /**
     * imageSizeType is sent under the key pageType. A JSONException makes this return null.
     */
    @Deprecated
    public BaseRequest<List<PageInfo>> getBookPages(String magazineIssueCode, String imageSizeType) {
        // { "magazineIssueCode" : "string", "pageType" : "string", "optionalParams" : null }

        try {
            JSONObject request = new JSONObject();
            request.put("magazineIssueCode", magazineIssueCode);
            request.put("pageType", imageSizeType);
            request.put("optionalParams", JSONObject.NULL);
            return
                    new JsonPostTask<List<PageInfo>>(getServiceUrl(), GET_BOOK_PAGES_METHOD, request, new PageListParser().listConverter(), this);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Width and Height are sent as 0 through buildAssetRequestFull.
     */
    public JSONObject buildAssetRequest(List<String> fileIds, String returnImagePath, String fileIdType, int requestId) {
        return buildAssetRequestFull(fileIds, returnImagePath, fileIdType, 0, 0, requestId);
    }

    /**
     * Builds one entry for the assetRequests array of getAssetFiles, with returnImagePath sent
     * under Type. A JSONException is swallowed and the partly filled object is still returned.
     */
    public JSONObject buildAssetRequestFull(List<String> fileIds, String returnImagePath, String fileIdType, int width, int height, int requestId) {
        JSONObject assetRequest = new JSONObject();
        try {
            assetRequest.put("RequestId", requestId);
            assetRequest.put("Type", returnImagePath);
            assetRequest.put("FileIdType", fileIdType);
            assetRequest.put("FileIds", toJsonArray(fileIds));
            assetRequest.put("Width", width);
            assetRequest.put("Height", height);
        } catch (JSONException e) {

        }
        return assetRequest;
    }

    /**
     * Entries are copied in list order, each normally made by buildAssetRequest or
     * buildAssetRequestFull. A null list throws NullPointerException from the loop, and an empty
     * list sends [].
     */
    public BaseRequest<List<FileInfo>> getAssetFiles(String magazineIssueCode, List<JSONObject> assetRequests) {
        // {
        // "magazineIssueCode" : "string",
        // "assetRequests" : [{"RequestId" : int32, "FileIds" : ["string"], "FileIdType" : "string", "Type" : "string"}],
        // "optionalParams" : null }
        try {
            JSONObject request = new JSONObject();
            request.put("magazineIssueCode", magazineIssueCode);
            JSONArray assetRequestsBuilder = new JSONArray();
            for (JSONObject assetRequest : assetRequests) {
                assetRequestsBuilder.put(assetRequest);
            }
            request.put("assetRequests", assetRequestsBuilder);
            request.put("optionalParams", JSONObject.NULL);
            return new JsonPostTask<List<FileInfo>>(getServiceUrl(), GET_ASSET_FILES_METHOD, request, new FileInfoParser().listConverter(), this);
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Follows the same logged-in versus guest split as getBookInfos, and adds tokenContext to the
     * body before the issue codes.
     */
    public BaseRequest<List<MagazineIssueInfo>> getMagazineIssueInfos(List<String> magazineIssueCodes) {
        // { "magazineIssueCodes" : ["string"], "optionalParams" : null }
        try {
            JSONObject body = new JSONObject();

            if (AppSession.getInstance().isLoggedIn()) {
                body.put("tokenContext", buildTokenContext());
            }

            body.put("magazineIssueCodes", toJsonArray(magazineIssueCodes));
            body.put("optionalParams", JSONObject.NULL);

            String storeUrl = ServiceUrls.getStoreUrl();
            URL serviceUrl = null;
            try {
                serviceUrl = new URL(storeUrl);
            } catch (MalformedURLException e) {
                e.printStackTrace();
            }
            body.put("optionalParams", JSONObject.NULL);

            // Example: a guest asking for codes a and b posts {magazineIssueCodes:[a,b],
            // optionalParams:null} to getServiceUrl() and uses the plain parser. A logged-in user
            // gets a tokenContext added, the store URL and the V3 magazine parser.
            final JsonPostTask<List<MagazineIssueInfo>> task = AppSession.getInstance().isLoggedIn() ? new JsonPostTask<List<MagazineIssueInfo>>(serviceUrl, GET_MAGAZINE_ISSUE_INFOS_METHOD, body, new MagazineIssueParser().listConverterMagazineInfoV3(), this) :
                                                                                                       new JsonPostTask<List<MagazineIssueInfo>>(getServiceUrl(), GET_MAGAZINE_ISSUE_INFOS_METHOD, body, new MagazineIssueParser().listConverter(), this);

            return task;
        } catch (JSONException e) {
            return null;
        }
    }

    // Lowercase hex MD5 of the UTF-8 bytes
    private String md5(String text) throws UnsupportedEncodingException {
        // If MD5 is unavailable, the catch prints the trace and the method returns an empty
        // string.
        MessageDigest md5;
        StringBuilder hexString = new StringBuilder();
        try {
            md5 = MessageDigest.getInstance("MD5");
            byte[] data = md5.digest(text.getBytes("UTF-8"));
            for (int i = 0; i < data.length; i++) {
                // Masking with 0xFF widens the signed byte to 0..255, so the byte -1 becomes 255
                // and prints as ff rather than ffffffff.
                String hex = Integer.toHexString(0xFF & data[i]);
                // Single-digit values get a leading zero to keep two characters per byte. For
                // example, 10 gives a, which is padded to 0a, so a successful call returns 32
                // characters for MD5's 16 bytes.
                if (hex.length() == 1) {
                    hexString.append('0');
                }
                hexString.append(hex);
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return hexString.toString();
    }

    /**
     * Computes md5(username + md5(password) + authMethod.getSalt()). Example: for user bob and
     * password pw, the 32-character md5 of pw is placed between bob and the method's salt, and the
     * joined text is hashed again. The username is not lowercased here, and authMethod must be
     * non-null.
     */
    public String hashPasswordWithMethod(String username, String password, String salt, AuthenticationMethodInfo authMethod)
            throws UnsupportedEncodingException {
        String mergePassword = md5(password);
        return md5(username + mergePassword + authMethod.getSalt());
    }

    // SHA-256 of "password|username", then SHA-256 of "thatHash|salt"
    public String hashPassword(String username, String password, String salt) throws UnsupportedEncodingException {
        // The username is lowercased first, so Alice and alice give the same hash. Example:
        // password pw with user Alice hashes the text pw|alice.
        String ingString = password + "|" + username.toLowerCase();
        String passString = "";
        try {
            MessageDigest digester = MessageDigest.getInstance("SHA-256");
            byte[] data = ingString.getBytes("UTF-8");
            // HashEncoder turns the first digest into text. The second round hashes that text, not
            // the raw bytes, joined with |salt.
            passString = HashEncoder.encode(digester.digest(data));
            digester = MessageDigest.getInstance("SHA-256");
            byte[] newInput = (passString + "|" + salt).getBytes("UTF-8");
            byte[] result = digester.digest(newInput);
            passString = HashEncoder.encode(result);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            // A missing SHA-256 provider produces an empty string instead of an exception.
            passString = "";
        }
        return passString;
    }

    /**
     * A login task whose body is unknown when it is built. It is constructed with a null body;
     * start2 first fetches a session id, then fills in the body and sends it. owner supplies
     * requestSessionId, and the hash helpers come from the enclosing client.
     */
    class AuthenticationTask extends JsonPostTask<AuthenUserInfo> {
        private String username;
        private String password;
        private AuthenticationMethodInfo authMethod;
        private SocialAuthenInfo socialInfo;
        /**
         * Defaults to Classic; only the three-argument setCredentials can switch it to Facebook.
         */
        private LoginMode loginMode = LoginMode.Classic;
        private AccountApiClient owner;

        public AuthenticationTask(URL url, String method, JSONObject body, JsonConverter2<AuthenUserInfo> converter,
                                  AccountApiClient owner) {
            super(url, method, body, converter, owner);
            this.owner = owner;
        }

        /**
         * The two-argument form always resets loginMode to Classic.
         */
        public void setCredentials(String username, String password) {
            setCredentials(username, password, LoginMode.Classic);
        }

        public void setCredentials(String username, String password, LoginMode loginMode) {
            this.username = username;
            this.password = password;
            this.loginMode = loginMode;
        }

        /**
         * Required before start2 in Facebook mode, because the access token and signature are read
         * from it; without it, the callback throws NullPointerException.
         */
        public void setSocialInfo(SocialAuthenInfo socialInfo) {
            this.socialInfo = socialInfo;
        }

        /**
         * null selects the SHA-256 hashPassword path. A non-null value selects the MD5 method hash
         * and adds a mode parameter.
         */
        public void setAuthMethod(AuthenticationMethodInfo authMethod) {
            this.authMethod = authMethod;
        }

        /**
         * Overrides the normal send, so nothing reaches AccountAuthentication until the session
         * request succeeds. The order is: session request, body built in the callback, setBody,
         * then the inherited start2 through sendWithoutSession.
         */
        @Override
        public void start2() {
            SessionRequest request = owner.requestSessionId();
            request.setCallback(new RequestCallback<String>() {
                @Override
                public void onResult(Result<String> result) {
                    // The session request's returned data is used as the salt argument of the
                    // hash.
                    if (result.isSuccess()) {
                        JSONObject body = new JSONObject();
                        try {
                            body.put("username", username);
                            try {
                                if (loginMode == LoginMode.Facebook) {
                                    // In Facebook mode, the password field is sent unhashed as
                                    // hashedPassword, with the access token, signature and
                                    // StorageManager.folderName as the application code.
                                    body.put("hashedPassword", password);
                                    JSONArray optionalParams = new JSONArray();
                                    addParam(optionalParams, "accountType", "fb");
                                    addParam(optionalParams, "accessToken", socialInfo.getAccessToken());
                                    addParam(optionalParams, "signature", socialInfo.getSignature());
                                    addParam(optionalParams, "applicationCode", StorageManager.folderName);
                                    body.put("optionalParams", optionalParams);
                                } else {
                                    // Example: with authMethod null and session data s,
                                    // hashedPassword is hashPassword(username, password, s) and
                                    // optionalParams is null. Otherwise optionalParams carries the
                                    // method number under mode, so method 3 is sent as the string
                                    // "3".
                                    if (authMethod == null) {
                                        body.put("hashedPassword", hashPassword(username, password, result.getData()));
                                        body.put("optionalParams", JSONObject.NULL);
                                    } else {
                                        body.put("hashedPassword",
                                                hashPasswordWithMethod(username, password, result.getData(), authMethod));
                                        JSONArray optionalParams = new JSONArray();
                                        addParam(optionalParams, "mode", Integer.toString(authMethod.getMethod()));
                                        body.put("optionalParams", optionalParams);
                                    }
                                }
                            } catch (UnsupportedEncodingException e) {
                                // An encoding failure is only printed, and the body is still sent
                                // holding just the username.
                                e.printStackTrace();
                            }
                        } catch (JSONException e) {
                        }
                        // setBody must come before sending, because the task was constructed with
                        // a null body.
                        setBody(body);
                        sendWithoutSession();
                    } else {
                        // A failed session request ends the login with a Login Fail result, and no
                        // authentication call is made.
                        postLoginFailure();
                    }
                }

                // A cancelled session request posts no result for this task.
                @Override
                public void onCancelled() {
                }
            });
            request.execute2(context);
        }

        /**
         * Calls the inherited start2, skipping the session step that this class's override adds.
         * It is used only once the body is ready.
         */
        private void sendWithoutSession() {
            super.start2();
        }

        private void postLoginFailure() {
            // The result carries null data, the message Login Fail and a false success flag.
            super.postResult(new Result<AuthenUserInfo>(null, "Login Fail", false));
        }
    }

    /**
     * Classic login through the SHA-256 hash; the task is returned without being started.
     */
    public BaseRequest<AuthenUserInfo> authenticate(String un, String pw) {
        return authenticateWithMethod(un, pw, null);
    }

    /**
     * The task starts with a null body, which is filled in only when start2 runs.
     */
    public BaseRequest<AuthenUserInfo> authenticateWithMethod(String un, String pw, AuthenticationMethodInfo authMethod) {
        AuthenticationTask task = new AuthenticationTask(getServiceUrl(), ACCOUNT_AUTHENTICATION_METHOD, null,
                new AuthenUserParser(), this);
        task.setCredentials(un, pw);
        task.setAuthMethod(authMethod);
        return task;
    }

    /**
     * displayName is sent as firstname and email as lastname. The password is sent as given,
     * without going through hashPassword.
     */
    public BaseRequest<ResultWithCode> registerAccount(String userName, String password, String displayName,
                                                       String email) {
        // { "username" : "string", "password" : "string", "firstname" : "string", "lastname" : "string", "optionalParams" : null }
        JSONObject body = new JSONObject();
        try {
            body.put("username", userName);
            body.put("password", password);
            body.put("firstname", displayName);
            body.put("lastname", email);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), REGISTER_NEW_ACCOUNT_METHOD,
                body, new ResultParser(), this);
    }

    /**
     * The email argument is sent under the key username.
     */
    public BaseRequest<ResultWithCode> requestPasswordReset(String email) {
        // { "username": "string", "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("username", email);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), REQUEST_PASSWORD_RESET_METHOD, body, new ResultParser(),
                this);
    }

    /**
     * Only the old password is hashed, using the stored username and this client's salt field; the
     * new password is sent as given. Example: if salt was never set, the second hash round joins
     * the literal text null.
     */
    public BaseRequest<ResultWithCode> changePassword(String oldPassword, String newPassword) {
        // { "hashedOldPassword": "string", "newpassword": "string", "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            String hashedOldPassword = hashPassword(AppSession.getInstance().getStorage().getUsername(), oldPassword, salt);
            body.put("hashedOldPassword", hashedOldPassword);
            body.put("newpassword", newPassword);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), CHANGE_PASSWORD_METHOD, body, new ResultParser(), this);
    }

    /**
     * Its AuthenticationMethodInfo result is the type that authenticateWithMethod takes to choose
     * the hashing scheme.
     */
    public BaseRequest<AuthenticationMethodInfo> getAuthenticationMethod(String username) {
        // { "username": "string", "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("username", username);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<AuthenticationMethodInfo>(getServiceUrl(), GET_ACCOUNT_AUTH_METHOD_METHOD, body,
                                                          new AuthenticationMethodConverter(), this);
    }

    /**
     * Books are keyed by bookCode and magazines by issueCode. All four wish-list calls share
     * UserWishListInfoConverter.
     */
    public BaseRequest<UserWishListInfo> submitWishBook(String bookCode) {
        // { "bookCode" : "string", "optionalParams" : null }
        JSONObject body = new JSONObject();
        try {
            body.put("bookCode", bookCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        final JsonPostTask<UserWishListInfo> task = new JsonPostTask<UserWishListInfo>(getServiceUrl(), SUBMIT_WISH_BOOK_METHOD, body,
                                                                                       new UserWishListInfoConverter(), this);
        return task;
    }

    public BaseRequest<UserWishListInfo> submitWishMagazine(String magazineIssueCode) {
        // { "issueCode" : "string", "optionalParams" : null }
        JSONObject body = new JSONObject();
        try {
            body.put("issueCode", magazineIssueCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserWishListInfo>(getServiceUrl(), SUBMIT_WISH_MAGAZINE_METHOD, body, new UserWishListInfoConverter(),
                                                  this);
    }

    public BaseRequest<UserWishListInfo> removeWishBook(String bookCode) {
        // { "bookCode" : "string", "optionalParams" : null }
        JSONObject body = new JSONObject();
        try {
            body.put("bookCode", bookCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserWishListInfo>(getServiceUrl(), REMOVE_WISH_BOOK_METHOD, body, new UserWishListInfoConverter(),
                                                  this);
    }

    public BaseRequest<UserWishListInfo> removeWishMagazine(String magazineIssueCode) {
        // { "issueCode" : "string", "optionalParams" : null }
        JSONObject body = new JSONObject();
        try {
            body.put("issueCode", magazineIssueCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserWishListInfo>(getServiceUrl(), REMOVE_WISH_MAGAZINE_METHOD, body,
                                                  new UserWishListInfoConverter(), this);
    }

    /**
     * The eight follow and unfollow wrappers differ only in the remote method name they pass to
     * submitFollow.
     */
    public BaseRequest<UserFollowInfo> followBookCategory(String code, int accountId) {
        return submitFollow(code, accountId, SUBMIT_FOLLOW_BOOK_CATEGORY_METHOD);
    }

    public BaseRequest<UserFollowInfo> followMagazineCategory(String code, int accountId) {
        return submitFollow(code, accountId, SUBMIT_FOLLOW_MAGAZINE_CATEGORY_METHOD);
    }

    public BaseRequest<UserFollowInfo> followAuthor(String code, int accountId) {
        return submitFollow(code, accountId, SUBMIT_FOLLOW_AUTHOR_METHOD);
    }

    public BaseRequest<UserFollowInfo> followPublisher(String code, int accountId) {
        return submitFollow(code, accountId, SUBMIT_FOLLOW_PUBLISHER_METHOD);
    }

    public BaseRequest<UserFollowInfo> unfollowBookCategory(String code, int accountId) {
        return submitFollow(code, accountId, UNFOLLOW_BOOK_CATEGORY_METHOD);
    }

    public BaseRequest<UserFollowInfo> unfollowMagazineCategory(String code, int accountId) {
        return submitFollow(code, accountId, UNFOLLOW_MAGAZINE_CATEGORY_METHOD);
    }

    public BaseRequest<UserFollowInfo> unfollowAuthor(String code, int accountId) {
        return submitFollow(code, accountId, UNFOLLOW_AUTHOR_METHOD);
    }

    public BaseRequest<UserFollowInfo> unfollowPublisher(String code, int accountId) {
        return submitFollow(code, accountId, UNFOLLOW_PUBLISHER_METHOD);
    }

    /**
     * Unlike most bodies here, this one has no optionalParams key. method must be one of the
     * follow or unfollow names, since it is sent as the remote method.
     */
    public BaseRequest<UserFollowInfo> submitFollow(String code, int accountId, String method) {
        // { "code" : "string", "accountId" : int }
        JSONObject body = new JSONObject();
        try {
            body.put("code", code);
            body.put("accountId", accountId);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserFollowInfo>(getServiceUrl(), method, body, new UserFollowInfoConverter(), this);
    }

    /**
     * Returns a single UserSyncLastPageInfo for one issue code.
     */
    public BaseRequest<UserSyncLastPageInfo> getSyncLastPageInfo(String magazineIssueCode) {
        // { "issueCode": "string", "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("issueCode", magazineIssueCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserSyncLastPageInfo>(getServiceUrl(), GET_SYNC_LAST_PAGE_METHOD, body,
                                                      new UserSyncLastPageInfoConverter(), this);
    }

    /**
     * pageIndex is sent as a JSON number, and the reply is parsed with the wish-list converter.
     */
    public BaseRequest<UserWishListInfo> submitSyncLastPage(String magazineIssueCode, int pageIndex) {
        // { "issueCode": "string", "pageIndex": int, "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("issueCode", magazineIssueCode);
            body.put("pageIndex", pageIndex);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserWishListInfo>(getServiceUrl(), SUBMIT_SYNC_LAST_PAGE_METHOD, body, new UserWishListInfoConverter(),
                                                  this);
    }

    /**
     * The reply is a list, parsed through the list form of UserSyncBookMarkInfoConverter.
     */
    public BaseRequest<List<UserSyncBookMarkInfo>> getSyncBookMarkInfo(String magazineIssueCode) {
        // { "issueCode": "string", "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("issueCode", magazineIssueCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<List<UserSyncBookMarkInfo>>(getServiceUrl(), GET_SYNC_BOOKMARK_METHOD, body,
                                                            new UserSyncBookMarkInfoConverter().listConverter(), this);
    }

    /**
     * pageCount is sent under amountPage. Because org.json's put removes a key whose value is
     * null, a null markName leaves that key out.
     */
    public BaseRequest<UserWishListInfo> submitSyncBookMark(String magazineIssueCode, int pageIndex, int chapterIndex, int pageCount,
                                                            String markName) {
        // { "issueCode": "string", "pageIndex": int, "chapterIndex": int, "amountPage": int, "markName": "string", "optionalParams":
        // null }
        JSONObject body = new JSONObject();
        try {
            body.put("issueCode", magazineIssueCode);
            body.put("pageIndex", pageIndex);
            body.put("chapterIndex", chapterIndex);
            body.put("amountPage", pageCount);
            body.put("markName", markName);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserWishListInfo>(getServiceUrl(), SUBMIT_SYNC_BOOKMARK_METHOD, body, new UserWishListInfoConverter(),
                                                  this);
    }

    /**
     * Takes the server-side bookmark id, not an issue code.
     */
    public BaseRequest<UserWishListInfo> removeSyncBookMark(int syncBookMarkId) {
        // { "bookMarkId": int, "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("bookMarkId", syncBookMarkId);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<UserWishListInfo>(getServiceUrl(), REMOVE_SYNC_BOOKMARK_METHOD, body, new UserWishListInfoConverter(),
                                                  this);
    }

    /**
     * The body holds only optionalParams:null; the reply is parsed by AccountParser.
     */
    public BaseRequest<AccountInfo> getAccountInfo() {
        JSONObject body = new JSONObject();
        try {
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<AccountInfo>(getServiceUrl(), GET_ACCOUNT_INFO_METHOD, body, new AccountParser(), this);
    }

    /**
     * productCode is sent as magazineCode, and a JSONException is ignored without a trace.
     */
    public BaseRequest<List<SubscriptionInfo>> getSubscriptionOptions(String productCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("magazineCode", productCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<List<SubscriptionInfo>>(getServiceUrl(), GET_SUBSCRIPTION_OPTIONS_METHOD, body,
                                                        new SubscriptionInfoParser().listConverter(), this);
    }

    /**
     * Built against its own URL rather than getServiceUrl(). A malformed property value is printed
     * and leaves url null.
     */
    public BaseRequest<MobileDetectClientInfo> getMobileDetectClientInfo() {
        JSONObject body = new JSONObject();
        try {
            body.put("mobileOperator", "AIS");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        URL url = null;
        try {
            // The carrier's detection runs on its own host; the setting melnevex.mobiledetect.url can point it elsewhere.
            url = new URL(System.getProperty("melnevex.mobiledetect.url", "http://service2-80.bookservice.example/bookservice.asmx/"));
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        return new JsonPostTask<MobileDetectClientInfo>(url, MOBILE_DETECT_CLIENT_INFO_METHOD, body,
		                                                new MobileDetectClientParser(), this);
    }

    /**
     * The phone number is sent along with fixed operator and package values.
     */
    public BaseRequest<ResultWithCode> requestMobileOnetimePassword(String phoneNumber) {
        JSONObject body = new JSONObject();
        try {
            body.put("phoneNumber", phoneNumber);
            body.put("mobileOperator", "AIS");
            body.put("package", "AIS_F1");
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), MOBILE_REQUEST_ONETIME_PASSWORD_METHOD, body,
		                                        new ResultParser(), this);
    }

    public BaseRequest<RedeemInfo> redeemProduct(String receipt, String productCode, String store) {
        JSONObject body = new JSONObject();
        try {
            // receipt.getBytes() uses the platform default charset before HashEncoder encodes the
            // bytes, so the result for a non-ASCII receipt depends on that charset. store is sent
            // under productType.
            body.put("transactionReceipt", HashEncoder.encode(receipt.getBytes()));
            body.put("purchaseCode", productCode);
            body.put("productType", store);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<RedeemInfo>(getServiceUrl(), REDEEM_PRODUCT_METHOD, body, new RedeemInfoParser(), this);
    }

    /**
     * productType is sent as productCode and storeType as productType, with no optionalParams key.
     */
    public BaseRequest<List<PriceInfo>> getPriceInfos(String productType, String storeType) {
        JSONObject body = new JSONObject();
        try {
            body.put("productCode", productType);
            body.put("productType", storeType);
        } catch (JSONException e) {
        }

        return new JsonPostTask<List<PriceInfo>>(getServiceUrl(), GET_PRICE_INFOS_METHOD, body,
                                                 new PriceInfoParser().listConverter(), this);
    }

    /**
     * The body holds only optionalParams:null, and the reply list is parsed by SubscriptionParser.
     */
    public BaseRequest<List<UserSubscriptionInfo>> getUserSubscriptions() {
        JSONObject body = new JSONObject();
        try {
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<List<UserSubscriptionInfo>>(getServiceUrl(), GET_USER_SUBSCRIPTIONS_METHOD, body,
                                                            new SubscriptionParser().listConverter(), this);
    }

    /**
     * categoryCode is the only filter here; no paging values are sent.
     */
    public BaseRequest<List<MetaMagazineInfo>> getMetaMagazineInfos(String categoryCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("categoryCode", categoryCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JsonPostTask<List<MetaMagazineInfo>>(getServiceUrl(), GET_META_MAGAZINE_INFOS_METHOD, body,
                                                        new MetaMagazineParser().listConverter(), this);
    }

    /**
     * productCode goes under categoryCode. keyword, start and length are sent in optionalParams as
     * Key/Value strings, so start 48 becomes {Key:start, Value:"48"}. getMetaBookInfos sends the
     * same three values as top-level numbers instead.
     */
    public BaseRequest<List<MetaMagazineInfo>> searchMetaMagazineInfos(String productCode, String keyword, int start, int length) {
        JSONObject body = new JSONObject();
        try {
            body.put("categoryCode", productCode);
            JSONArray optionalParams = new JSONArray();
            addParam(optionalParams, "keyword", keyword);
            addParam(optionalParams, "start", Integer.toString(start));
            addParam(optionalParams, "length", Integer.toString(length));
            body.put("optionalParams", optionalParams);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JsonPostTask<List<MetaMagazineInfo>>(getServiceUrl(), GET_META_MAGAZINE_INFOS_METHOD, body,
                                                        new MetaMagazineParser().listConverter(), this);
    }

    /**
     * start, length and keyword are top-level fields here, and a null keyword drops that key.
     * productCode is sent as categoryCode.
     */
    public BaseRequest<List<MetaMagazineIssueInfo>> getMetaBookInfos(String productCode, String keyword, int start, int length) {
        JSONObject body = new JSONObject();
        try {
            body.put("categoryCode", productCode);
            body.put("start", start);
            body.put("length", length);
            body.put("keyword", keyword);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return new JsonPostTask<List<MetaMagazineIssueInfo>>(getServiceUrl(), GET_META_BOOK_INFOS_METHOD, body,
                                                             new MetaMagazineIssueParser().listConverter(), this);
    }

    /**
     * The receipt argument is sent under the key purchaseCode.
     */
    public BaseRequest<ResultWithCode> canPurchaseProduct(String receipt) {
        // { "purchaseCode": "string", "optionalParams": null }
        JSONObject body = new JSONObject();
        try {
            body.put("purchaseCode", receipt);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), CAN_PURCHASE_PRODUCT_METHOD, body, new ResultParser(), this);
    }

    /**
     * The card number, the raw birth-date text and the citizen id are sent unchanged, with no
     * reformatting of rawDob.
     */
    public BaseRequest<ResultWithCode> bindThe1Card(String number, String rawDob, String citizenId) {
        JSONObject body = new JSONObject();
        try {
            body.put("the1CardNumber", number);
            body.put("dateOfBirth", rawDob);
            body.put("idCardNumber", citizenId);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), BIND_THE1_CARD_METHOD, body, new ResultParser(), this);
    }

    /**
     * Always asks for the first page, with start 0 and length 24. sortBy is sent under the key
     * keyword.
     */
    public BaseRequest<List<MetaMagazineIssueInfo>> getMetaBookInfosByCategory(String categoryCode, String sortBy) {
        JSONObject body = new JSONObject();
        int start = 0;
        int length = 24;
        try {
            body.put("categoryCode", categoryCode);
            body.put("start", start);
            body.put("length", length);
            body.put("keyword", sortBy);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<List<MetaMagazineIssueInfo>>(getServiceUrl(), GET_META_BOOK_INFOS_METHOD, body,
                                                             new MetaMagazineIssueParser().listConverter(), this);
    }

    /**
     * Paging is fixed at start "0" and length "24", sent as strings inside optionalParams in the
     * same Key/Value form that searchMetaMagazineInfos uses.
     */
    public BaseRequest<List<MetaMagazineInfo>> searchMetaMagazineInfosByCategory(String categoryCode, String keyword) {
        JSONObject body = new JSONObject();
        String start = "0";
        String length = Integer.toString(24);
        try {
            body.put("categoryCode", categoryCode);
            JSONArray optionalParams = new JSONArray();
            addParam(optionalParams, "keyword", keyword);
            addParam(optionalParams, "start", start);
            addParam(optionalParams, "length", length);
            body.put("optionalParams", optionalParams);
        } catch (JSONException e) {
        }
        return new JsonPostTask<List<MetaMagazineInfo>>(getServiceUrl(), GET_META_MAGAZINE_INFOS_METHOD, body,
                                                        new MetaMagazineParser().listConverter(), this);
    }

    /**
     * The body holds only pushToken, with no optionalParams key.
     */
    public BaseRequest<ResultWithCode> registerApns(String pushToken) {
        JSONObject body = new JSONObject();
        try {
            body.put("pushToken", pushToken);
        } catch (JSONException e) {
        }
        return new JsonPostTask<ResultWithCode>(getServiceUrl(), REGISTER_APNS_METHOD, body, new ResultParser(), this);
    }

    /**
     * Each call appends one {Key, Value} object. Repeated keys are appended again rather than
     * merged, and a null value leaves Value out of that object.
     */
    private void addParam(JSONArray optionalParams, String key, String value) throws JSONException {
        JSONObject param = new JSONObject();
        param.put("Key", key);
        param.put("Value", value);
        optionalParams.put(param);
    }

    /**
     * The request waits here until completeAll runs.
     */
    public void addRequest(SessionRequest request) {
        pendingRequests.add(request);
    }

    public boolean isActive() {
        return active;
    }

    public AccountState getState() {
        return state;
    }

    public void setState(AccountState state) {
        this.state = state;
    }

    public String getSalt() {
        return salt;
    }

    public void setSalt(String salt) {
        this.salt = salt;
    }

    /**
     * Gives the same success flag to every queued request in insertion order, then empties the
     * list so that no request is notified twice.
     */
    public void completeAll(boolean success) {
        for (int i = 0, count = pendingRequests.size(); i < count; i++) {
            pendingRequests.get(i).deliverSession(success);
        }
        pendingRequests.clear();
    }

    /**
     * Sends an empty body and parses the reply into a String with StringJsonConverter. The reply
     * is not stored here; salt changes only through setSalt.
     */
    public BaseRequest<String> requestSalt() {
        JSONObject body = new JSONObject();
        return new JsonPostTask<String>(getServiceUrl(), GET_SALT_METHOD, body, new StringJsonConverter(), null);
    }
    
    /**
     * Unlike the other builders, this returns a RoboSpice request built on BaseMelnevexRequest
     * that posts a Map body to the store URL joined with GetItemURL.
     */
    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<ObItemUrlCore> getItemUrl(final int itemType, final String itemCode) {
        String storeUrl = ServiceUrls.getStoreUrl();

        // Plain string concatenation, so a store URL ending in / yields .../GetItemURL; without
        // that slash the method name runs straight onto the last path segment.
        String targetUrl = storeUrl + GET_ITEM_URL_METHOD;
        return new BaseMelnevexRequest<ObItemUrlCore>(targetUrl, ObItemUrlCore.class, StorageManager.folderName) {
            @Override
            public ObItemUrlCore loadDataFromNetwork() throws Exception {
                return loadItemUrl();
            }

            public ObItemUrlCore loadItemUrl() throws Exception {
                // The token context is built when the request loads rather than when it is
                // created, so it reflects the session as it stands at that moment.
                Map<String, Object> tokenContext = buildSessionContext();
                Map<String, Object> body = new HashMap<String, Object>();
                body.put("tokenContext", tokenContext);
                // An itemType of 0 or 2 is sent as Magazine; any other value, such as 1 or -5, is
                // sent as Book.
                if (itemType == 0 || itemType == 2) {
                    body.put("itemType", "Magazine");
                } else {
                    body.put("itemType", "Book");
                }
                body.put("itemCode", itemCode);
                // Posts through getCustomHeaderRest() and maps the reply directly onto
                // ObItemUrlCore.
                return getCustomHeaderRest().
                        postForObject(getUrl(), body, ObItemUrlCore.class, new Object[0]);
            }
        };
    }

    /**
     * Sends the enum constant's name(), so renaming a URLItemType constant changes the value sent
     * to the server.
     */
    public BaseRequest<String> getItemUrlByType(URLItemType itemType, String itemCode) {
        JSONObject body = new JSONObject();
        try {
            body.put("itemType", itemType.name());
            body.put("itemCode", itemCode);
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<String>(getServiceUrl(), GET_ITEM_URL_METHOD, body, null, this);
    }

   /**
    * An unregistered session sends TokenKey Guest with IsTestUser false; a registered one sends
    * the account's access token and test flag. TokenVersion is the integer 2, and AppCode is
    * StorageManager.folderName.
    */
   public Map<String, Object> buildSessionContext() {
        String token = "Guest";
        boolean isTestUser = false;
        if (UserManager.getInstance().getSession().isRegistered()) {
            isTestUser = UserManager.getInstance().getSession().getAccount().isTestUser();
            token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();
        }
        Map<String, Object> tokenContext = new HashMap<String, Object>();
        tokenContext.put("TokenKey", token);
        tokenContext.put("IsTestUser", isTestUser);
        tokenContext.put("AppCode", StorageManager.folderName);
        tokenContext.put("TokenVersion", 2);
        return tokenContext;
    }

    /**
     * Pages through issues with start and length as JSON numbers; a JSONException makes this
     * return null.
     */
    @Deprecated
    public BaseRequest<List<MetaMagazineIssueInfo>> getMetaMagazineIssueInfos(String productType, String productCode, int start, int length) {
        // { "magazineType":"string", "magazineCode":"string", "start": int, "length":int, "optionalParams": null }
        try {
            JSONObject request = new JSONObject();
            request.put("magazineType", productType);
            request.put("magazineCode", productCode);
            request.put("start", start);
            request.put("length", length);
            request.put("optionalParams", JSONObject.NULL);
            return new JsonPostTask<List<MetaMagazineIssueInfo>>(getServiceUrl(), GET_META_MAGAZINE_ISSUE_INFOS_METHOD, request,
                                                                 new MetaMagazineIssueParser().listConverter(), this);
        } catch (JSONException e) {
            return null;
        }
    }
    
    /**
     * The body holds only optionalParams:null, and the reply is parsed by AuthResponseParser into
     * AuthData.
     */
    public BaseRequest<AuthData> getCurrentSubscription() {
        JSONObject body = new JSONObject();
        try {
            body.put("optionalParams", JSONObject.NULL);
        } catch (JSONException e) {
        }
        return new JsonPostTask<AuthData>(getServiceUrl(), GET_CURRENT_SUBSCRIPTION_METHOD, body,
                                                         new AuthResponseParser(), this);
    }
}

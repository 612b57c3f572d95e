/*
 * Builds RoboSpice requests for a user's audio library, chapters, downloads, free items, wishlist,
 * purchase checks and sync; no method here performs network I/O itself. Most methods branch on the
 * API version. Version 2 identifies the user by token.getUserId() and passes the raw access token.
 * Version 3 identifies the user by token.getMelnevexNumericId() and passes the whole token; except
 * in getLibraryChapters, it names the app by MelnevexConfig's app code. getAudioChapters and
 * getAudioDownload first check the storage cache and then the app code before they fall back to
 * the versioned paths. The wishlist methods accept either a numeric product id or a path whose
 * last segment is that id.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.List;

import app.evtetix.SessionManager;
import app.library.audio.AudioApi;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.UserRequestFactory;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.config.StorageManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;

public class LibraryRequests {
    /**
     * Base for the per-user endpoints. It must end with "/" because the methods below append
     * "app/" or "user/" to it directly.
     */
    private String getApiBaseUrl() {
        return ServiceUrls.getAuUserApiUrl();
    }

    /**
     * These are the only version numbers that the versioned methods branch on.
     */
    public static final int API_VERSION_3 = 3;
    public static final int API_VERSION_2 = 2;

    /**
     * Tries the sources in a fixed order: the initialized storage cache, then the MelnevexMe app
     * code, then the fixed "AIS_102" app, and finally the versioned library endpoint. Moving the
     * cache check later would send requests to the network even when the cache is ready.
     */
    public SpringAndroidSpiceRequest<AudioCatalogListResponse> getAudioChapters(final AuthToken token, final int id,
                                                                final int versionToken) {
        // Captured before the branches and read only by the MelnevexMe branch.
        String appShortCode = StorageManager.folderName;
        boolean useFixedApp = false;

        // Once the storage cache is ready, token and versionToken are ignored, and the chapters
        // come from AudioApi for the session user.
        if (StorageManager.isInitialized()) {
            return getCachedAudioChapters(id);
        } else if (MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName)) {
            // Catalog chapters path on the UserRequestFactory base, with no user segment; for
            // example, id 7 gives ".../app/<code>/audio/7/chapters".
            String url = UserRequestFactory.getBaseUrl() + "app/" + appShortCode + "/audio/" + id + "/chapters";


            // The final argument passes token version 2, whatever versionToken holds.
            return new AudioWidgetRequest(url, appShortCode, token.getAccessToken(), 2);

        } else if (ApplicationSetting.getCurrentApp(null, 2) == 0) {
            useFixedApp = true;
        }
        if (useFixedApp) {
            String url;

            url = UserRequestFactory.getBaseUrl() + "app/" + "AIS_102" + "/audio/" + id + "/chapters";
            return new AudioWidgetRequest(url, "AIS_102", token.getAccessToken(), 2);
        }


        return getLibraryChapters(token, id, versionToken);
    }

    public SpringAndroidSpiceRequest<AudioCatalogListResponse> getCachedAudioChapters(final int id) {
        // Parses the numeric id from the current session's token. A non-numeric id makes
        // Integer.parseInt throw before any request is built.
        return AudioApi.getInstance().getChaptersRequest(Integer.parseInt(SessionManager.getInstance().getSession().getToken().getMelnevexNumericId()), id);
    }

    public SpringAndroidSpiceRequest<AudioAuthorResponse> getCachedAudioDownload(final int id) {

        return AudioApi.getInstance().getDownloadRequest(Integer.parseInt(SessionManager.getInstance().getSession().getToken().getMelnevexNumericId()), id);

    }

    public SpringAndroidSpiceRequest<AudioCatalogListResponse> getLibraryChapters(final AuthToken token, final int audioId,
                                                                  final int versionToken) {

        // Version 2 puts token.getUserId() in the path and hands over the raw access token.
        // Version 3 puts token.getMelnevexNumericId() there and hands over the whole token. Both
        // keep StorageManager.folderName as the app segment, and any other version returns null.
        if (versionToken == API_VERSION_2) {
            String appShortCode = StorageManager.folderName;
            String url = getApiBaseUrl() + "app/" + appShortCode
                    + "/user/" + token.getUserId()
                    + "/library/" + audioId + "/chapters";

            return new AudioWidgetRequest(url, appShortCode, token.getAccessToken(), 2);
        } else if (versionToken == API_VERSION_3) {
            String appShortCode = StorageManager.folderName;
            String url = getApiBaseUrl() + "app/" + appShortCode
                    + "/user/" + token.getMelnevexNumericId() + "/library/" + audioId + "/chapters";

            return new AudioWidgetListRequest(url, token);
        };

        return null;
    }

    public SpringAndroidSpiceRequest<AudioCustomerResponse> getLibraryItem(final String appShortCode, final String userId, final int audioId) {
        // There is no version branch and no token; CatalogRequest receives only the URL.
        String url = getApiBaseUrl() + "app/" + appShortCode
            + "/user/" + userId
            + "/library/" + audioId;

        return new CatalogRequest(url);
    }


    public SpringAndroidSpiceRequest<AudioPackagesResponse> getLibrary(final AuthToken token, final int versionToken) {
        // Version 2 builds an AuthorCountRequest under folderName and the user id. Version 3
        // builds an AuthorRequest under the configured app code and the numeric id. For any other
        // version ret stays null.
        SpringAndroidSpiceRequest<AudioPackagesResponse> ret = null;

        if (versionToken == API_VERSION_2) {
            final String url = getApiBaseUrl() + "app/" + StorageManager.folderName
                    + "/user/" + token.getUserId() + "/library";
            ret = new AuthorCountRequest(url, StorageManager.folderName, token.getAccessToken(), 2);
        } else if (versionToken == API_VERSION_3) {
            final String url = getApiBaseUrl() + "app/" + MelnevexConfig.getInstance().getAppcode()
                    + "/user/" + token.getMelnevexNumericId() + "/library";
            ret = new AuthorRequest(url, token);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }

        return ret;
    }

    public SpringAndroidSpiceRequest<AudioPackagesResponse> getLibrary(final AuthToken token) {
        // Builds the same request as the version 2 branch of getLibrary(token, versionToken), so a
        // URL change in one should be matched in the other.
        final String url = getApiBaseUrl() + "app/" + StorageManager.folderName
                + "/user/" + token.getUserId() + "/library";
        return new AuthorCountRequest(url, StorageManager.folderName, token.getAccessToken(), 2);
    }

    public SpringAndroidSpiceRequest<AudioPackagesResponse> getUserPlans(final String appShortcode, final String userId) {
        String url = getApiBaseUrl() + "app/" + appShortcode
                + "/user/" + userId + "/plans";
        new PackagesRequest(url);
        return null;
    }

    public SpringAndroidSpiceRequest<StatusResponse> getLibraryBookDetail(final AuthToken token, final int audioId, final int tokenVersion) {
        // Uses the same URL as getLibraryBookSummary. For version 2, detail uses
        // AudioAccessRequest while summary uses AudioAccessSyncRequest; for version 3, both use
        // AudioAuthorRequest. Any other version returns null.
        SpringAndroidSpiceRequest<StatusResponse> status = null;
        if (tokenVersion == API_VERSION_2) {
            String url = getApiBaseUrl() + "app/" + StorageManager.folderName
                    + "/user/" + token.getUserId() + "/library/" + audioId;
            status = new AudioAccessRequest(url, StorageManager.folderName, token.getAccessToken(), 2);
        } else if (tokenVersion == API_VERSION_3) {
            String url = getApiBaseUrl() + "app/" + MelnevexConfig.getInstance().getAppcode()
                    + "/user/" + token.getMelnevexNumericId() + "/library/" + audioId;
            status = new AudioAuthorRequest(url, token);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }

        return status;
    }

    public SpringAndroidSpiceRequest<StatusResponse> getLibraryBookSummary(final AuthToken token, final int audioId, final int tokenVersion) {
        SpringAndroidSpiceRequest<StatusResponse> status = null;

        if (tokenVersion == API_VERSION_2) {
            String url = getApiBaseUrl() + "app/" + StorageManager.folderName
                    + "/user/" + token.getUserId() + "/library/" + audioId;
            status = new AudioAccessSyncRequest(url, StorageManager.folderName, token.getAccessToken(), 2);
        } else if (tokenVersion == API_VERSION_3) {
            String url = getApiBaseUrl() + "app/" + MelnevexConfig.getInstance().getAppcode()
                    + "/user/" + token.getMelnevexNumericId() + "/library/" + audioId;
            status = new AudioAuthorRequest(url, token);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }
        return status;
    }


    public SpringAndroidSpiceRequest<AudioAuthorResponse> getDownloadRequest(final String appShortCode,
                                                         final AuthToken token, final int audioId,
                                                         final int versionToken) {
        // Version 2 puts the given appShortCode in the path; version 3 uses the configured app
        // code instead. Any other version returns null.
        if (versionToken == API_VERSION_2) {
            String url = getApiBaseUrl() + "app/" + appShortCode
                + "/user/" + token.getUserId()
                + "/library/" + audioId + "/download";

            return new AudioInfoRequest(url, appShortCode, token.getAccessToken(), 2);
        } else if (versionToken == API_VERSION_3) {
            String url = getApiBaseUrl() + "app/" + MelnevexConfig.getInstance().getAppcode()
                    + "/user/" + token.getMelnevexNumericId() + "/library/" + audioId + "/download";
            return new AudioAuthorRequest(url, token);
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
        }
        return null;
    }

    private SpringAndroidSpiceRequest<AudioAuthorResponse> getMp4Download(final String appShortCode, final AuthToken token, final int audioId, final int versionToken) {

        // Always builds a version 2 request on the UserRequestFactory base, ending in
        // "/download/mp4".
        String url = UserRequestFactory.getBaseUrl() + "app/" + appShortCode
                + "/audio/" + audioId + "/download/mp4";

        return new AudioInfoRequest(url, appShortCode, token.getAccessToken(), 2);
    }

    /**
     * Uses the same precedence as getAudioChapters: cache, then the MelnevexMe app code, then
     * "AIS_102", then the versioned download.
     */
    public SpringAndroidSpiceRequest<AudioAuthorResponse> getAudioDownload(final AuthToken token, final int audioId,
                                                       final int versionToken) {
        if (StorageManager.isInitialized()) {
            return getCachedAudioDownload(audioId);
        }
        if (MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(StorageManager.folderName)) {
            return getMp4Download(StorageManager.folderName, token, audioId, versionToken);
        }
        if (ApplicationSetting.getCurrentApp(null, 2) == 0) {
            return getMp4Download("AIS_102", token, audioId, versionToken);
        }
        // The fallback passes folderName as the app code, which only the version 2 branch of
        // getDownloadRequest puts in the URL.
        return getDownloadRequest(StorageManager.folderName, token, audioId, versionToken);

    }

    public SpringAndroidSpiceRequest<AudioAccessResponse> getFreeItem(final AuthToken token, final String productId, final int tokenVersion) {
        // Version 2 returns from inside this branch, so the code below runs only for other
        // versions.
        if (tokenVersion == API_VERSION_2) {
            String url = getApiBaseUrl() + "app/"+ StorageManager.folderName
                    + "/user/" + token.getUserId() + "/getfree/" + productId;

            // The token and version are set inside fetch, so they are applied each time the
            // request loads rather than at construction. The request POSTs with a null body.
            BaseMelnevexRequest request = new BaseMelnevexRequest(url, AudioAccessResponse.class, StorageManager.folderName) {

                @Override
                public AudioAccessResponse loadDataFromNetwork() throws Exception {
                    return fetch();
                }

                public AudioAccessResponse fetch() throws Exception {
                    setAuthorzieToken(token.getAccessToken());
                    setTokenVersion(2);
                    return getCustomHeaderRest().postForObject(getUrl(), null, AudioAccessResponse.class);
                }
            };

            return request;
        }

        String url;
        if (tokenVersion == API_VERSION_3) {
            url = getApiBaseUrl() + "app/"+ MelnevexConfig.getInstance().getAppcode()
                    + "/user/" + token.getMelnevexNumericId() + "/getfree/" + productId;
        } else {
            new IllegalAccessException("VERSION(/TOKEN) NOT SUPPORT");
            url = null;
        }
        // The version 3 POST goes through AuthorizedService with the whole token and uses
        // getAuthorRest.
        AuthorizedService<AudioAccessResponse> request = new AuthorizedService<AudioAccessResponse>(
                AudioAccessResponse.class, url, token) {
            @Override
            public AudioAccessResponse loadDataFromNetwork() throws Exception {
                return fetch();
            }

            public AudioAccessResponse fetch() throws Exception {
                return getAuthorRest().postForObject(getUrl(), null, AudioAccessResponse.class);
            }
        };
        return request;

    }

    public SpringAndroidSpiceRequest<StatusResponse> removeFromWishlist(final String token, final int tokenVersion, final int userId,
                                                       final String appShortCode, final String productId) {
        // The last "/" segment is parsed, so "app/X/audio/321" and "321" both give 321. A
        // non-numeric or empty segment throws NumberFormatException. The String overloads of
        // getWishlistStatus and addToWishlist apply the same rule.
        String[] items = productId.split("/");
        int index = items.length - 1;
        String extractId = items[index];
        return removeFromWishlist(token, tokenVersion, userId, appShortCode, Integer.parseInt(extractId));
    }

    public SpringAndroidSpiceRequest<StatusResponse> removeFromWishlist(final String token, final int tokenVersion, final int userId,
                                                       final String appShortCode, final int productId) {
        // The path uses the given appShortCode, while the request's own app code argument is
        // always StorageManager.folderName. tokenVersion is passed through unchanged.
        String url = getApiBaseUrl() + "app/" + appShortCode
                + "/user/" + userId + "/wishlist/delete/" + productId;
        return new CustomerSyncRequest(url, StorageManager.folderName, token, tokenVersion);
    }

    public SpringAndroidSpiceRequest<AudioAccessResponse> getWishlistStatus(final String token, final int tokenVersion, final int userId,
                                                          final String appShortCode, final String productId) {
        String[] items = productId.split("/");
        int index = items.length - 1;
        String extractId = items[index];
        return getWishlistStatus(token, tokenVersion, userId, appShortCode, Integer.parseInt(extractId));
    }

    public SpringAndroidSpiceRequest<AudioAccessResponse> getWishlistStatus(final String token, final int tokenVersion, final int userId,
                                                        final String appShortCode, final int productId) {
        String url = getApiBaseUrl() + "app/" + appShortCode
                + "/user/" + userId + "/wishlist/status/" + productId;
        return new AudioAccessRequest(url, StorageManager.folderName, token, tokenVersion);
    }

    public SpringAndroidSpiceRequest<AudioAccessResponse> addToWishlist(final String token, final int tokenVersion, final int userId,
                                                    final String appShortCode, final String productId) {
        String[] items = productId.split("/");
        int index = items.length - 1;
        String extractId = items[index];
        return addToWishlist(token, tokenVersion, userId, appShortCode, Integer.parseInt(extractId));
    }

    public SpringAndroidSpiceRequest<AudioAccessResponse> addToWishlist(final String token, final int tokenVersion, final int userId,
                                                          final String appShortCode, final int productId) {
        String url = getApiBaseUrl() + "app/" + appShortCode
                + "/user/" + userId + "/wishlist/add/" + productId;
        return new AudioAccessRequest(url, StorageManager.folderName, token, tokenVersion);
    }

    public SpringAndroidSpiceRequest<AudioBookList> getWishlist(final String token, final int tokenVersion, final int userId,
                                                          final String appShortCode, final boolean hideMature) {
        // hideMature goes to HideMatureRequest rather than into the URL built here.
        String url = getApiBaseUrl() + "app/" + appShortCode + "/user/" + userId + "/wishlist";
        return new HideMatureRequest(url, StorageManager.folderName, token, tokenVersion, hideMature);
    }

    public SpringAndroidSpiceRequest<AudioAccessResponse> getCanPurchase(final AuthToken token, final String appShortcode, final String productId, final int tokenVersion) {
        // This URL has no app segment: base + "user/<userId>/canpurchase/<productId>". It is a GET
        // whose token and fixed version 2 are set when fetch runs.
        String url = getApiBaseUrl() + "user/"+ token.getUserId()
                + "/canpurchase/" + productId;
        BaseMelnevexRequest request = new BaseMelnevexRequest(url, AudioAccessResponse.class, StorageManager.folderName) {
            @Override
            public AudioAccessResponse loadDataFromNetwork() throws Exception {
                return fetch();
            }

            public AudioAccessResponse fetch() throws Exception {
                setAuthorzieToken(token.getAccessToken());
                setTokenVersion(2);
                return getCustomHeaderRest().getForObject(getUrl(), AudioAccessResponse.class);
            }
        };

        return request;
    }

    public SpringAndroidSpiceRequest<CountInfoListResponse> getLibraryRevision(final AuthToken token, final int catalog) {
        // catalog is placed in the path before "/revision", and the whole token goes to
        // AuthorInfoRequest.
        String url = getApiBaseUrl() + "app/" + StorageManager.folderName
                + "/user/" + token.getUserId() + "/library/" + catalog + "/revision";
        return new AuthorInfoRequest(url, token);
    }

    public SpringAndroidSpiceRequest<ValueBooleanCore> syncLibrary(final int id, final List<AudioUpdateItem> syncs) {
        // id is the user id placed in the path. syncs is handed to AudioUpdateRequest, and no
        // token is passed here.
        final String url = getApiBaseUrl() + "app/" + StorageManager.folderName + "/user/" + id + "/sync";
        return new AudioUpdateRequest(url, StorageManager.folderName, syncs);
    }
}

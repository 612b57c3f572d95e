/*
 * Fetches Disney book catalogs with ETag-aware GETs, caching each response body as JSON in shared
 * preferences under a key built from the request URL and the user. It works like the catalog list
 * request: either a fixed URL from the boolean constructor or a base URL plus a page from the int
 * constructor, the authorized client for registered users and the custom-header client otherwise,
 * and a "hashmap_etag" map that records each key's ETag. It uses the same "catalog_list_etag"
 * key-map name as that request, and both write into the single "hashmap_etag" map.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import org.springframework.http.ResponseEntity;

public class DisneyBooksRequest extends AuthorizedService {
    /**
     * page matters only while url is null; in that case it is appended to getUrl() in both the
     * request URI and the cache key.
     */
    private int page;
    private String cacheKey = "";
    private String url;


    public DisneyBooksRequest(String serverRoot, int page) {
        super(DisneyBooksResponse.class, serverRoot, null);
        this.page = page;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    /**
     * Treats serverRoot as the complete request URL and fills cacheKey at once through
     * buildCacheKey.
     */
    public DisneyBooksRequest(String serverRoot, boolean reset) {
        super(DisneyBooksResponse.class, serverRoot,null);
        mResetEtag = reset;
        this.url = serverRoot;
        Gson gson = new Gson();
        String catalogJsonStr = getStringFromSharedPreference(buildCacheKey(), null);
        try {
            CatalogListResponse cached = gson.fromJson(catalogJsonStr, CatalogListResponse.class);

        } catch (Exception e) {
        }

        mResetEtag = true;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    /**
     * Builds the URL (or getUrl() plus page) followed by the user id when the session is
     * registered, or followed by "-1" otherwise; a guest with fixed URL D gets D-1. fetchCatalog
     * rebuilds the key inline with the same rules.
     */
    private String buildCacheKey() {
        if (UserManager.getInstance().getSession().isRegistered()) {
            refreshAuthore();
            if (this.url != null) {
                this.cacheKey = url + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
            } else {
                this.cacheKey = getUrl() + page + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
            }
        } else {
            if (this.url != null) {
                this.cacheKey = url + "-1";
            } else {
                this.cacheKey = getUrl() + page + "-1";
            }
        }
        return cacheKey;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadCatalog();
    }

    /**
     * Routing the cache hook to fetchCatalog means it also goes to the network.
     */
    @Override
    public Object getCache() {
        return fetchCatalog();
    }


    public DisneyBooksResponse loadCatalog() throws Exception {
        return fetchCatalog();
    }

    /**
     * Returns a non-null response; on a URI syntax error the cached entry under cacheKey is
     * overwritten with null, and other failures are rethrown.
     */
    public DisneyBooksResponse fetchCatalog() {
        // cacheKey is reassigned only once the GET has returned, so a URI error raised before that
        // clears the entry under whatever key was set earlier.
        try {
            Gson gson = new Gson();
            ResponseEntity result;
            if (UserManager.getInstance().getSession().isRegistered()) {
                refreshAuthore();
                if (this.url != null) {
                    result = getAuthorRest().getForEntity(new URI(this.url), DisneyBooksResponse.class);
                    this.cacheKey = url + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
                } else {
                    result = getAuthorRest().getForEntity(new URI(getUrl() + page), DisneyBooksResponse.class);
                    this.cacheKey = getUrl() + page + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
                }
            } else {
                if (this.url != null) {
                    result = getCustomHeaderRest().getForEntity(new URI(this.url), DisneyBooksResponse.class);
                    this.cacheKey = this.url + "-1";
                } else {
                    result = getCustomHeaderRest().getForEntity(new URI(getUrl() + page), DisneyBooksResponse.class);
                    this.cacheKey = getUrl() + page + "-1";
                }
            }
            // On 304 Not Modified the cached content is returned, or an empty DisneyBooksResponse
            // if none can be read.
            if (result.getStatusCode().value() == 304) {
                String catalogJsonStr = getStringFromSharedPreference(this.cacheKey, null);
                DisneyBooksResponse cachResponse = new DisneyBooksResponse();
                try {
                    DisneyBooksResponse cached = gson.fromJson(catalogJsonStr, DisneyBooksResponse.class);
                    if (cached != null) {
                        cachResponse = cached;
                    }
                } catch (Exception e) {
                }

                Log.d("etag", "respond 304 return cache data");
                return cachResponse;
            } else {
                // Merges this key's ETag into the stored map and saves the map back before the
                // body is cached under the same key.
                HashMap<String, Object> convertListMap;
                convertListMap = SharedPreferenceUtils.convertJsonStringToHashMap(getStringFromSharedPreference("hashmap_etag", null));
                convertListMap.put(this.cacheKey, result.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(convertListMap));

                DisneyBooksResponse response = (DisneyBooksResponse) result.getBody();
                saveStringToSharedPreference(this.cacheKey, gson.toJson(response));
                Log.d("etag", "respond 200 save new data");
                return response;
            }
        } catch (URISyntaxException ex) {
            Log.d("etag", "error : " + ex.getMessage());
            ex.printStackTrace();
            saveStringToSharedPreference(this.cacheKey, null);
            return new DisneyBooksResponse();
        } catch (Exception ex) {
            throw new RuntimeException(ex);
        }
    }
}

/*
 * Fetches a list of catalogs with ETag-aware GETs and caches each response body as JSON in shared
 * preferences, under a key built from the request URL and the signed-in user. A request targets
 * either a fixed URL (the boolean constructor) or a base URL with a page number appended (the int
 * constructor). fetchCatalog serves both the network and cache hooks. It uses the authorized
 * client for registered users and the custom-header client otherwise, saves the response ETag in a
 * JSON map stored under "hashmap_etag", and on 304 answers from the stored body.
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

/**
 * Object which is responsible for loading catalog data from server.
 */
public class CatalogListRequest extends AuthorizedService {
    /**
     * page is appended to getUrl() only while url is null, which is the case for the int
     * constructor.
     */
    private int page;
    private String cacheKey = "";
    private String url;


    public CatalogListRequest(String serverRoot, int page) {
        super(CatalogListResponse.class, serverRoot, null);
        this.page = page;
        setEnableEtag(true);
        setKeyMapEtag("catalog_list_etag");
    }

    /**
     * Keeps serverRoot as the full request URL and computes cacheKey at construction through
     * buildCacheKey, which also refreshes authorization for registered users.
     */
    public CatalogListRequest(String serverRoot, boolean reset) {
        super(CatalogListResponse.class, serverRoot,null);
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
     * Key scheme: the request URL followed by the user's id for registered users, or followed by
     * "-1" otherwise. For example, base URL R with page 2 gives R2 plus the user id, or R2-1 for a
     * guest. fetchCatalog repeats this scheme inline, so the two must change together.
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
     * The cache hook also goes through fetchCatalog, so reading the cache performs a network
     * request as well.
     */
    @Override
    public Object getCache() {
        return fetchCatalog();
    }


    public CatalogListResponse loadCatalog() throws Exception {
        return fetchCatalog();
    }

    /**
     * cacheKey is assigned only after the GET returns. If building the URI or the request throws,
     * the catch blocks clear the entry under the previous key, which is "" when buildCacheKey
     * never ran.
     */
    public CatalogListResponse fetchCatalog() {
        try {
            Gson gson = new Gson();
            ResponseEntity result;
            if (UserManager.getInstance().getSession().isRegistered()) {
                refreshAuthore();
                if (this.url != null) {
                    result = getAuthorRest().getForEntity(new URI(this.url), CatalogListResponse.class);
                    this.cacheKey = url + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
                } else {
                    result = getAuthorRest().getForEntity(new URI(getUrl() + page), CatalogListResponse.class);
                    this.cacheKey = getUrl() + page + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
                }
            } else {
                if (this.url != null) {
                    result = getCustomHeaderRest().getForEntity(new URI(this.url), CatalogListResponse.class);
                    this.cacheKey = this.url + "-1";
                } else {
                    result = getCustomHeaderRest().getForEntity(new URI(getUrl() + page), CatalogListResponse.class);
                    this.cacheKey = getUrl() + page + "-1";
                }
            }
            // On 304 the stored JSON is parsed and returned, or an empty CatalogListResponse if
            // nothing usable is stored.
            if (result.getStatusCode().value() == 304) {
                String catalogJsonStr = getStringFromSharedPreference(this.cacheKey, null);
                CatalogListResponse cachResponse = new CatalogListResponse();
                try {
                    CatalogListResponse cached = gson.fromJson(catalogJsonStr, CatalogListResponse.class);
                    if (cached != null) {
                        cachResponse = cached;
                    }
                } catch (Exception e) {
                }

                Log.d("etag", "respond 304 return cache data");
                return cachResponse;
            } else {
                // Reads the shared ETag map, adds this response's ETag under cacheKey and writes
                // the map back; other requests write to the same map, so entries are told apart
                // only by their keys.
                HashMap<String, Object> convertListMap;
                convertListMap = SharedPreferenceUtils.convertJsonStringToHashMap(getStringFromSharedPreference("hashmap_etag", null));
                convertListMap.put(this.cacheKey, result.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag", gson.toJson(convertListMap));

                // The body is cast from the raw ResponseEntity and then serialised with Gson, so a
                // later 304 for the same key can read it back.
                CatalogListResponse response = (CatalogListResponse) result.getBody();
                saveStringToSharedPreference(this.cacheKey, gson.toJson(response));
                Log.d("etag", "respond 200 save new data");
                return response;
            }
        } catch (URISyntaxException ex) {
            Log.d("etag", "error : " + ex.getMessage());
            ex.printStackTrace();
            saveStringToSharedPreference(this.cacheKey, null);
            return new CatalogListResponse();
        } catch (Exception ex) {
            ex.printStackTrace();
            saveStringToSharedPreference(this.cacheKey, null);
            return new CatalogListResponse();
        }
    }
}

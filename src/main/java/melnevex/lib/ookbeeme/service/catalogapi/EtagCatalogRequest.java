/*
 * Loads a book list with conditional GETs. The ETag of the last full response is kept in a
 * shared-preference map under eTagKey, and the body is kept as JSON under the cache key. On a 304
 * the stored JSON is parsed and returned. On any other status the new ETag and body are saved and
 * the body is returned. getCache also goes to the network rather than reading only local data.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import android.util.Log;

import com.google.gson.Gson;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.HashMap;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

public class EtagCatalogRequest extends MelnevexSpiceRequest<BookListResponse> {

    public interface ResultCallback {
        void onCatalogLoaded(BookListResponse result);
    }
    public void setCallback(ResultCallback callback) {
        this.callback = callback;
    }

    private ResultCallback callback;

    private String cacheKey;
    private String etagKey;

    @Override
    public BookListResponse getCache() {
        return requestCatalogWithEtag();
    }

    public EtagCatalogRequest(String url, String mapKey, String eTagKey, boolean forceRefresh) {
        super(url, BookListResponse.class);
        this.mResetEtag = forceRefresh;
        this.cacheKey = mapKey;
        this.etagKey = eTagKey;
        Gson gson = new Gson();
        // Gson returns null for a null string, so a missing entry leads to the reset below.
        String oldCache = getStringFromSharedPreference(cacheKey, null);
        BookListResponse oldData = gson.fromJson(oldCache, BookListResponse.class);
        // Without usable cached data a 304 response would leave nothing to show
        if (oldData == null || oldData.getData() == null || oldData.getData().getList().size() == 0) {
            this.mResetEtag = true;
        }
        // ETag handling is turned on with eTagKey as this request's key.
        setEnableEtag(true);
        setKeyMapEtag(eTagKey);
    }

    @Override
    public BookListResponse loadDataFromNetwork() throws Exception {
        return fetchCatalog();
    }

    public BookListResponse fetchCatalog() throws Exception {
        BookListResponse res = requestCatalogWithEtag();
        if(callback != null) callback.onCatalogLoaded(res);
        return requestCatalogWithEtag();
    }

    public BookListResponse requestCatalogWithEtag() {
        try {
            Gson gson = new Gson();
            org.springframework.http.ResponseEntity response = getCustomHeaderRest().getForEntity(new URI(getUrl()), BookListResponse.class);
            // A 304 means the server copy is unchanged. The result is whatever was last saved
            // under cacheKey, and it is null if that entry no longer exists.
            if (response.getStatusCode().value() == 304) {
                String oldData = getStringFromSharedPreference(cacheKey, null);
                BookListResponse res = gson.fromJson(oldData, BookListResponse.class);
                Log.d("etag", "respond 304 return cache data");
                return res;
            }
            // All requests share one stored ETag map, so the map is read, updated for this key
            // only and written back whole.
            String signaturesJson = getStringFromSharedPreference("hashmap_etag", null);
            HashMap<String, Object> signaturesMap = SharedPreferenceUtils.convertJsonStringToHashMap(signaturesJson);
            signaturesMap.put(etagKey, response.getHeaders().getETag());
            saveStringToSharedPreference("hashmap_etag", gson.toJson(signaturesMap));
            saveStringToSharedPreference(cacheKey, gson.toJson(response.getBody()));
            Log.d("etag", "respond 200 save new data");
            return (BookListResponse) response.getBody();
        } catch (URISyntaxException e) {
            Log.d("etag", "error : " + e.getMessage());
            e.printStackTrace();
            return new BookListResponse();
        }
    }
}

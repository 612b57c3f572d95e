/*
 * Fetches the core catalog with a single GET to getUrl(). For registered users it refreshes
 * authorization and uses the authorized client; otherwise it uses the custom-header client. On a
 * 200 it records the ETag under "catalog_etag" in the shared "hashmap_etag" map and stores the
 * body as JSON under "catalog_object_core"; on a 304 it returns that stored body. The network hook
 * and the cache hook both run this same fetch.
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

public class CatalogRequest extends AuthorizedService {
    private String url;
    /**
     * useEtag switches ETag handling in the superclass and reset is passed through as mResetEtag;
     * the ETag key set here matches the one fetchCatalog writes into the map.
     */
    public CatalogRequest(String serverRoot,boolean useEtag,boolean reset) {
        super(CatalogResponse.class, serverRoot, null);
        mResetEtag = reset;
        setEnableEtag(useEtag);
        setKeyMapEtag("catalog_etag");
    }
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return loadCatalog();

    }
    @Override
    public Object getCache() {
        return fetchCatalog();
    }
    public CatalogResponse loadCatalog() throws Exception {
        return fetchCatalog();
    }
    public CatalogResponse fetchCatalog() {
        try {
            Gson gson = new Gson();
            ResponseEntity result;
            if(UserManager.getInstance().getSession().isRegistered())
            {
                refreshAuthore();
                result = getAuthorRest().getForEntity(new URI(getUrl()), CatalogResponse.class);
            }
            else
            {
                result = getCustomHeaderRest().getForEntity(new URI(getUrl()), CatalogResponse.class);
            }
            // The stored body is parsed as it is; when nothing has been stored, Gson parses null
            // and the method returns null.
            if(result.getStatusCode().value() == 304){
                // One fixed preference key holds the cached body for every instance, whatever the
                // user or URL.
                String cachedJson = getStringFromSharedPreference("catalog_object_core",null);
                CatalogResponse cached = gson.fromJson(cachedJson, CatalogResponse.class);
                Log.d("etag","respond 304 return cache data");
                return cached;
            }else{
                HashMap<String,Object> convertListMap ;
                convertListMap = SharedPreferenceUtils.convertJsonStringToHashMap(getStringFromSharedPreference("hashmap_etag",null));
                convertListMap.put("catalog_etag",result.getHeaders().getETag());
                saveStringToSharedPreference("hashmap_etag",gson.toJson(convertListMap));
                saveStringToSharedPreference("catalog_object_core",gson.toJson(result.getBody()));
                Log.d("etag","respond 200 save new data");
                return (CatalogResponse) result.getBody();
            }
        } catch (URISyntaxException ex) {
            Log.d("etag","error : " + ex.getMessage());
            ex.printStackTrace();
            return new CatalogResponse();
        }
    }
}

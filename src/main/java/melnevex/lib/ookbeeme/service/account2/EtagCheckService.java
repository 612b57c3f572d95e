package melnevex.lib.ookbeeme.service.account2;

import android.util.Log;

import com.google.gson.Gson;

import java.io.IOException;
import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

/**
 * Checks with a conditional request whether a resource changed since its last stored ETag.
 */
public class EtagCheckService extends MelnevexSpiceRequest<Boolean> {

    private String etagKey;

    @Override
    public Object getCache() {
        // The cache lookup makes the network check too, so cache and network give the same result.
        return checkModified();
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {

        return fetchModified();
    }

    public EtagCheckService(String url, String key) {
        super(url, Boolean.class);
        // ETag must be enabled and the key set before requests are built, because
        // checkCanEnableEtag reads both.
        setEnableEtag(true);
        etagKey = key;
        setKeyMapEtag(etagKey);
    }

    public Boolean fetchModified() throws Exception {
        return checkModified();
    }

    // true when the server answers 304; otherwise stores the new ETag and returns false
    public Boolean checkModified() {
        try {
            Gson gson = new Gson();

            org.l.e.a.l_2 restTemp = new org.l.e.a.l_2(new org.l.c.a.j_2() {
                @Override
                public org.l.c.a.h_2 a(URI uri, org.l.c.h_2 httpMethod) throws IOException {
                    // Uses the custom-header client's factory and then adds the stored ETag for
                    // this key.
                    org.l.c.a.h_2 request = getCustomHeaderRest().a().a(uri, httpMethod);
                    org.l.c.e_2 headers = request.b();
                    checkCanEnableEtag(headers, etagKey);
                    return request;
                }
            });
            List<org.l.c.b.e_2<?>> messageConverters = restTemp.c();

            // This converter accepts any type and returns the raw bytes, so a body never fails
            // conversion and only the status code matters.
            messageConverters.add(new org.l.c.b.e_2<Object>() {
                @Override
                public List<org.l.c.l_2> a() {

                    List<org.l.c.l_2> list = new ArrayList<org.l.c.l_2>();
                    org.l.c.l_2 type = org.l.c.l_2.u;
                    list.add(type);
                    return list;
                }

                @Override
                public boolean a(Class<?> aClass, org.l.c.l_2 mediaType) {
                    return true;
                }

                @Override
                public boolean b(Class<?> aClass, org.l.c.l_2 mediaType) {
                    return true;
                }

                @Override
                public Object a(Class<?> aClass, org.l.c.f_2 httpInputMessage) throws IOException, org.l.c.b.f_2 {
                    return AppUtils.readAllBytes(httpInputMessage.a());
                }

                @Override
                public void a(Object o, org.l.c.l_2 mediaType, org.l.c.i_2 httpOutputMessage) throws IOException, org.l.c.b.g_2 {
                }
            });


            org.l.c.m_2<Boolean> response = restTemp.b(new URI(getUrl()), Boolean.class);

            // 304 means the stored ETag still matches, so nothing is saved.
            if (response.d().a() == 304) {
                return true;
            } else {

                // The ETag map is shared across keys in one preference entry; it is read, then
                // updated for this key only, then written back whole.
                HashMap<String, Object> keyMap = SharedPreferenceUtils.convertJsonStringToHashMap(getStringFromSharedPreference("hashmap_etag", null));
                // The response's ETag is stored under this request's key.
                Object value = response.a().l();
                keyMap.put(etagKey, value);
                saveStringToSharedPreference("hashmap_etag", gson.toJson(keyMap));
                Log.d("etag","respond 200 save new data");
                return false;

            }

        } catch (URISyntaxException e) {
            // Only a bad URL is caught here; it gives false, as if the data had changed. Network
            // errors still propagate.
            Log.d("etag","error : " + e.getMessage());
            e.printStackTrace();
        }

        return false;
    }
}

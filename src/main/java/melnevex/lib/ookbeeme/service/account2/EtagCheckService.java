/*
 * Asks the server whether a resource has changed since the last ETag stored for a key. The
 * constructor turns ETag handling on and registers the key before any request is made.
 * checkModified then issues a GET whose headers come from checkCanEnableEtag and reads the body
 * through a catch-all converter. It reports a 304 as true; otherwise it records the response's
 * ETag under the key in the "hashmap_etag" shared preference. getCache and loadDataFromNetwork
 * both route to this same network check, so the cache path also contacts the server.
 */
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

public class EtagCheckService extends MelnevexSpiceRequest<Boolean> {

    /**
     * Names this request's entry in the stored ETag map; it is used both to build the request
     * headers and to save the new ETag.
     */
    private String etagKey;

    @Override
    public Boolean getCache() {
        return checkModified();
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {

        return fetchModified();
    }

    public EtagCheckService(String url, String key) {
        super(url, Boolean.class);
        // Both settings are made in the constructor, so they are in place before getCache or
        // loadDataFromNetwork can run.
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

            org.springframework.web.client.RestTemplate restTemp = new org.springframework.web.client.RestTemplate(new org.springframework.http.client.ClientHttpRequestFactory() {
                @Override
                public org.springframework.http.client.ClientHttpRequest createRequest(URI uri, org.springframework.http.HttpMethod httpMethod) throws IOException {
                    // Delegates creation to the factory of getCustomHeaderRest's template, then
                    // adds only the ETag headers for etagKey.
                    org.springframework.http.client.ClientHttpRequest request = getCustomHeaderRest().getRequestFactory().createRequest(uri, httpMethod);
                    org.springframework.http.HttpHeaders headers = request.getHeaders();
                    checkCanEnableEtag(headers, etagKey);
                    return request;
                }
            });
            List<org.springframework.http.converter.HttpMessageConverter<?>> messageConverters = restTemp.getMessageConverters();

            // Inserted at index 0, so it is asked first and accepts every type and media type. The
            // body is consumed as raw bytes and never inspected; only the status and headers
            // matter below.
            messageConverters.add(0, new org.springframework.http.converter.HttpMessageConverter<Object>() {
                @Override
                public List<org.springframework.http.MediaType> getSupportedMediaTypes() {

                    List<org.springframework.http.MediaType> list = new ArrayList<org.springframework.http.MediaType>();
                    org.springframework.http.MediaType type = org.springframework.http.MediaType.ALL;
                    list.add(type);
                    return list;
                }

                @Override
                public boolean canRead(Class<?> aClass, org.springframework.http.MediaType mediaType) {
                    return true;
                }

                @Override
                public boolean canWrite(Class<?> aClass, org.springframework.http.MediaType mediaType) {
                    return true;
                }

                @Override
                public Object read(Class<?> aClass, org.springframework.http.HttpInputMessage httpInputMessage) throws IOException, org.springframework.http.converter.HttpMessageNotReadableException {
                    return AppUtils.readAllBytes(httpInputMessage.getBody());
                }

                @Override
                public void write(Object o, org.springframework.http.MediaType mediaType, org.springframework.http.HttpOutputMessage httpOutputMessage) throws IOException, org.springframework.http.converter.HttpMessageNotWritableException {
                }
            });


            // Spring's default error handler throws only for 4xx and 5xx, so a 304 comes back here
            // normally. Client errors propagate out of the method, because only URISyntaxException
            // is caught.
            org.springframework.http.ResponseEntity<Boolean> response = restTemp.getForEntity(new URI(getUrl()), Boolean.class);

            if (response.getStatusCode().value() == 304) {
                return true;
            } else {

                // Reads the whole map back, adds or overwrites this key's entry, and saves it as
                // JSON again. For example, a stored {"a":"x"} with key "b" and ETag "y" becomes
                // {"a":"x","b":"y"}.
                HashMap<String, Object> keyMap = SharedPreferenceUtils.convertJsonStringToHashMap(getStringFromSharedPreference("hashmap_etag", null));
                Object value = response.getHeaders().getETag();
                keyMap.put(etagKey, value);
                saveStringToSharedPreference("hashmap_etag", gson.toJson(keyMap));
                Log.d("etag","respond 200 save new data");
                return false;

            }

        } catch (URISyntaxException e) {
            Log.d("etag","error : " + e.getMessage());
            e.printStackTrace();
        }

        // A malformed URL ends here and returns false, the same value a non-304 response gives.
        return false;
    }
}

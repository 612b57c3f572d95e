/*
 * Deletes a synced bookmark with an HTTP DELETE and builds the ValueBooleanCore by hand instead of
 * letting the client map it. The request callback writes nothing. The response extractor reads the
 * whole body as UTF-8 JSON. A "data" object becomes the result. A reply without "data", or one
 * that fails to parse, becomes a result whose value is false.
 */
package melnevex.lib.ookbeeme.service.libraryapi.request;

import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanInfo;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.http.HttpMethod;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;

public class SyncBookmarkDeleteRequest extends BaseMelnevexRequest<ValueBooleanCore> {

    public SyncBookmarkDeleteRequest(String url, String appCode, String token) {
        super(url, ValueBooleanCore.class, appCode);
        setAuthorzieToken(token);
        setTokenVersion(2);
    }

    @Override
    public ValueBooleanCore loadDataFromNetwork() throws Exception {
        // execute is used instead of a mapping helper so that the extractor below controls how the
        // reply is parsed and what it falls back to.
        return getCustomHeaderRest().execute(getUrl(), HttpMethod.DELETE,
                new RequestCallback() {
                    @Override
                    public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {
                        // The delete request has no body to write.
                    }
                },
                new ResponseExtractor<ValueBooleanCore>() {
                    @Override
                    public ValueBooleanCore extractData(ClientHttpResponse response) throws IOException {
                        // The whole body is read into memory before parsing, and the stream is
                        // closed only after a successful read.
                        InputStream responseStream = response.getBody();
                        byte[] responseBody = AppUtils.readAllBytes(responseStream);
                        responseStream.close();
                        // UTF-8 is assumed whatever charset the response declares.
                        String jsonData = new String(responseBody, "UTF-8");
                        try {
                            JSONObject jsResponse = new JSONObject(jsonData);
                            // If "data" is present but is not an object, getJSONObject throws
                            // JSONException, and the false fallback below is returned.
                            if (jsResponse.has("data")) {
                                ValueBooleanCore result = new ValueBooleanCore();
                                result.setData(new ValueBooleanInfo(jsResponse.getJSONObject("data")));
                                return result;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                        // This single fallback covers both a missing "data" key and unparseable
                        // JSON, so callers see value false in both cases.
                        ValueBooleanCore booleanCore = new ValueBooleanCore();

                        ValueBooleanInfo valueBooleanInfo = new ValueBooleanInfo();
                        valueBooleanInfo.setValue(false);
                        booleanCore.setData(valueBooleanInfo);
                        return booleanCore;
                    }
                }
        );
    }
}

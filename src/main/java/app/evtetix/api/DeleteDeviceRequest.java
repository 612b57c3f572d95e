/*
 * Sends a DELETE for one authorized device and builds the DeleteDeviceResponse by hand instead of
 * through the template's converters. The request callback adds nothing, so the request carries
 * only the headers set by the BaseRequest factory wrapper. The extractor reads the whole body as
 * UTF-8; if that is JSON holding a "data" object, the ApiResult is built from that object, and any
 * other body gives a result with success false and message "Fail".
 */
package app.evtetix.api;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.evtetix.BaseRequest;

import melnevex.lib.AppUtils;

public class DeleteDeviceRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public DeleteDeviceRequest(String url) {
        super(url, DeleteDeviceResponse.class);
    }

    public DeleteDeviceResponse execute() throws Exception {
        // The cast is needed because the raw ResponseExtractor makes execute return Object.
        return (DeleteDeviceResponse) createRestTemplate().execute(getUrl(), org.springframework.http.HttpMethod.DELETE, new org.springframework.web.client.RequestCallback() {
                    @Override
                    public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {

                    }
                },
                new org.springframework.web.client.ResponseExtractor() {
                    @Override
                    public Object extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                        return parseResponse(response);
                    }

                    public DeleteDeviceResponse parseResponse(org.springframework.http.client.ClientHttpResponse response) throws IOException {
                        InputStream stream = response.getBody();
                        // An IOException while reading the body propagates out of execute instead
                        // of producing the "Fail" result.
                        byte [] bytes = AppUtils.readAllBytes(stream);
                        stream.close();

                        String dataStr = new String(bytes, "UTF-8");
                        try {
                            JSONObject dataObj = new JSONObject(dataStr);
                            // Example: {"data":{"isSuccess":true}} gives success true and a null
                            // message, which getMessage turns into "Unknown error".
                            if (dataObj.has("data")) {
                                DeleteDeviceResponse data = new DeleteDeviceResponse();
                                data.setData(new ApiResult(dataObj.getJSONObject("data")));
                                return data;
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }

                        // Fallback result when the body has no "data" object or isn't valid JSON
                        DeleteDeviceResponse data = new DeleteDeviceResponse();
                        ApiResult result = new ApiResult();
                        result.setSuccess(false);
                        result.setMessage("Fail");
                        data.setData(result);

                        return data;
                    }
                });
    }
}

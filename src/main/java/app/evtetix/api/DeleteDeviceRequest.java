package app.evtetix.api;

import java.io.IOException;
import java.io.InputStream;

import org.json.JSONException;
import org.json.JSONObject;

import app.evtetix.BaseRequest;

import melnevex.lib.AppUtils;

/**
 * Deletes an authorized device and parses the body by hand instead of using the converter.
 */
public class DeleteDeviceRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public DeleteDeviceRequest(String url) {
        super(url, DeleteDeviceResponse.class);
    }

    public DeleteDeviceResponse execute() throws Exception {
        return (DeleteDeviceResponse) createRestTemplate().a(getUrl(), org.l.c.h_2.DELETE, new org.l.e.a.f_2() {
                    // Adds nothing, so the DELETE carries only the factory's default headers.
                    @Override
                    public void doWithRequest(org.l.c.a.h_2 request) throws IOException {

                    }
                },
                new org.l.e.a.i_2() {
                    @Override
                    public Object extractData(org.l.c.a.l_2 response) throws IOException {
                        return parseResponse(response);
                    }

                    public DeleteDeviceResponse parseResponse(org.l.c.a.l_2 response) throws IOException {
                        InputStream stream = response.a();
                        byte [] bytes = AppUtils.readAllBytes(stream);
                        // The stream is left open if readAllBytes throws.
                        stream.close();

                        String dataStr = new String(bytes, "UTF-8");
                        try {
                            JSONObject dataObj = new JSONObject(dataStr);
                            // A body that is valid JSON but has no "data" object falls through to
                            // the failure result.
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

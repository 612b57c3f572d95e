/*
 * Updates the user's display name with an authenticated PUT of a JSON body holding "displayName"
 * and returns the server's status. updateDisplayName sends the request through OkHttp with the
 * base header template, decompresses gzip replies, and builds a StatusResult from the reply's
 * "data" object. Unlike the device info request, every failure path ends in a bare Exception after
 * any caught exception's stack trace is printed. This includes a non-2xx code, a parse error and a
 * reply without "data".
 */
package melnevex.lib.ookbeeme.service.i.user;

import com.squareup.okhttp.MediaType;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.StatusResult;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

import org.json.JSONObject;

public class DisplayNameRequest extends AuthorizedService {
    private String displayName;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return updateDisplayName();
    }

    public DisplayNameRequest(String url, AuthToken authToken,String displayName) {
        super(StatusResponse.class, url, authToken);
        this.displayName = displayName;
    }

    public StatusResponse updateDisplayName() throws Exception {
        try {
            JSONObject obj = new JSONObject();
            // If put fails, the body stays an empty JSON object and the request is still sent.
            try { obj.put("displayName",displayName); } catch (Exception e) { }

            OkHttpClient client = new OkHttpClient();
            MediaType JSON = MediaType.parse("application/json; charset=utf-8");
            Request.Builder reqbuild = new Request.Builder().url(getUrl()).put(RequestBody.create(JSON, obj.toString()));
            Response response = client.newCall(addOkHttpHeaderTemplete(reqbuild)).execute();
            // This IOException is caught below, so callers never see its message.
            if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
            InputStream stream = response.body().byteStream();
            if (isResponseGzip(response.headers())) {
                stream = new GZIPInputStream(stream);
            }
            byte[] bytes = AppUtils.readAllBytes(stream);
            stream.close();
            String json = new String(bytes, "UTF-8");
            JSONObject fullObject = new JSONObject(json);

            // Without "data", the method falls through to the generic throw at the end.
            if (fullObject.has("data")) {
                StatusResponse statusResponse = new StatusResponse();
                JSONObject subObject = fullObject.getJSONObject("data");
                StatusResult result = new StatusResult(subObject);
                statusResponse.setData(result);
                return statusResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only when no StatusResponse was returned above.
        throw new Exception();
    }
}

/*
 * Sends a device info record to the configured URL with an authenticated PUT and turns the reply
 * into a StatusResponse. registerDevice builds the JSON body, sends it with OkHttp using the base
 * class's header template, undoes gzip when the headers call for it, and parses the text with
 * org.json. A reply with a "data" object yields a StatusResult built from that object; any other
 * reply yields one marked unsuccessful.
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
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.StatusResult;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

import org.json.JSONObject;

public class DeviceInfoRequest extends AuthorizedService {
    private String deviceToken;
    private String appCode;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return registerDevice();
    }

    public DeviceInfoRequest(String url, AuthToken authToken,String deviceToken,String appCode) {
        super(StatusResponse.class, url, authToken);
        this.deviceToken = deviceToken;
        this.appCode = appCode;
    }

    public StatusResponse registerDevice() throws Exception {
        JSONObject obj = new JSONObject();
        try {
            // deviceId joins a fixed prefix with StorageManager's app name; version and time zone
            // are fixed values.
            obj.put("deviceId","deva/" + StorageManager.appName);
            obj.put("version","1.0");
            obj.put("timeZone","Asia/Bangkok");
        } catch (Exception e) { }

        OkHttpClient client = new OkHttpClient();
        MediaType JSON = MediaType.parse("application/json; charset=utf-8");
        Request.Builder reqbuild = new Request.Builder().url(getUrl()).put(RequestBody.create(JSON, obj.toString()));
        Response response = client.newCall(addOkHttpHeaderTemplete(reqbuild)).execute();
        // Any status outside 2xx aborts here with IOException, before the body is read.
        if (!response.isSuccessful()) throw new IOException("Unexpected code " + response);
        InputStream stream = response.body().byteStream();
        // The body stream is wrapped for decompression only when isResponseGzip reports gzip
        // encoding in the response headers.
        if (isResponseGzip(response.headers())) {
            stream = new GZIPInputStream(stream);
        }
        // Reads the whole body into memory and closes the stream before decoding the bytes as
        // UTF-8.
        byte[] bytes = AppUtils.readAllBytes(stream);
        stream.close();
        String json = new String(bytes, "UTF-8");
        JSONObject fullObject = new JSONObject(json);
        StatusResponse statusResponse = new StatusResponse();

        // A missing "data" key is not an error here: the caller gets success set to false instead
        // of an exception.
        if (fullObject.has("data")) {
            JSONObject subObject = fullObject.getJSONObject("data");
            StatusResult result = new StatusResult(subObject);
            statusResponse.setData(result);
            return statusResponse;
        } else {
            StatusResult result = new StatusResult();
            result.setSuccess(false);
            statusResponse.setData(result);
            return statusResponse;
        }
    }
}

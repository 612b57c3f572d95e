package melnevex.lib.ookbeeme.service;

import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.AppUtils;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.HttpClient;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

/**
 * A request that sends a JSON body with HTTP DELETE (which the REST template cannot carry) and
 * hands the subclass the parsed JSON answer.
 *
 * @param <T> the result type
 */
public abstract class JsonRequest<T> extends BaseMelnevexRequest<T> {
    private JSONObject jsonObject;

    public JsonRequest(String url, Class<T> clazz, String appCode) {
        super(url, clazz, appCode);
    }

    public void setJsonObject(JSONObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    /**
     * Sends the body and returns the answer as JSON.
     *
     * @throws Exception on a status other than 200 or an answer that is not JSON
     */
    protected JSONObject getDefaultHttpClient() throws Exception {
        HttpClient client = new DefaultHttpClient();
        HttpResponse response = client.execute(buildRequest());
        if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
            throw new Exception("HTTP " + response.getStatusLine().getStatusCode());
        }
        HttpEntity entity = response.getEntity();
        InputStream is = entity.getContent();
        Header encoding = entity.getContentEncoding();
        if (encoding != null && "gzip".equals(encoding.getValue())) {
            is = new GZIPInputStream(is);
        }
        byte[] body = AppUtils.readAllBytes(is);
        is.close();
        return new JSONObject(new String(body, "UTF-8"));
    }

    private HttpDeleteRequest buildRequest() throws Exception {
        HttpDeleteRequest request = new HttpDeleteRequest(getUrl());
        request.addHeader("Accept", "application/json");
        request.addHeader("Accept-Encoding", "gzip");
        if (mAuthorizeToken != null) {
            request.addHeader(HEADER_AUTHORIZATION, "Token token=\"" + mAuthorizeToken + "\"");
        }
        if (mAppCode != null) {
            request.addHeader(HEADER_APP_CODE, mAppCode);
        }
        if (mTokenVersion > 0) {
            request.addHeader(HEADER_TOKEN_VERSION, String.valueOf(mTokenVersion));
        }
        if (mDeviceId != null) {
            request.addHeader(HEADER_DEVICE_ID, mDeviceId);
        }
        if (jsonObject != null) {
            StringEntity entity = new StringEntity(jsonObject.toString(), "UTF-8");
            entity.setContentType("application/json");
            request.setEntity(entity);
        }
        return request;
    }
}

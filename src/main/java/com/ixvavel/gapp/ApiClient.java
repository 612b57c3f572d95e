package com.ixvavel.gapp;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.google.gson.reflect.TypeToken;
import com.ixvavel.gapp.exception.DataException;
import com.ixvavel.gapp.exception.StateException;
import com.ixvavel.gapp.helper.PrefsStore;
import com.ixvavel.gapp.model.AuthSession;
import com.ixvavel.gapp.model.Collection2;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.model.action.SyncAction;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.util.AppUtils;
import com.ixvavel.gapp.util.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpDelete;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.net.URLEncoder;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The reader's server client. Every call goes over HTTP to the base url, which is the system
 * property gapp.api.url, else the "api_base_url" value of the app's preferences, else
 * DEFAULT_BASE_URL. Calls with listeners run on the RequestManager's Volley queue (delivered on
 * the main thread); the others block and must run off the main thread. https connections trust
 * only the certificate bundled in the assets (TlsSocketFactory). The paths, parameters and JSON
 * fields are listed in the team notes (gapp-api.md).
 */
public class ApiClient {
    private static final String TAG = LogUtil.tag(ApiClient.class);

    public static final String BASE_URL_PROPERTY = "gapp.api.url";
    public static final String BASE_URL_KEY = "api_base_url";
    public static final String DEFAULT_BASE_URL = "https://api.ixvavel.example/";
    public static final String CERTIFICATE_ASSET = "cloudfront.net.crt";

    public static final int STATUS_NO_NETWORK = -1;
    public static final int STATUS_UNAUTHORIZED = 401;
    public static final int STATUS_FORBIDDEN = 403;
    public static final int STATUS_LIMIT_REACHED = 429;

    private static final int TIMEOUT_MS = 30000;

    private static ApiClient instance;

    private final Gson gson = new Gson();
    private HttpClient httpClient;

    public static synchronized ApiClient getInstance() {
        if (instance == null) {
            instance = new ApiClient();
        }
        return instance;
    }

    private Context getContext() {
        return RequestManager.getInstance().getContext();
    }

    private SharedPreferences getPrefs() {
        return getContext().getSharedPreferences(AppConstants.PREFS_NAME, Context.MODE_PRIVATE);
    }

    /**
     * The server's base url, always ending with "/".
     */
    public String getBaseUrl() {
        String url = System.getProperty(BASE_URL_PROPERTY);
        if ((url == null || url.length() == 0) && getContext() != null) {
            url = getPrefs().getString(BASE_URL_KEY, null);
        }
        if (url == null || url.length() == 0) {
            url = DEFAULT_BASE_URL;
        }
        return url.endsWith("/") ? url : url + "/";
    }

    /**
     * Where a lane's details are: the lane's isbn is appended.
     */
    public String getLanesUrl() {
        return getBaseUrl() + "lanes/";
    }

    public String getAccessToken() {
        return PrefsStore.getAccessToken();
    }

    public boolean isSignedIn() {
        String token = getAccessToken();
        return token != null && token.length() > 0;
    }

    /**
     * The device id the server knows this device by, created once and kept in the preferences.
     */
    public String getDeviceId() {
        SharedPreferences prefs = getPrefs();
        String deviceId = prefs.getString(AppConstants.DEVICE_ID_KEY, null);
        if (deviceId == null || deviceId.length() == 0) {
            deviceId = AppUtils.getDeviceId(getContext());
            PrefsStore.setDeviceId(deviceId);
        }
        return deviceId;
    }

    /**
     * The HTTP client of every call (Volley's too): plain http, and https with the bundled
     * certificate as the only trust anchor.
     */
    public synchronized HttpClient getHttpClient() {
        if (httpClient == null) {
            HttpParams params = new BasicHttpParams();
            HttpConnectionParams.setConnectionTimeout(params, TIMEOUT_MS);
            HttpConnectionParams.setSoTimeout(params, TIMEOUT_MS);
            SchemeRegistry registry = new SchemeRegistry();
            registry.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
            try {
                registry.register(new Scheme("https", new TlsSocketFactory(loadTrustStore()), 443));
            } catch (Exception e) {
                LogUtil.error(TAG, "Can't set up https, only http is available", e);
            }
            httpClient = new DefaultHttpClient(new ThreadSafeClientConnManager(params, registry), params);
        }
        return httpClient;
    }

    private KeyStore loadTrustStore() throws Exception {
        KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
        keyStore.load(null, null);
        InputStream in = getContext().getAssets().open(CERTIFICATE_ASSET);
        try {
            Certificate certificate = CertificateFactory.getInstance("X.509").generateCertificate(in);
            keyStore.setCertificateEntry("ca", certificate);
        } finally {
            in.close();
        }
        return keyStore;
    }

    // ---------------------------------------------------------------------------------------
    // account
    // ---------------------------------------------------------------------------------------

    /**
     * Signs in with e-mail and password (POST oauth/token, grant_type=password); on success the
     * tokens and the account's name and e-mail are stored in the preferences.
     */
    public void passwordGrantAsync(final String email, String password,
                                   final Response.Listener<AuthSession> listener,
                                   Response.ErrorListener errorListener) {
        Map<String, String> form = new HashMap<>();
        form.put("grant_type", "password");
        form.put("username", email);
        form.put("password", password);
        form.put("device_id", getDeviceId());
        add(new GsonRequest<AuthSession>(Request.Method.POST, getBaseUrl() + "oauth/token",
                AuthSession.class, null, new Response.Listener<AuthSession>() {
            @Override
            public void onResponse(AuthSession session) {
                saveSession(session, email);
                listener.onResponse(session);
            }
        }, errorListener).form(form));
    }

    private void saveSession(AuthSession session, String email) {
        PrefsStore.setAccessToken(session.accessToken);
        PrefsStore.setRefreshToken(session.refreshToken);
        PrefsStore.setExpiredTime((int) (System.currentTimeMillis() / 1000 + session.expiresIn));
        PrefsStore.setAccountId(session.userId);
        PrefsStore.setAccountEmail(email);
        PrefsStore.setAccountStatus(1);
        // set last: the screens watch the account name to redraw their menus
        PrefsStore.setAccountName(session.displayName != null ? session.displayName : email);
    }

    /**
     * Unregisters this device from the account (DELETE devices/{id}).
     */
    public StreamText deregisterDevice(String deviceId) {
        return execute(new HttpDelete(getBaseUrl() + "devices/" + encode(deviceId)));
    }

    /**
     * Redeems a code (POST codes/activate, code=...); 200 answers {"title", "url"}, 405 and 406
     * refuse the code.
     */
    public StreamText activateCode(String code) {
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("code", code));
        form.add(new BasicNameValuePair("device_id", getDeviceId()));
        return execute(post(getBaseUrl() + "codes/activate", form));
    }

    // ---------------------------------------------------------------------------------------
    // content
    // ---------------------------------------------------------------------------------------

    /**
     * Asks the server to sign the location of a lane's private file (POST content/sign, isbn and
     * url); 200 answers {"url", "size"}, 403 when the account may not read it, 429 when its
     * download limit is reached.
     *
     * @throws StateException when no account is signed in
     * @throws DataException  when the request can't be sent
     */
    public StreamText getPrivateContent(LaneInfo lane, String location) throws DataException, StateException {
        if (!isSignedIn()) {
            throw new StateException();
        }
        List<NameValuePair> form = new ArrayList<>();
        form.add(new BasicNameValuePair("isbn", lane.isbn));
        form.add(new BasicNameValuePair("url", location));
        StreamText response = execute(post(getBaseUrl() + "content/sign", form));
        if (response.statusCode == STATUS_NO_NETWORK) {
            throw new DataException();
        }
        return response;
    }

    /**
     * The signed url of a lane's private file, or null when the server does not sign it.
     */
    public String signContentUrl(LaneInfo lane, String location) {
        try {
            StreamText response = getPrivateContent(lane, location);
            return response.statusCode == 200 ? parseSignedUrl(response) : null;
        } catch (DataException | StateException e) {
            LogUtil.error(TAG, "Can't sign " + location, e);
            return null;
        }
    }

    public static String parseSignedUrl(StreamText response) {
        try {
            String url = new JSONObject(response.getText()).optString("url", null);
            return url != null && url.startsWith("http") ? url : null;
        } catch (JSONException | NullPointerException e) {
            return null;
        }
    }

    public static long parseSignedSize(StreamText response) {
        try {
            return new JSONObject(response.getText()).optLong("size", -1);
        } catch (JSONException | NullPointerException e) {
            return -1;
        }
    }

    /**
     * The account's access to a lane (GET lanes/{isbn}/permission): a JSON object with "free",
     * "permission" and "end_time", as LaneInfo.setPermissionFromJson reads it.
     */
    public void getLanePermission(String isbn, Response.Listener<String> listener,
                                  Response.ErrorListener errorListener) {
        add(new GsonRequest<String>(Request.Method.GET, getLanesUrl() + encode(isbn) + "/permission",
                String.class, null, listener, errorListener));
    }

    // ---------------------------------------------------------------------------------------
    // sync
    // ---------------------------------------------------------------------------------------

    /**
     * Sends queued actions (POST activities, a JSON array of the actions).
     */
    public void syncActivities(List<SyncAction> actions, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
        add(new GsonRequest<String>(Request.Method.POST, getBaseUrl() + "activities", String.class,
                gson.toJson(actions), listener, errorListener));
    }

    public void listCollections(Response.Listener<List<Collection2>> listener,
                                Response.ErrorListener errorListener) {
        Type type = new TypeToken<List<Collection2>>() { }.getType();
        add(new GsonRequest<List<Collection2>>(Request.Method.GET, getBaseUrl() + "collections", type,
                null, listener, errorListener));
    }

    public void createCollection(String name, Response.Listener<Collection2> listener,
                                 Response.ErrorListener errorListener) {
        Map<String, String> form = new HashMap<>();
        form.put("name", name);
        add(new GsonRequest<Collection2>(Request.Method.POST, getBaseUrl() + "collections",
                Collection2.class, null, listener, errorListener).form(form));
    }

    public void listCollectionItems(String collectionId, Response.Listener<List<LaneInfo>> listener,
                                    Response.ErrorListener errorListener) {
        Type type = new TypeToken<List<LaneInfo>>() { }.getType();
        add(new GsonRequest<List<LaneInfo>>(Request.Method.GET,
                getBaseUrl() + "collections/" + encode(collectionId) + "/items", type, null, listener,
                errorListener));
    }

    // ---------------------------------------------------------------------------------------
    // transport
    // ---------------------------------------------------------------------------------------

    private void add(Request<?> request) {
        RequestManager.getInstance().addRequest(request, TAG);
    }

    private HttpPost post(String url, List<NameValuePair> form) {
        HttpPost post = new HttpPost(url);
        try {
            post.setEntity(new UrlEncodedFormEntity(form, "UTF-8"));
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
        return post;
    }

    /**
     * Runs a request on the calling thread; the status is STATUS_NO_NETWORK when it can't be
     * sent.
     */
    private StreamText execute(HttpUriRequest request) {
        String token = isSignedIn() ? getAccessToken() : null;
        if (token != null) {
            request.setHeader("Authorization", "Bearer " + token);
        }
        try {
            HttpResponse response = getHttpClient().execute(request);
            InputStream body = response.getEntity() != null ? response.getEntity().getContent() : null;
            StreamText result = new StreamText(response.getStatusLine().getStatusCode(), body);
            // read now, so that the connection goes back to the pool
            result.getText();
            return result;
        } catch (IOException e) {
            LogUtil.error(TAG, "Request failed: " + request.getURI(), e);
            return new StreamText(STATUS_NO_NETWORK);
        }
    }

    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * A Volley request whose answer is read by Gson into the given type (or kept as text for
     * String); it carries the access token, and a JSON or form body.
     */
    private class GsonRequest<T> extends Request<T> {
        private final Type type;
        private final String jsonBody;
        private final Response.Listener<T> listener;
        private Map<String, String> formBody;

        GsonRequest(int method, String url, Type type, String jsonBody, Response.Listener<T> listener,
                    Response.ErrorListener errorListener) {
            super(method, url, errorListener);
            this.type = type;
            this.jsonBody = jsonBody;
            this.listener = listener;
            setShouldCache(false);
        }

        GsonRequest<T> form(Map<String, String> form) {
            this.formBody = form;
            return this;
        }

        @Override
        public Map<String, String> getHeaders() throws AuthFailureError {
            Map<String, String> headers = new HashMap<>();
            if (isSignedIn()) {
                headers.put("Authorization", "Bearer " + getAccessToken());
            }
            return headers;
        }

        @Override
        protected Map<String, String> getParams() {
            return formBody;
        }

        @Override
        public String getBodyContentType() {
            return jsonBody != null ? "application/json; charset=utf-8" : super.getBodyContentType();
        }

        @Override
        public byte[] getBody() throws AuthFailureError {
            if (jsonBody != null) {
                try {
                    return jsonBody.getBytes("UTF-8");
                } catch (UnsupportedEncodingException e) {
                    throw new IllegalStateException(e);
                }
            }
            return super.getBody();
        }

        @Override
        @SuppressWarnings("unchecked")
        protected Response<T> parseNetworkResponse(NetworkResponse response) {
            try {
                String text = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "UTF-8"));
                T result = type == String.class ? (T) text : (T) gson.fromJson(text, type);
                return Response.success(result, HttpHeaderParser.parseCacheHeaders(response));
            } catch (UnsupportedEncodingException | JsonSyntaxException e) {
                return Response.error(new ParseError(e));
            }
        }

        @Override
        protected void deliverResponse(T response) {
            listener.onResponse(response);
        }
    }
}

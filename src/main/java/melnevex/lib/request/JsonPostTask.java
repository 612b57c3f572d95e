/*
 * Sends a JSON body by POST to a path under a base URL and reports the outcome through postResult,
 * using the given JsonConverter2 to parse the reply. With no session, start2 posts through
 * HttpURLConnection on a shared four-thread pool. With a session it first checks the network, then
 * either posts at once through a DefaultHttpClient built on the session's connection manager,
 * parameters and cookies (useSession true), or first requests a session id and posts only after
 * that succeeds. Results carry the parsed value, the raw reply text when parser is null in the
 * session paths, or an error cause string; future holds the pool submission for cleanup.
 */
package melnevex.lib.request;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.StringEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.json.JSONObject;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;

public class JsonPostTask<E> extends BaseRequest<E> {

    private static final int STATUS_NOT_FOUND = 404;
    private static final int STATUS_SERVER_ERROR = 500;
    private URL baseUrl;
    private String path;
    private JSONObject body;
    private static DefaultHttpClient httpClient;
    private JsonConverter2<E> parser;
    /**
     * Static pool shared by every JsonPostTask, so at most four of these requests run at once; the
     * session id request itself is started separately through execute2.
     */
    private static ExecutorService executor = Executors.newFixedThreadPool(4);
    private AccountApiClient session;
    private Future<?> future;
    /**
     * Holds the HttpPost built by the session paths; each run overwrites it.
     */
    private HttpPost request;
    private boolean cancelled = false;
    /**
     * Read only when a session is given: true posts straight away with the session's client state,
     * false fetches a session id first.
     */
    private boolean useSession = false;
    private static final int STATUS_MULTIPLE_CHOICES = 300;
    private static final int STATUS_MOVED_PERMANENTLY = 301;

    public void setUseSession(boolean useSession) {
        this.useSession = useSession;
    }

    public void markCancelled() {
        cancelled = true;
    }

    public JsonPostTask(URL url, String path, JSONObject body, JsonConverter2<E> parser, AccountApiClient session) {
        baseUrl = url;
        this.path = path;
        this.body = body;
        this.parser = parser;
        this.session = session;
    }

    @Override
    protected void start2() {
        // The session alone picks the transport: without one the HttpURLConnection path runs and
        // useSession is ignored.
        if (session == null)
            sendWithoutSession();
        else
            sendWithSession();
    }

    private void sendWithoutSession() {
        Runnable runnable = new Runnable() {
            @Override
            public void run() {
                String cause = "";
                HttpURLConnection urlConnection = null;
                try {
                    // With a null baseUrl nothing is sent, and the error result below carries an
                    // empty cause.
                    if (baseUrl != null) {
                        urlConnection = (HttpURLConnection) buildUrl().openConnection();
                        urlConnection.setInstanceFollowRedirects(true);
                        urlConnection.setRequestProperty("Content-Type", "application/json");
                        // getBytes uses the platform default charset; Content-Length is taken from
                        // these same bytes, so the header matches exactly what is written.
                        byte[] data = body.toString().getBytes();
                        urlConnection.setRequestProperty("Content-Length", Integer.toString(data.length));
                        urlConnection.setDoOutput(true);
                        urlConnection.setRequestMethod("POST");
                        urlConnection.getOutputStream().write(data);
                        // getResponseCode completes the request and blocks until the status line
                        // arrives.
                        int responseCode = urlConnection.getResponseCode();
                        // Only 200 is success; every other status yields the fixed cause "Internal
                        // Service Error", whatever the code was.
                        if (responseCode == HttpStatus.SC_OK) {
                            InputStream in = urlConnection.getInputStream();
                            byte[] bytes = AppUtils.readAllBytes(in);
                            String content = new String(bytes, "UTF-8");
                            in.close();
                            urlConnection.disconnect();
                            urlConnection = null;
                            Message msg = new Message();
                            Result<E> result;
                            try {
                                E converted = parser.parse(content);
                                result = Result.ofSuccess(converted, "dataUI");
                            } catch (ParseException2 e) {
                                // A reply the parser rejects is reported as "error code :300"; the
                                // number comes from STATUS_MULTIPLE_CHOICES, not from the
                                // response, which was 200.
                                result = Result.ofError("error code :" + STATUS_MULTIPLE_CHOICES);
                            }
                            postResult(result);
                            return;
                        }
                        cause = "Internal Service Error";
                        urlConnection.disconnect();
                        urlConnection = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // Any I/O failure while connecting, writing or reading is reported as "error
                    // Connection".
                    cause = "error Connection";
                    urlConnection = null;
                }
                Result<E> result = new Result<E>(null, cause, false);
                postResult(result);
            }
        };
        future = executor.submit(runnable);

    }

    private void sendWithSession() {
        // Checked on the calling thread before anything is queued; when offline the error result
        // is posted at once and no request is made.
        if (StorageManager.isNetworkAvailable(context, false)) {

            if (useSession) {
                Runnable runnable = new Runnable() {

                    @Override
                    public void run() {
                        HttpResponse response;
                        HttpEntity httpEntity = null;
                        E result = null;
                        String cause = "";
                        URL url = buildUrl();
                        String body = JsonPostTask.this.body.toString();
                        // A new client per run, but on the session's connection manager,
                        // parameters and cookie store, so connections and cookies are shared
                        // across this session's requests.
                        DefaultHttpClient httpClient = new DefaultHttpClient(session.getConnManager(),
                                session.getHttpParams());
                        httpClient.setCookieStore(session.getCookieStore());
                        request = buildPost(body);
                        try {
                            response = httpClient.execute(request);
                            httpEntity = response.getEntity();
                            if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                InputStream inputStream = httpEntity.getContent();
                                // buildPost advertises gzip, so a gzip-encoded reply is unwrapped
                                // before reading.
                                if (isGzipped(httpEntity)) {
                                    inputStream = new GZIPInputStream(inputStream);
                                }
                                byte[] bytes = AppUtils.readAllBytes(inputStream);
                                inputStream.close();
                                String content = new String(bytes, "UTF-8");

                                // Copies the client's cookie store back into the session so
                                // cookies set by this reply are used by later requests.
                                session.setCookieStore(httpClient.getCookieStore());
                                Message msg = new Message();
                                cause = "dataObj";
                                if (parser != null) {
                                    cause = "dataUI";
                                    try {
                                        result = parser.parse(content);
                                    } catch (ParseException2 e) {
                                        Result<E> result2 = Result.ofError("code :" + STATUS_MULTIPLE_CHOICES);
                                        postResult(result2);
                                        return;
                                    }
                                    Result<E> result2 = Result.ofSuccess(result, cause);
                                    postResult(result2);
                                } else {
                                    // With no parser the raw reply text becomes the value; the
                                    // unchecked cast only holds when E is String.
                                    Result<E> result2 = (Result<E>) Result.ofSuccess(content, cause);
                                    postResult(result2);
                                }
                                return;
                            } else {
                                // A 500 status gives "error code : 500"; every other non-200
                                // status gives "internal server error".
                                if (response.getStatusLine().getStatusCode() == HttpStatus.SC_INTERNAL_SERVER_ERROR) {
                                    cause = "error code : " + STATUS_SERVER_ERROR;
                                } else {
                                    cause = "internal server error";
                                }
                            }
                        } catch (IllegalStateException e) {
                            // For these exceptions the cause is the exception message, which may
                            // be null.
                            cause = e.getMessage();
                            e.printStackTrace();

                        } catch (ClientProtocolException e) {
                            cause = e.getMessage();
                            e.printStackTrace();

                        } catch (IOException e) {
                            cause = e.getMessage();
                            e.printStackTrace();
                        } finally {
                            // Runs on every exit, including the returns above, so the entity's
                            // remaining content is consumed and the connection can go back to the
                            // shared manager.
                            consume(httpEntity);
                        }
                        Result<E> result2 = new Result<E>(null, cause, false);
                        postResult(result2);
                        return;

                    }
                };
                future = executor.submit(runnable);
            } else {

                // This branch first asks the session for a session id; the POST only starts from
                // the callback once that request succeeds.
                SessionRequest sessionRequest = session.requestSessionId();
                sessionRequest.setCallback(new RequestCallback<String>() {

                    // A cancelled session request posts no result at all for this task.
                    @Override
                    public void onCancelled() {

                    }

                    @Override
                    public void onResult(final Result<String> result) {
                        if (result.isSuccess()) {
                            Runnable runnable = new Runnable() {
                                @Override
                                public void run() {
                                    HttpEntity httpEntity = null;
                                    HttpResponse response;
                                    E responseValue = null;
                                    String cause = "unspecify";

                                    URL url = buildUrl();

                                    String postBody = body.toString();
                                    request = buildPost(postBody);
                                    postBody = null;

                                    try {

                                        // Unlike the useSession path, this client gets only the
                                        // session's parameters, not its connection manager, and
                                        // its cookie store is not copied back afterwards.
                                        DefaultHttpClient httpClient = new DefaultHttpClient(
                                                session.getHttpParams());
                                        httpClient.setCookieStore(session.getCookieStore());
                                        response = httpClient.execute(request);
                                        System.out.println("response Code =" + response.getStatusLine());
                                        httpEntity = response.getEntity();
                                        if (response.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                                            InputStream inputStream = httpEntity.getContent();
                                            if (isGzipped(httpEntity)) {
                                                inputStream = new GZIPInputStream(inputStream);
                                            }
                                            byte[] bytes = AppUtils.readAllBytes(inputStream);
                                            inputStream.close();
                                            inputStream = null;
                                            String content = new String(bytes, "UTF-8");
                                            bytes = null;

                                            Message msg = new Message();
                                            cause = "dataObj";
                                            if (parser != null) {
                                                cause = "dataUI";
                                                try {
                                                    responseValue = parser.parse(content);
                                                } catch (ParseException2 e) {
                                                    // Parse failures here name the request path, as
                                                    // "JsonConvert Fail:" followed by path.
                                                    Result<E> error = Result.ofError("JsonConvert Fail:" + path);
                                                    postResult(error);
                                                    return;
                                                }
                                                Result<E> result2 = Result.ofSuccess(responseValue, cause);
                                                postResult(result2);
                                            } else {
                                                Result<E> result2 = (Result<E>) Result.ofSuccess(content, cause);
                                                postResult(result2);
                                                content = null;
                                            }

                                            return;
                                        } else {
                                            // Non-200 replies put the actual status code into the
                                            // cause text.
                                            cause = "internal server error code: "
                                                    + response.getStatusLine().getStatusCode();
                                        }
                                    } catch (Exception e) {
                                        // Catches every exception, so a failure anywhere in
                                        // sending or reading ends in the error result below.
                                        cause = e.getMessage();
                                        e.printStackTrace();
                                    } finally {
                                        consume(httpEntity);
                                    }
                                    Result<E> msg = new Result<E>(null, cause, false);
                                    postResult(msg);
                                }
                            };

                            future = executor.submit(runnable);
                        } else {
                            // A failed session request is reported with its message appended after
                            // "session error :msg".
                            Result<E> result2 = new Result<E>(null, "session error :msg" + result.getMessage(), false);
                            postResult(result2);

                        }

                    }
                });
                // The callback is registered before execute2 starts the session request.
                sessionRequest.execute2(context);
            }
        } else {
            postResult(new Result<E>(null, "offline network", false));
        }
    }

    @Override
    protected void onFinished() {
        future = null;
    }

    @Override
    protected void cleanup() {
        // Null when nothing has been submitted, for example when offline or while the session id
        // is still pending; cancel(true) interrupts a running worker.
        if (future != null) {
            future.cancel(true);
            future = null;
        }
    }

    private URL buildUrl() {
        URL url = null;
        try {
            url = new URL(baseUrl, path);
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }
        return url;
    }

    public void setBody(JSONObject body) {
        this.body = body;
    }

    private HttpPost buildPost(String body) {
        HttpPost post = new HttpPost(baseUrl.toString() + path);
        post.addHeader("Accept-Encoding", "gzip");
        // The Authorization and app headers are added only when AppSession reports a logged-in
        // user; otherwise only Accept-Encoding is sent.
        if (AppSession.getInstance().isLoggedIn()) {
            post.addHeader("Authorization", "Token token=\"" + AppSession.getInstance().getApiClient().getSalt()
                    + "\"");
            post.addHeader("TokenVersion", "2");
            post.addHeader("Melnevex-AppCode", AppSession.getInstance().getLanguage());
            post.addHeader("Melnevex-Version", "2");
        }
        StringEntity entity = null;
        try {

            // UTF-8 is a charset every Java platform must support, so the catch below is not
            // expected to run; if it did, the request would go without a body.
            entity = new StringEntity(body, "UTF-8");
            entity.setContentEncoding("UTF-8");
            entity.setContentType("application/json");

        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        post.setEntity(entity);
        return post;
    }

    /**
     * Exact, case-sensitive match: only a Content-Encoding of exactly gzip counts, so GZIP or a
     * list of codings is read as is.
     */
    private boolean isGzipped(final HttpEntity entity) {
        Header header = entity.getContentEncoding();
        if (header == null) {
            return false;
        }
        String contentEncoding = header.getValue();
        return ((contentEncoding != null) && (contentEncoding.equals("gzip")));
    }

    /**
     * Null-safe; an IOException while draining is only logged.
     */
    private void consume(HttpEntity entity) {
        if (entity != null) {
            try {
                entity.consumeContent();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

}

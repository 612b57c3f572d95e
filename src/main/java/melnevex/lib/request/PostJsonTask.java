/*
 * Sends a JSON body by HTTP POST to a path resolved against a base URL, on a new thread for each
 * start, and posts the outcome as a Result. A 200 response yields a successful Result whose data
 * is a ResultWithCode holding the response text. Any other status, or an IOException, yields a
 * failed Result with the message "cannot connect server".
 */
package melnevex.lib.request;

import android.os.Message;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import melnevex.lib.AppUtils;

public class PostJsonTask extends BaseRequest<ResultWithCode> {

    private URL baseUrl;
    private String path;
    private String body;

    public PostJsonTask(URL baseUrl, String path, String body) {
        this.baseUrl = baseUrl;
        this.path = path;
        this.body = body;
    }

    @Override
    protected void start2() {
        // The URL is resolved on the calling thread before the worker thread starts.
        final URL url = buildUrl();
        final String requestBody = body;
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // getBytes uses the platform default charset. Content-Length is the byte
                    // count, so a body of "{}" sends 2.
                    byte[] b = requestBody.toString().getBytes();
                    HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                    // Enabling output makes HttpURLConnection send a POST instead of a GET.
                    conn.setDoOutput(true);
                    conn.setRequestProperty("Content-Type", "application/json");
                    conn.setRequestProperty("Content-Length", Integer.toString(b.length));
                    OutputStream os = conn.getOutputStream();

                    os.write(b);

                    // Reading the response code completes the request and blocks until the status
                    // line arrives.
                    int responseCode = conn.getResponseCode();

                    if ( responseCode == 200 ) {

                        InputStream in = conn.getInputStream();
                        byte[] bytes = AppUtils.readAllBytes(in);
                        in.close();
                        String responseContent = new String(bytes, "UTF-8");

                        Message msg = new Message();
                        if ( responseCode == 200) {
                            msg.obj = Result.ofSuccess(responseContent, "json");
                        }

                        os.close();
                        conn.disconnect();
                        // The response text is wrapped in a ResultWithCode, and that is wrapped
                        // again in a Result flagged as successful.
                        ResultWithCode result = new ResultWithCode(responseContent, "json", true);
                        Result resultObject = new Result(result, "json", true);
                        postResult(resultObject);
                    } else {
                        Result resultObject = new Result(null, "cannot connect server", false);
                        postResult(resultObject);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    postResult(new Result(null, "cannot connect server", false));
                }
            }
        }).start();
    }

    private URL buildUrl() {
        URL url = null;
        try {
            // Relative resolution follows URL rules. A base ending in "/api/" plus "v1/x" gives
            // "/api/v1/x", while a base ending in "/api" with no slash gives "/v1/x".
            url = new URL(baseUrl, path);
        } catch (MalformedURLException e) {
            // A malformed combination leaves the returned URL null.
            e.printStackTrace();
        }
        return url;
    }

    @Override
    protected void cleanup() {

    }

}

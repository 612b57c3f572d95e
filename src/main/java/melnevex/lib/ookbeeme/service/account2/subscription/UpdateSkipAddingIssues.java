/*
 * Sets the SkipAddingIssues flag with an authorized PUT and turns the reply into a
 * SubscriptionResponse. update builds a JSON body, a RequestCallback writes it into the request,
 * and a ResponseExtractor reads the raw reply and parses it with org.json. Every path through the
 * extractor that does not throw an IOException returns a SubscriptionResponse, falling back to an
 * empty Subscription.
 */
package melnevex.lib.ookbeeme.service.account2.subscription;

import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

import org.json.JSONException;
import org.json.JSONObject;
import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;

public class UpdateSkipAddingIssues extends AuthorizedService {
    private AuthToken config;
    private boolean skipAddingIssues;

    public UpdateSkipAddingIssues(String apiUrl, AuthToken config, boolean skipAddingIssues) {
        super(SubscriptionResponse.class, apiUrl, config);
        this.skipAddingIssues = skipAddingIssues;
        this.config = config;
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return update();
    }

    public SubscriptionResponse update() throws Exception {
        final JSONObject body = new JSONObject();
        // With skipAddingIssues true the body is {"SkipAddingIssues":true}; the key starts with a
        // capital S, unlike the other request bodies.
        body.put("SkipAddingIssues", skipAddingIssues);

        final ResponseExtractor<SubscriptionResponse> handler = new ResponseExtractor<SubscriptionResponse>() {
            @Override
            public SubscriptionResponse extractData(final ClientHttpResponse response) throws IOException {
                // This body is the response InputStream and shadows the JSONObject of the same
                // name; the request callback below still uses the outer JSON body.
                final InputStream body = response.getBody();
                final byte[] bytes = AppUtils.readAllBytes(body);
                body.close();
                try {
                    final String json = new String(bytes, "UTF-8");
                    final JSONObject jsonObject = new JSONObject(json);
                    // A reply {"data":{"magazineCode":"M1","id":7}} gives a Subscription with
                    // magazineCode "M1", id 7 and empty strings elsewhere; a reply without "data"
                    // falls through to the empty fallback.
                    if (jsonObject.has("data")) {
                        final SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
                        subscriptionResponse.setData(new Subscription(jsonObject.getJSONObject(
                                "data")));
                        return subscriptionResponse;
                    }


                } catch (final JSONException e1) {
                    // Malformed JSON, or a "data" value that is not an object, lands here and also
                    // ends in the fallback below.
                    e1.printStackTrace();
                }
                final SubscriptionResponse subscriptionResponse = new SubscriptionResponse();
                subscriptionResponse.setData(new Subscription());
                return subscriptionResponse;


            }
        };


        final RequestCallback requestCallback = new RequestCallback() {
            @Override
            public void doWithRequest(final ClientHttpRequest request) throws IOException {
                // getBytes() here uses the platform default charset, while the reply is decoded as
                // UTF-8.
                request.getBody().write(body.toString().getBytes());
            }
        };

        return getAuthorRest().execute(getUrl(), HttpMethod.PUT, requestCallback,
                handler);
    }
}

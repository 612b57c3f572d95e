/*
 * RoboSpice request that sends a GET to the URL given to its constructor and parses the reply as a
 * StringValueResponse. Before the call it sets one-minute connect and read timeouts on the REST
 * template's request factory, but only when that factory is one of two known Spring types.
 */
package melnevex.libv3.helpshift.request;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.helpshift.model.StringValueResponse;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class StringValueRequest extends BaseMelnevexRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchValue();
    }

    public StringValueRequest(String url) {
        super(url, StringValueResponse.class, StorageManager.folderName);
        setTokenVersion(1);
    }

    /**
     * No body is sent, and the empty Object array fills no placeholders in the URL.
     */
    public StringValueResponse fetchValue() throws Exception {
        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().getForObject(getUrl(), StringValueResponse.class, new Object[0]);
    }

    /**
     * 60 * 1000 milliseconds is one minute; factories other than the HttpComponents and Simple
     * ones keep their own timeouts.
     */
    private void applyTimeouts(RestTemplate restTemplate) {
        ClientHttpRequestFactory requestFactory = restTemplate.getRequestFactory();
        if (requestFactory instanceof HttpComponentsClientHttpRequestFactory) {
            ((HttpComponentsClientHttpRequestFactory) requestFactory).setConnectTimeout(60 * 1000);
            ((HttpComponentsClientHttpRequestFactory) requestFactory).setReadTimeout(60 * 1000);
        } else if (requestFactory instanceof SimpleClientHttpRequestFactory) {
            SimpleClientHttpRequestFactory sProvider = (SimpleClientHttpRequestFactory) requestFactory;
            sProvider.setConnectTimeout(60 * 1000);
            sProvider.setReadTimeout(60 * 1000);
        }
    }
}

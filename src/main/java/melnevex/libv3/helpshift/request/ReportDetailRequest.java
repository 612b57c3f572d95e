/*
 * RoboSpice request that posts the JSON body {"url": preUrl} to the endpoint given to the base
 * class and parses the reply as a ReportDataResponse. loadDataFromNetwork hands off to
 * fetchReportDetail, which first sets one-minute connect and read timeouts on the REST template's
 * request factory and then sends the post.
 */
package melnevex.libv3.helpshift.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.helpshift.model.ReportDataResponse;

import org.springframework.http.client.ClientHttpRequestFactory;
import org.springframework.http.client.HttpComponentsClientHttpRequestFactory;
import org.springframework.http.client.SimpleClientHttpRequestFactory;
import org.springframework.web.client.RestTemplate;

public class ReportDetailRequest extends BaseMelnevexRequest {
    /**
     * Holds preUrl, which is sent in the body; the endpoint itself is kept by the base class and
     * read back with getUrl.
     */
    private String url;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchReportDetail();
    }

    /**
     * The first argument is the endpoint to post to; the second is the value sent under "url".
     */
    public ReportDetailRequest(String url, String preUrl) {
        super(url, ReportDataResponse.class, StorageManager.folderName);
        this.url = preUrl;
        setTokenVersion(1);
    }

    public ReportDataResponse fetchReportDetail() throws Exception {
        applyTimeouts(getCustomHeaderRest());
        Map<String, Object> body = new HashMap<>();
        // The body map is serialized as a JSON object with the single key "url".
        body.put("url", url);
        return getCustomHeaderRest().postForObject(getUrl(), body, ReportDataResponse.class, new Object[0]);
    }

    /**
     * 60 * 1000 is 60,000 ms, one minute, for both connecting and reading; only the two known
     * factory types are changed, and any other factory keeps its own settings.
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

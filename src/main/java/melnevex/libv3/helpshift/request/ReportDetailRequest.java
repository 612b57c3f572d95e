package melnevex.libv3.helpshift.request;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.helpshift.model.ReportDataResponse;

import org.l.c.a.j_2;
import org.l.c.a.q;
import org.l.c.a.v;
import org.l.e.a.l_2;

/**
 * Posts the given preUrl in a body field "url" to the request URL and expects a
 * ReportDataResponse.
 */
public class ReportDetailRequest extends BaseMelnevexRequest {
    private String url;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchReportDetail();
    }

    public ReportDetailRequest(String url, String preUrl) {
        super(url, ReportDataResponse.class, StorageManager.folderName);
        // The stored field holds preUrl, which becomes the body value; the request target is the
        // url passed to super.
        this.url = preUrl;
        setTokenVersion(1);
    }

    public ReportDataResponse fetchReportDetail() throws Exception {
        applyTimeouts(getCustomHeaderRest());
        Map<String, Object> body = new HashMap<>();
        body.put("url", url);
        return getCustomHeaderRest().a(getUrl(), body, ReportDataResponse.class, new Object[0]);
    }

    private void applyTimeouts(l_2 restTemplate) {
        j_2 requestFactory = restTemplate.a();
        // Both factory kinds get 60000 ms timeouts, one minute each; any other factory keeps its
        // defaults.
        if (requestFactory instanceof q) {
            ((q) requestFactory).a(60 * 1000);
            ((q) requestFactory).b(60 * 1000);
        } else if (requestFactory instanceof v) {
            v sProvider = (v) requestFactory;
            sProvider.b((int) (60 * 1000));
            sProvider.c((int) (60 * 1000));
        }
    }
}

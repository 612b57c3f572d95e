package melnevex.libv3.helpshift.request;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.helpshift.model.StringValueResponse;

import org.l.c.a.j_2;
import org.l.c.a.q;
import org.l.c.a.v;
import org.l.e.a.l_2;

/**
 * GET request typed as StringValueResponse at the given URL, with token version 1.
 */
public class StringValueRequest extends BaseMelnevexRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetchValue();
    }

    public StringValueRequest(String url) {
        super(url, StringValueResponse.class, StorageManager.folderName);
        setTokenVersion(1);
    }

    public StringValueResponse fetchValue() throws Exception {
        // Timeouts are applied before the call on the same rest template so they take effect for
        // it.
        applyTimeouts(getCustomHeaderRest());
        return getCustomHeaderRest().a(getUrl(), StringValueResponse.class, new Object[0]);
    }

    private void applyTimeouts(l_2 restTemplate) {
        j_2 requestFactory = restTemplate.a();
        // Both factory kinds get 60 * 1000 = 60000 ms, one minute, on both settings; any other
        // factory keeps its defaults.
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

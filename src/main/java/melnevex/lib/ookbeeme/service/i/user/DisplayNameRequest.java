package melnevex.lib.ookbeeme.service.i.user;

import com.g.a.o;
import com.g.a.q;
import com.g.a.t;
import com.g.a.u;
import com.g.a.v;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.StatusResult;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;

import org.json.JSONObject;

public class DisplayNameRequest extends AuthorizedService {
    private String displayName;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return updateDisplayName();
    }

    public DisplayNameRequest(String url, AuthToken authToken,String displayName) {
        super(StatusResponse.class, url, authToken);
        this.displayName = displayName;
    }

    /**
     * Every failure, including a body without "data", is logged and then ends in a bare Exception
     * with no message.
     */
    public StatusResponse updateDisplayName() throws Exception {
        try {
            JSONObject obj = new JSONObject();
            try { obj.put("displayName",displayName); } catch (Exception e) { }

            q client = new q();
            o JSON = o.a("application/json; charset=utf-8");
            // Uses builder method c for the body, whereas DeviceInfoRequest uses b, so the two
            // calls use different HTTP methods.
            t.a_2 reqbuild = new t.a_2().a(getUrl()).c(u.a(JSON, obj.toString()));
            v response = client.a(addOkHttpHeaderTemplete(reqbuild)).a();
            // A non-success status is caught by the outer catch below and rethrown as the bare
            // Exception.
            if (!response.d()) throw new IOException("Unexpected code " + response);
            InputStream stream = response.h().d();
            if (isResponseGzip(response.g())) {
                stream = new GZIPInputStream(stream);
            }
            byte[] bytes = AppUtils.readAllBytes(stream);
            stream.close();
            String json = new String(bytes, "UTF-8");
            JSONObject fullObject = new JSONObject(json);

            if (fullObject.has("data")) {
                StatusResponse statusResponse = new StatusResponse();
                JSONObject subObject = fullObject.getJSONObject("data");
                StatusResult result = new StatusResult(subObject);
                statusResponse.setData(result);
                return statusResponse;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        throw new Exception();
    }
}

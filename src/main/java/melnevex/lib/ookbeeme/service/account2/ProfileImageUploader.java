/*
 * Sends a profile-image PUT to the given URL through the custom-header template, authorized with
 * token version 2 and the current session's access token, read at construction.
 * loadDataFromNetwork delegates to uploadProfileImage. That method passes execute a request
 * callback and a response extractor, and returns whatever the extractor produces, cast to
 * SuccessResultService.
 */
package melnevex.lib.ookbeeme.service.account2;

import org.springframework.http.HttpMethod;
import org.springframework.http.client.ClientHttpRequest;
import org.springframework.http.client.ClientHttpResponse;
import org.springframework.web.client.RequestCallback;
import org.springframework.web.client.ResponseExtractor;

import java.io.FileInputStream;
import java.io.IOException;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;

public class ProfileImageUploader extends BaseMelnevexRequest<SuccessResultService> {
    @Override
    public SuccessResultService loadDataFromNetwork() throws Exception {
        return uploadProfileImage();
    }

    private FileInputStream imageStream;
    private byte[] imageBytes;

    public ProfileImageUploader(String url, String requestTag, AuthToken token, byte[] image) {
        // requestTag goes to the base request, and the image array is kept by reference; the
        // session must already hold an account with a token when this runs.
        super(url, SuccessResultService.class, requestTag);
        this.imageBytes = image;
        setTokenVersion(2);
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }

    public SuccessResultService uploadProfileImage() throws Exception {


        Object rs = null;
        rs = getCustomHeaderRest().execute(
                getUrl() ,
                HttpMethod.PUT,
               new RequestCallback() {
                   @Override
                   public void doWithRequest(ClientHttpRequest request) throws IOException {
                       // nothing is written to the request body
                   }
               },
                new ResponseExtractor<SuccessResultService>() {
                    @Override
                    public SuccessResultService extractData(ClientHttpResponse response) throws IOException {
                        return parseResponse(response);
                    }

                    public SuccessResultService parseResponse(ClientHttpResponse response) throws IOException {
                        // the response body is not parsed
                        return null;
                    }
                }

                );
        // execute hands back the extractor's result as a plain object, hence the cast.
        return (SuccessResultService) rs;


    }
}

/*
 * Sends an HTTP PUT to the given URL through the authorized REST client, using Spring's execute
 * with a request callback and a response extractor. loadDataFromNetwork calls putContent, whose
 * result is whatever the extractor returns, cast to SuccessResultService.
 */
package melnevex.lib.ookbeeme.service.account;

import java.io.FileInputStream;
import java.io.IOException;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedApiService;
import melnevex.lib.ookbeeme.service.account2.SuccessResultService;

public class ResourcePutRequest extends AuthorizedApiService {
	private FileInputStream fileStream;
    private byte[] content;

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return putContent();
	}

	public ResourcePutRequest(String baseUrl, String PUTURL, AuthToken author, byte[] data) {
		super(SuccessResultService.class, baseUrl, author);
        this.content = data;
	}

	public SuccessResultService putContent() throws Exception {
		SuccessResultService result = (SuccessResultService) getAuthorRest().execute(getUrl(), org.springframework.http.HttpMethod.PUT, new org.springframework.web.client.RequestCallback() {
			@Override
			public void doWithRequest(org.springframework.http.client.ClientHttpRequest request) throws IOException {
				// the request body is left empty
            }
		}, new org.springframework.web.client.ResponseExtractor() {
			@Override
			public SuccessResultService extractData(org.springframework.http.client.ClientHttpResponse response) throws IOException {
				return null;
			}
		});
		return result;
	}
}

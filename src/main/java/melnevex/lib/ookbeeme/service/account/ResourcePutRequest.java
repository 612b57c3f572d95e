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

	/**
	 * PUTURL is not stored; the request goes to baseUrl.
	 */
	public ResourcePutRequest(String baseUrl, String PUTURL, AuthToken author, byte[] data) {
		super(SuccessResultService.class, baseUrl, author);
        this.content = data;
	}

	public SuccessResultService putContent() throws Exception {
		// Sends a PUT with an empty body; the response extractor returns null, so the result is
		// null.
		SuccessResultService result = getAuthorRest().a(getUrl(), org.l.c.h_2.PUT, new org.l.e.a.f_2() {
			@Override
			public void doWithRequest(org.l.c.a.h_2 request) throws IOException {
				// the request body is left empty
            }
		}, new org.l.e.a.i_2() {
			@Override
			public SuccessResultService extractData(org.l.c.a.l_2 response) throws IOException {
				return null;
			}
		});
		return result;
	}
}

package melnevex.lib.ookbeeme.service;

import org.springframework.http.HttpEntity;
import org.springframework.http.HttpMethod;
import org.springframework.http.ResponseEntity;

import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.ookbeeme.service.account2.AuthorizedApiService;

/**
 * An authorised DELETE or PUT without a body whose result is whether the server accepted it
 * (a 2xx status); an error status fails the request.
 */
public class DeleteOrPutRequest extends AuthorizedApiService<Boolean> {
    private final HttpMethod method;

    public DeleteOrPutRequest(String url, AuthToken author, HttpMethod method) {
        super(Boolean.class, url, author);
        this.method = method;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {
        ResponseEntity<String> response = getAuthorRest().exchange(getUrl(), method, (HttpEntity<?>) null, String.class);
        return response.getStatusCode().series() == org.springframework.http.HttpStatus.Series.SUCCESSFUL;
    }
}

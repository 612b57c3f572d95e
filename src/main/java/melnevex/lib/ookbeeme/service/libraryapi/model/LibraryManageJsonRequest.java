/*
 * Adds or removes a library item on the server with the authorized REST client, sending a DELETE
 * or a bodiless PUT to the given URL. It reports true once the call returns without an exception.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.AuthToken;

import org.springframework.http.HttpMethod;

public class LibraryManageJsonRequest extends AuthorizedService<Boolean> {


    private HttpMethod       _action;
    private AuthToken _author;
    private String    _issueCode;

    public LibraryManageJsonRequest(String _url, HttpMethod action, AuthToken authToken, String issueCode) {
        super(Boolean.class, _url, authToken);
        _action = action;
        _author = authToken;
        _issueCode = issueCode;
    }

    @Override
    public Boolean loadDataFromNetwork() throws Exception {


        if (_action == HttpMethod.DELETE) {
            getAuthorRest().delete(getUrl());
        } else if (_action == HttpMethod.PUT) {
            // The null body and empty variables array make a bodiless PUT to the URL as given.
            getAuthorRest().put(getUrl(), (Object) null, new Object[0]);
        } else {
            // Any other method sends nothing and reports false.
            return false;
        }

        return true;
    }


}

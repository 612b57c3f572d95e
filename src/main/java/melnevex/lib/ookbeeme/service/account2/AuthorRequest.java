/*
 * Fetches author information with an authorized GET and returns the body deserialized as
 * AuthorInfoService2.
 */
package melnevex.lib.ookbeeme.service.account2;

public class AuthorRequest extends AuthorizedService{
	
	private AuthToken callback;

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return fetchAuthor();
	}

	public AuthorRequest(String serverUrl, AuthToken callback, String tag) {
		super(AuthorInfoService2.class, serverUrl, callback);
		this.callback = callback;
	}


	/**
	 * Runs a GET on getUrl() through getAuthorRest() and maps the body to AuthorInfoService2.
	 */
	public AuthorInfoService2 fetchAuthor() throws Exception {
		return getAuthorRest().getForObject(getUrl(),AuthorInfoService2.class);
	}
}

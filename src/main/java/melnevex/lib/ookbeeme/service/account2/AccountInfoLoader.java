/*
 * Fetches account info with a GET to the given URL through AuthorizedService's authorized template
 * and maps the body to FileInfoListResponse; loadDataFromNetwork delegates to loadAccountInfo.
 */
package melnevex.lib.ookbeeme.service.account2;

public class AccountInfoLoader extends AuthorizedService<FileInfoListResponse> {
    @Override
    public FileInfoListResponse loadDataFromNetwork() throws Exception {
        return loadAccountInfo();
    }

    public AccountInfoLoader(String url, AuthToken token) {
        super(FileInfoListResponse.class,url, token);
    }

    public FileInfoListResponse loadAccountInfo() throws Exception {
        return getAuthorRest().getForObject(getUrl(), FileInfoListResponse.class);
    }
}

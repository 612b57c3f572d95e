/*
 * Fetches a FileInfoListResponse with a GET to the given URL. It uses the authorized RestTemplate
 * from AuthorizedService, so the request carries the token's Authorization header;
 * loadDataFromNetwork only delegates to fetchAuthorInfo.
 */
package melnevex.lib.ookbeeme.service.account2;

public class AuthorInfoService extends AuthorizedService<FileInfoListResponse> {

    private AuthToken author;
    private org.springframework.http.HttpMethod headers;


    @Override
    public FileInfoListResponse loadDataFromNetwork() throws Exception {
        return fetchAuthorInfo();
    }

    public AuthorInfoService(String url, AuthToken author) {
        super(FileInfoListResponse.class, url, author);
        this.author = author;

    }


    /**
     * Builds a new template per call, so the request reads the token held at the time of the call.
     */
    public FileInfoListResponse fetchAuthorInfo() throws Exception {
        return getAuthorRest().getForObject(getUrl(), FileInfoListResponse.class);

    }


}

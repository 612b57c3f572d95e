/*
 * GETs the stored URL and parses the body as AudioChapterResponse, whose payload is a
 * LibraryItemList. The class given to super must match the class fetch reads. loadDataFromNetwork
 * only delegates to fetch.
 */
package melnevex.lib.ookbeeme.service.audio;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class AuthorCountRequest extends BaseMelnevexRequest {

    /**
     * Reads an AudioChapterResponse with the same token setup as the other BaseMelnevexRequest
     * subclasses.
     */
    public AuthorCountRequest(String url, String assessToken, String authToken, int tokenVersion) {
        super(url, AudioChapterResponse.class, assessToken);
        setAuthorzieToken(authToken);
        setTokenVersion(tokenVersion);
    }

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return fetch();
    }

    public AudioChapterResponse fetch() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), AudioChapterResponse.class);
    }
}

/*
 * Supplies the alacarte download requests for lane index and private asset URLs by overriding the
 * two IxvavelRequestFactory methods. Each fills a printf-style path template with the user, the
 * app, a "book" or "magazine" segment and the content id, prefixes
 * ServiceUrls.getUserLibraryUrl(), and attaches the current session's token taken from
 * UserManager.
 */
package melnevex.lib.ookbeeme.service.libraryapi;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.AuthorizedService;
import melnevex.lib.ookbeeme.service.account2.IxvavelRequestFactory;
import melnevex.lib.ookbeeme.service.i.lane.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.i.lane.LaneListResponse;
import melnevex.lib.request.ServiceUrls;

public class IxvavelAlacarteRequestFactory extends IxvavelRequestFactory {

    /**
     * Placeholders in order are userId, appId, type segment and contentId. The private template
     * adds the asset id as the value of its contentId query parameter.
     */
    private String ACTION_INDEX_JSON_ALACARTE = "user/%s/app/%s/%s/%s/download/lane/index";
    private String ACTION_CONTENT_PRIVATE_ALACARTE = "user/%s/app/%s/%s/%s/download/lane/private?contentId=%s";
    private String url;

    public void setUrl(String url){
        this.url = url;
    }

    private String getUrlapiPath() {
		return ServiceUrls.getUserLibraryUrl();
	}

	/**
	 * For Ixvavel index
     *
     * url : "user/{userId}/app/{appId}/{type}/{contentId}/download/lane/index"
     *
	 */
    @Override
    public SpringAndroidSpiceRequest<LaneListResponse> requestIxvavelIndex(final int userId, final String appId, final String contentId, ContentType type) {
        String resultUrl = getUrlapiPath() + ACTION_INDEX_JSON_ALACARTE;
        // Any type other than ContentType.BOOK, including null, maps to "magazine". For example,
        // userId 7, appId "a1", BOOK and contentId "c2" give base +
        // "user/7/app/a1/book/c2/download/lane/index".
        final String outUrl = String.format(resultUrl, userId, appId, type != ContentType.BOOK ? "magazine" : "book", contentId);
        BaseMelnevexRequest<LaneListResponse> request = new BaseMelnevexRequest<LaneListResponse>(outUrl, LaneListResponse.class, appId) {
            @Override
            public LaneListResponse loadDataFromNetwork() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), LaneListResponse.class);
            }
        };
        // The session chain is read when the request is built, not when it runs, so a logged-in
        // account holding a token must exist before this is called.
        request.setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
        return request;
    }

    /**
     * For Ixvavel private content URL
     *
     * url : user/{userId}/app/{appId}/{type}/{contentId}/download/lane/private?contentId={assetId}
     *
     */
    @Override
    public SpringAndroidSpiceRequest<LaneAssetListResponse> requestIxvavelPrivateUrl(final int userId, final String appId, final String contentId, final String assetId, ContentType type) {
        String resultUrl = getUrlapiPath() + ACTION_CONTENT_PRIVATE_ALACARTE;
        // The asset id is formatted into the query string without encoding.
        final String outUrl = String.format(resultUrl, userId, appId, type != ContentType.BOOK ? "magazine" : "book", contentId, assetId);

        // Unlike the index request, this one passes the whole token object to AuthorizedService
        // and fetches through its getAuthorRest template.
        AuthorizedService<LaneAssetListResponse> request = new AuthorizedService<LaneAssetListResponse>(LaneAssetListResponse.class, outUrl, UserManager.getInstance().getSession().getAccount().getToken()) {

			@Override
            public LaneAssetListResponse loadDataFromNetwork() throws Exception {
				return getAuthorRest().getForObject(getUrl(), LaneAssetListResponse.class);
            }
        };
        return request;
    }

}

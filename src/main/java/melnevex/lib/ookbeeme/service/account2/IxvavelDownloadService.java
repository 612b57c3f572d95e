/*
 * Builds the two requests for a lane download of a book or magazine issue: an index request
 * listing the lanes and a private request listing one lane's assets. Each method picks a path
 * format by content type, prefixes the user API base URL, fills in the effective app code and ids,
 * and wraps the result in an anonymous request subclass. The index request uses the custom-header
 * client with the session access token set on it. The private request is an AuthorizedService that
 * receives the session's AuthToken. Both read the current account token from UserManager when the
 * request is built.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.i.lane.LaneAssetListResponse;
import melnevex.lib.ookbeeme.service.i.lane.LaneListResponse;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;

public class IxvavelDownloadService extends IxvavelRequestFactory {

    private String basePath;
    /**
     * The path formats have no leading slash and are appended directly to the base URL, so the
     * joined path depends on how that URL ends.
     */
    private String indexPathFormat = "app/%s/book/%s/download/lane/index";
    /**
     * The first two %s take the app code and the content id, and the third receives the lane id as
     * the contentId query value. For example, app code abc, content 123 and lane 7 give
     * app/abc/book/123/download/lane/private?contentId=7.
     */
    private String privatePathFormat = "app/%s/book/%s/download/lane/private?contentId=%s";
    private String magazineIndexPathFormat = "app/%s/magazineissue/%s/download/lane/index";
    private String magazinePrivatePathFormat = "app/%s/magazineissue/%s/download/lane/private?contentId=%s";

    public void setBasePath(String basePath) {
        this.basePath = basePath;
    }

    private String getBaseUrl() {
        return ServiceUrls.getUserApiUrl();
    }

    @Override
    public SpringAndroidSpiceRequest<LaneListResponse> requestIxvavelIndex(int laneFlag, String signature, String contentId, ContentType contentType) {
        String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
        String requestPath;
        // Newspapers and magazines share the magazineissue paths; any other type, null included,
        // takes the book path.
        if (contentType == ContentType.NEWSPAPER || contentType == ContentType.MAGAZINE)
        {
            requestPath = String.format(getBaseUrl() + magazineIndexPathFormat, appCode, contentId);
        }
        else
        {
            requestPath = String.format(getBaseUrl() + indexPathFormat, appCode, contentId);
        }

        // The anonymous subclass carries the app code into BaseMelnevexRequest and fetches the
        // lane list with the custom-header client.
        BaseMelnevexRequest<LaneListResponse> indexRequest = new BaseMelnevexRequest<LaneListResponse>(requestPath,
                LaneListResponse.class, appCode) {

            @Override
            public LaneListResponse loadDataFromNetwork() throws Exception {
                return fetchLaneList();
            }

            public LaneListResponse fetchLaneList() throws Exception {
                return getCustomHeaderRest().getForObject(getUrl(), LaneListResponse.class);
            }
        };

        // The access token is read from the current session when this method runs, not when the
        // request is executed.
        indexRequest.setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
        return indexRequest;
    }

    @Override
    public SpringAndroidSpiceRequest<LaneAssetListResponse> requestIxvavelPrivateUrl(int laneFlag, String signature, String contentId, String laneId, ContentType contentType) {
        String appCode = MelnevexConfig.getInstance().getEffectiveAppCode();
        String requestPath;
        if (contentType == ContentType.NEWSPAPER || contentType == ContentType.MAGAZINE)
        {
            requestPath = String.format(getBaseUrl() + magazinePrivatePathFormat, appCode, contentId, laneId);
        }
        else
        {
            requestPath = String.format(getBaseUrl() + privatePathFormat, appCode, contentId, laneId);
        }

        // Unlike the index request, this one hands the AuthToken object to AuthorizedService and
        // fetches through the authorized REST client.
        AuthorizedService privateRequest =
                new AuthorizedService(LaneAssetListResponse.class, requestPath,
                        UserManager.getInstance().getSession().getAccount().getToken()) {

                    @Override
                    public Object loadDataFromNetwork() throws Exception {
                        return fetchLaneAssetList();
                    }

                    public LaneAssetListResponse fetchLaneAssetList() throws Exception {
                        return getAuthorRest().getForObject(getUrl(), LaneAssetListResponse.class);
                    }
                };
        return privateRequest;
    }
}

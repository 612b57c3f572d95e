/*
 * Builds requests for the purchase options of books, audio books, magazine issues and SkillLane
 * courses, for magazine subscription options, and for posting a user purchase log entry. Each
 * method only assembles a URL from a base, the app id and content ids, and returns the request
 * object without running it; the caller must execute it. The class keeps no state between calls.
 */
package melnevex.libv3.servicev4.purchase;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import java.util.Map;
import java.util.WeakHashMap;

import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.libv3.servicev4.purchase.model.PurchaseOptionsCore;
import melnevex.libv3.servicev4.purchase.model.PurchaseSubscriptionOptionsCore;
import melnevex.libv3.servicev4.purchase.model.UserPurchaseLogInfo;
import melnevex.libv3.servicev4.purchase.request.PurchaseOptionsRequest;
import melnevex.libv3.servicev4.purchase.request.PurchaseSubscriptionRequest;

public class PurchaseOptionsService {

    /**
     * This is the base for every shop endpoint except audio books. Paths are joined by plain
     * concatenation, so the base must end with a slash: a base of "…/" with app 7 and book 42
     * gives "…/app/7/book/42/purchaseOptions".
     */
    private String getUrlapiPath() {
        return ServiceUrls.getShopV4Url();
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetBookPurchaseOptions(String bookId, String appId, String accessToken) {
        String apiUrl = getUrlapiPath() + "app/" + appId + "/book/" + bookId + "/purchaseOptions";
        return new PurchaseOptionsRequest(apiUrl, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetAudioBookPurchaseOptions(String audioId, String appId, String accessToken) {
        // Audio books use the audio catalog base instead of the shop base but return the same
        // result type.
        String apiUrl = ServiceUrls.getAudioCatalogUrl() + "app/" + appId + "/audio/" + audioId + "/purchaseOptions";
        return new PurchaseOptionsRequest(apiUrl, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetMagazinePurchaseOptions(String magazineId, String issueId, String appId, String accessToken) {
        String apiUrl = getUrlapiPath() + "app/" + appId + "/magazine/" + magazineId + "/issue/" + issueId + "/purchaseOptions";
        return new PurchaseOptionsRequest(apiUrl, appId, accessToken);
    }

    public SpringAndroidSpiceRequest<PurchaseOptionsCore> requestGetSkillanePurchaseOptions(String articleId, String appId, String accessToken) {
        // Unlike the other methods, this one uses Uri.Builder, whose appendPath encodes each
        // segment. An articleId holding a slash or a space therefore stays one encoded segment
        // instead of changing the path.
        Uri.Builder builder = Uri.parse(getUrlapiPath()).buildUpon();
        builder.appendPath("app")
                .appendPath(appId)
                .appendPath("skilllane")
                .appendPath("course")
                .appendPath(articleId)
                .appendPath("purchaseOptions");
        String url = builder.build().toString();
        return new PurchaseOptionsRequest(url, appId, accessToken);
    }

    /**
     * Subscriptions use their own request class and result type, keyed by magazine id alone with
     * no issue id.
     */
    public SpringAndroidSpiceRequest<PurchaseSubscriptionOptionsCore> requestGetMagazineSubscriptionOptions(String magazineId, String appId, String accessToken) {
        String apiUrl = getUrlapiPath() + "app/" + appId + "/magazine/" + magazineId + "/subscriptionOptions";
        return new PurchaseSubscriptionRequest(apiUrl, appId, accessToken);
    }

	public SpringAndroidSpiceRequest<StatusResponse> requestUserPurchaseLog(final UserPurchaseLogInfo info, String appId, int userId) {
		// The host is not taken from ServiceUrls; the setting melnevex.purchaselog.url can point it elsewhere.
		String apiUrl = System.getProperty("melnevex.purchaselog.url", "https://userpurchaselog.example/") + "app/" + appId + "/user/" + userId + "/alacarte/userpurchaselog";
		// An anonymous request reads info only when loadDataFromNetwork runs, not here. Unlike the
		// option requests, it sets no authorize token or token version.
		return new BaseMelnevexRequest<StatusResponse>(apiUrl, StatusResponse.class, appId) {
			@Override
			public StatusResponse loadDataFromNetwork() throws Exception {
				// The body has eleven keys; the timestamp is sent under dateTime, not under its
				// getter's name.
				Map<String, Object> hashMap = new WeakHashMap<>();
				hashMap.put("actionCode", info.getActionCode());
				hashMap.put("contentType", info.getContentType());
				hashMap.put("contentId", info.getContentId());
				hashMap.put("contentCode", info.getContentCode());
				hashMap.put("productId", info.getProductId());
				hashMap.put("receipt", info.getReceipt());
				hashMap.put("resultCode", info.getResultCode());
				hashMap.put("message", info.getMessage());
				hashMap.put("serviceResult", info.getServiceResult());
				hashMap.put("orderIndex", info.getOrderIndex());
				hashMap.put("dateTime", info.getTimeStamp());
				return this.getCustomHeaderRest().postForObject(getUrl(), hashMap, StatusResponse.class);
			}
		};
	}
}

/*
 * Builds tracking URLs for app views and cart contents and wraps each in a UrlObjectRequest. Query
 * parameters are appended straight after getBaseUrl(), and the constructor's channel is sent as
 * etc5.
 */
package melnevex.lib.ookbeeme.service.tracking.cart;

import android.net.Uri;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.UrlObjectRequest;
import melnevex.lib.ookbeeme.service.ApiClientBase;

import org.apache.commons.lang3.StringUtils;

public class CartRequestFactory extends ApiClientBase {
    private String channel;

    public CartRequestFactory(final String baseUrl, final String appCode, String channel){
        super(baseUrl, appCode);
        this.channel = channel;
    }

    public SpringAndroidSpiceRequest<Object> buildTrackingRequest(String appId, String source, String deviceId) {
        String url;
        // A null source leaves out the inflow parameter. All other values, including the app id
        // and device id, are appended without encoding.
        if(source == null) {
            url = getBaseUrl()
                + "cid=exampleco&fc=i&iid=" + appId + "&uid=" + deviceId + "&etc5=" + channel
                + "&alt=" + appId;
        }else {
            url = getBaseUrl()
                + "cid=exampleco&fc=i&iid=" + appId + "&uid=" + deviceId + "&etc5=" + channel
                + "&inflow=" + source + "&alt=" + appId;
        }
        return new UrlObjectRequest(url);
    }

    public SpringAndroidSpiceRequest<Object> buildCartRequest(String[] appIds, String deviceId) {
        if(appIds == null || appIds.length == 0)
            throw new IllegalArgumentException("itemIds must be item");

        // Ids are joined with "/" and then encoded, so {"a","b"} becomes a%2Fb, while etc2 carries
        // the count 2.
        String id = encodeItemIds(appIds);
        String url = getBaseUrl()
            + "cid=exampleco&fc=c&cart_item=" + id + "&etc2=" + appIds.length + "&uid=" + deviceId + "&etc5=" + channel;
        return new UrlObjectRequest(url);
    }

    public SpringAndroidSpiceRequest<Object> noOpRequest(String appId, String source, String[] appIds, String deviceId) {
        // Ignores every argument and returns a request for an empty URL.
        return new UrlObjectRequest("");
    }

    private String encodeItemIds(String[] itemIds) {
        return Uri.encode(StringUtils.join(itemIds, "/"));
    }
}

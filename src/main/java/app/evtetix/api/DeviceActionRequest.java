/*
 * GETs the URL for a named action on one device, as built by ApiUrls, and reads the
 * AuthorizedDevice payload into a DeviceActionResponse.
 */
package app.evtetix.api;

import app.evtetix.BaseRequest;

public class DeviceActionRequest extends BaseRequest {
    @Override
    public Object loadDataFromNetwork() throws Exception {
        return execute();
    }

    public DeviceActionRequest(String url) {
        super(url, DeviceActionResponse.class);
    }

    public DeviceActionResponse execute() throws Exception {
        return createRestTemplate().getForObject(getUrl(), DeviceActionResponse.class);
    }
}

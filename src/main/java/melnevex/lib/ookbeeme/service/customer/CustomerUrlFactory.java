package melnevex.lib.ookbeeme.service.customer;

import melnevex.lib.request.ServiceUrls;

public class CustomerUrlFactory {

    private static final String melnevexPath = "melnevex/";
    private static final String mePath = "me/";
    private static final String apiPath = "api/";

    private String getBaseUrl() {
        return ServiceUrls.getUserApiUrl();
    }

    public com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<CustomerResponse> createRequest(String applicationId) {
        // The path is built as base + "api/" + "melnevex/" + applicationId + "/" + "me/", so
        // applicationId "42" gives base + "api/melnevex/42/me/".
        return new CustomerInfoRequest(getBaseUrl() + apiPath + melnevexPath + applicationId + "/" + mePath);
    }
}

package melnevex.lib.ookbeeme.service.eventlog;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.AuthToken;
import melnevex.lib.request.ServiceUrls;
import melnevex.lib.v3.config.MelnevexConfig;

public class EventLogRequestFactory {

    /**
     * Read once per factory instance when it is built, so an app code changed later in
     * MelnevexConfig is not picked up by an existing factory.
     */
    private final String appPath = "app/" + MelnevexConfig.getInstance().getAppcode();
    private final String eventLogPath = "/usereventlog";

    public static String getBaseUrl() {
        return ServiceUrls.getLogApiUrl();
    }

    public SpringAndroidSpiceRequest<StatusResponse> createRequest(String fetchEventPost, AuthToken authToken) {
        // The log base URL must end with "/", because appPath is appended with no separator.
        return new UserEventLogRequest(getBaseUrl() + appPath + eventLogPath, authToken, fetchEventPost);
    }

}

/*
 * Builds the request that registers a push device token, and holds a range-formatting helper.
 * deviceTokenRequest fills the path template with the app key, the numeric user id and the token,
 * prefixes the push registration base URL, and wraps the result in a DeviceInfoRequest.
 */
package melnevex.lib.ookbeeme.service.push;

import java.util.ArrayList;
import java.util.List;

import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.request.ServiceUrls;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.i.user.DeviceInfoRequest;
import melnevex.lib.ookbeeme.service.account2.AuthToken;

public class DeviceTokenApi {

    private static final String AUTH_PATH = "auth";
    private static final String DEVICE_TOKEN_PATH = "app/%s/user/%s/gcm/deviceToken/%s";

    public SpringAndroidSpiceRequest<StatusResponse> deviceTokenRequest(AuthToken authToken, String token, String key){
        int melnevexId = authToken.getMelnevexNumericId();
        // The template slots take key, user id and token in that order, and an id of -1 is sent as
        // 0. Key K with token T then gives app/K/user/0/gcm/deviceToken/T.
        String path = String.format(DEVICE_TOKEN_PATH, key
            , melnevexId == -1 ? 0 + "" : "" + melnevexId
            , token
        );
        String url = getBaseUrl() + path;
        return new DeviceInfoRequest(url, authToken, token, key);
    }

    private String getBaseUrl() {
        return ServiceUrls.getPushRegUrl();
    }

    /**
     * Joins with commas and no spaces; an empty list gives an empty string.
     */
    private String joinItems(List<String> items) {
        String concatenated = "";
        boolean first = true;
        for (String item : items) {
            if (first) {
                first = false;
                concatenated += item;
            } else {
                concatenated += "," + item;
            }
        }
        return concatenated;
    }

    // Lists the numbers from newStart to newEnd that are not in usedOrgId as comma-separated ranges, e.g. "1-3,5".
    public static String formatRanges(int newStart, int newEnd, ArrayList<Integer> usedOrgId) {
        int start = newStart;
        int end = newEnd;
        boolean exclude;
        // A lone space marks an empty result. While that space still precedes the first number, it
        // lets the space branch tell that number apart; it is stripped at the end. Start 2, end 7,
        // excluding 3 builds " 2", " 2,4", " 2,4-5", " 2,4-7" and returns "2,4-7". An empty span
        // returns "".
        String ranges = " ";
        for(int i = start; i <= end; i++){
            exclude = false;
            for (int j = 0; j < usedOrgId.size(); j++){
                if (i == usedOrgId.get(j)) {
                    exclude = true;
                    break;
                }
            }
            if (exclude) {
                continue;
            }
            if (ranges.endsWith(" ")) {
                ranges += i;
            } else
            if (ranges.endsWith("-" + (i-1))) {
                ranges= ranges.replace("-" + (i-1),"-" + i);
            } else
            if (ranges.endsWith("," + (i-1))) {
                ranges= ranges.replace("," + (i-1),"," + (i-1) + "-" + i);
            } else
            if (ranges.endsWith(" " + (i-1))) {
                ranges= ranges.replace(" " + (i-1), (i-1) + "-" + i);
            } else {
                ranges = ranges + "," + i;
            }
        }
        ranges = ranges.replaceAll(" ", "");
        return ranges;
    }
}

/*
 * RoboSpice request that gathers a support report into a map and posts it to the given URL,
 * parsing the reply as a ReportResponse. Contact fields, subject and message are read from the
 * HelpShiftActivity when the request runs, account ids come from the current UserManager session,
 * and device details come from android.os.Build. Up to three selected media paths are added, then
 * stored purchase logs as technical data and a fixed sandbox flag.
 */
package melnevex.libv3.helpshift.request;

import android.os.Build;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.helpshift.HelpShiftActivity;
import melnevex.libv3.helpshift.model.ReportResponse;

public class SubmitReportRequest extends BaseMelnevexRequest {
    private HelpShiftActivity host;
    private String requestTag;
    /**
     * Read once in the constructor, so the switch in submitReport uses the count at creation even
     * if the selection changes later.
     */
    private int imageCount;

    @Override
    public Object loadDataFromNetwork() throws Exception {
        return submitReport();
    }

    public SubmitReportRequest(String url, HelpShiftActivity hostInstance) {
        super(url, ReportResponse.class, StorageManager.folderName);
        this.requestTag = requestTag;
        this.host = hostInstance;
        this.imageCount = hostInstance.getSelectedCount();
        setTokenVersion(1);
    }

    public ReportResponse submitReport() throws Exception {
        // melnevex id, meid, numeric id
        Map<String, Object> body = new HashMap<>();

        body.put("contactName", host.getFirstText());
        body.put("contactEmail", host.getSecondText());
        body.put("tel", host.getThirdText());
        body.put("melnevexId", UserManager.getInstance().getSession().getAccount().getUserId());
        body.put("melnevexNumericId", UserManager.getInstance().getSession().getAccount().getToken().getMelnevexNumericId());
        body.put("melnevexMeId", UserManager.getInstance().getSession().getAccount().getToken().getUserId());
        // An exception thrown while building the body leaves submitReport, so the request fails
        // without sending anything.
        body.put("appVersion", host.getPackageManager().getPackageInfo(host.getPackageName(), 0).versionName);
        body.put("os", "Android");
        body.put("osVersion", describeAndroidVersion());
        body.put("deviceModel", android.os.Build.MODEL);
        body.put("deviceId", StorageManager.appName);
        body.put("subject", host.getFourthText());
        body.put("body", host.getMessageText());
        body.put("buffetAppCode", "ME_102/" + MelnevexConfig.getInstance().getMelnevexMeAppCode());

        // The cases have no break and fall through: a count of 3 adds imageUrl3, imageUrl2 and
        // imageUrl1, a count of 2 adds the last two, and 0 or anything above 3 adds none. The
        // selected media list must hold at least imageCount entries.
        switch (imageCount) {
            case 3:
                body.put("imageUrl3", host.getSelectedMedia().get(2).getLocalPath());
            case 2:
                body.put("imageUrl2", host.getSelectedMedia().get(1).getLocalPath());
            case 1:
                body.put("imageUrl1", host.getSelectedMedia().get(0).getLocalPath());
            default:
        }

        // add all log
        String allLog = SharedPreferenceUtils.getAllLogPurchaseSucccess(null, MelnevexConfig.getInstance().getAppcode());
        // TextUtils.isEmpty treats null and "" alike, so technicalData is always sent, as an empty
        // string when no log is stored.
        if (!TextUtils.isEmpty(allLog)) {
            body.put("technicalData", allLog);
        } else {
            body.put("technicalData", "");
        }
        body.put("isSandbox", false);

        return getCustomHeaderRest().postForObject(getUrl(), body, ReportResponse.class);
    }

    /**
     * Joins the API level and the release string: SDK 30 with release "11" gives "Android SDK: 30
     * (11)".
     */
    public String describeAndroidVersion() {
        String codeName = Build.VERSION.RELEASE;
        return "Android SDK: " + Build.VERSION.SDK_INT + " ("
                + codeName + ")";
    }
}

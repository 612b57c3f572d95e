/*
 * Supplies the current user's subscriptions from an encrypted cache file and binds that result to
 * a UserSubscriptionLoader built on the session's API client. createSource reads the file only
 * once and keeps the LoadResult in cached, so later calls return the same object even if the file
 * changes. bind creates a new UserSubscriptionLoader on every call.
 */
package melnevex.lib.request;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.UserSubscriptionInfo;

public class SubscriptionLoader3 extends BaseLoader<List<UserSubscriptionInfo>>{

    private LoadResult<List<UserSubscriptionInfo>> cached;
    private UserSubscriptionLoader source;

    @Override
    protected LoadResult<List<UserSubscriptionInfo>> createSource() {
        if(cached == null) {
            // The path is <primary app dir>/<userId>/shop/subscription/usersubscription.txt. The
            // user id is read only on the first call, so the cached result belongs to whoever was
            // signed in then.
            File file = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId() + "/shop/subscription/usersubscription.txt");
            List<UserSubscriptionInfo> result = new ArrayList<>();
            if (file.exists()) {
                try {
                    FileInputStream in = new FileInputStream(file);
                    byte[] bytes = AppUtils.readAllBytes(in);
                    in.close();
                    // Bytes are decrypted, decoded as UTF-8 and parsed with SubscriptionParser's
                    // list converter.
                    bytes = AppUtils.decrypt(bytes,true);
                    String jsonText = new String(bytes,"UTF-8");
                    SubscriptionParser cp = new SubscriptionParser();
                    result = (List<UserSubscriptionInfo>) cp.listConverter().parse(jsonText);


                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ParseException2 e) {
                    Log.e("JsonConvertException", "convert json error");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else {
                // no cached file yet
                result = new ArrayList<>();
            }
            // An empty list from a missing or unreadable file is cached too, so this instance does
            // not read the file again.
            cached = new LoadResult<>(result);
        }
        return cached;
    }

    @Override
    public ProgressLoader<List<UserSubscriptionInfo>> bind(LoadResult<List<UserSubscriptionInfo>> result) {
        AccountApiClient client = AppSession.getInstance().getApiClient();
        source = new UserSubscriptionLoader(client);
        return source;
    }


}

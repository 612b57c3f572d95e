/*
 * Callback that is handed the list of UserSubscriptionInfo once loaded.
 */
package melnevex.lib.request;

import java.util.List;

import melnevex.lib.data.UserSubscriptionInfo;

public interface SubscriptionCallback{
    public void onLoaded(List<UserSubscriptionInfo> list);
}

package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.List;

/**
 * Hears of a background read of the downloaded items: before it starts, the space they use,
 * and the items themselves.
 */
public interface ReadDownloadedBookListener {

    void onPrepareUI();

    void onFinishReadData(long usedSpace);

    void onFinishReadDownloadUsageItem(List<UsageItemTarget> items);
}

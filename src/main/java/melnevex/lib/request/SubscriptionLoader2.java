/*
 * Loads an account's subscription list in two stages. createSource decrypts a cache file at
 * <primary app dir>/<userId>/shop/subscription/<accountId>.txt and parses it as UTF-8. bind
 * returns a new SubscriptionLoader for the account and does not use the local result.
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
import melnevex.lib.data.SubscriptionInfo;
import melnevex.lib.config.StorageManager;

public class SubscriptionLoader2 extends BaseLoader<List<SubscriptionInfo>> {

	private String accountId;

	public SubscriptionLoader2(String accountId) {
		this.accountId = accountId;
	}

	public String getAccountId() {
		return accountId;
	}

	@Override
	protected LoadResult<List<SubscriptionInfo>> createSource() {
		File file = new File(StorageManager.getPrimaryAppDir(), AppSession
				.getInstance().getStorage().getUserId()
				+ "/shop/subscription/" + accountId + ".txt");
		List<SubscriptionInfo> subscriptionInfos = new ArrayList<SubscriptionInfo>();
		// A missing file, or any read, decrypt or parse error, keeps the empty list instead of
		// throwing.
		if (file.exists()) {
			FileInputStream fis;
			try {
				fis = new FileInputStream(file);
				byte[] bytes = AppUtils.readAllBytes(fis);
				fis.close();
				bytes = AppUtils.decrypt(bytes, true);
				String json = new String(bytes, "UTF-8");
				SubscriptionInfoParser converter = new SubscriptionInfoParser();
				subscriptionInfos = (List<SubscriptionInfo>) converter
						.listConverter().parse(json);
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
			subscriptionInfos = new ArrayList<SubscriptionInfo>();
		}

		LoadResult<List<SubscriptionInfo>> localResult = new LoadResult<List<SubscriptionInfo>>(
				subscriptionInfos);
		return localResult;
	}

	@Override
	public ProgressLoader<List<SubscriptionInfo>> bind(LoadResult<List<SubscriptionInfo>> localResult) {
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		return new SubscriptionLoader(accountId, apiClient);
	}

}

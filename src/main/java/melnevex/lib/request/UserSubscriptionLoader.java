/*
 * Fetches the signed-in user's subscriptions, serialises each with parseToJson into one JSON
 * array, and writes it encrypted to usersubscription.txt under the user's shop/subscription
 * folder. A successful fetch is saved before its result is posted, and a failed one is posted
 * unchanged without saving. cleanup cancels the inner request when one was created.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.UserSubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class UserSubscriptionLoader extends ProgressLoader<List<UserSubscriptionInfo>> {

	private AccountApiClient api;
	public JSONArray subscriptionJson = new JSONArray();
	/**
	 * Kept as a field so cleanup can cancel it; it stays null until start2 runs.
	 */
	private BaseRequest<List<UserSubscriptionInfo>> subscriptionRequest;

	public UserSubscriptionLoader(AccountApiClient api) {
		this.api = api;
	}

	@Override
	protected void start2() {
		super.start2();
		subscriptionRequest = api.getUserSubscriptions();
		subscriptionRequest.setCallback(new RequestCallback<List<UserSubscriptionInfo>>() {

			@Override
			public void onResult(Result<List<UserSubscriptionInfo>> result) {
				// Failure skips the save but still reaches postResult below, so a failed fetch is
				// reported too.
				if (result.isSuccess()) {
					List<UserSubscriptionInfo> subscriptions = result.getData();
					addSubscriptions(subscriptions);
					JSONObject objRoot = new JSONObject();
					try {
						// Written as {"d": [ ... ]} in UTF-8 before encryption.
						objRoot.put("d", subscriptionJson);
						String dataStr = objRoot.toString();
						byte[] byteArray = null;
						try {
							byteArray = dataStr.getBytes("UTF-8");
							saveToFile(byteArray);
						} catch (UnsupportedEncodingException e) {
							e.printStackTrace();
						}
					} catch (JSONException e2) {
						e2.printStackTrace();
					}

				}

				postResult(result);
			}

			@Override
			public void onCancelled() {
			}
		});
		subscriptionRequest.execute2(context);

	}



	private void addSubscriptions(List<UserSubscriptionInfo> subscriptions) {
		int l = subscriptions.size();
		for (int i = 0; i < l; i++) {
			UserSubscriptionInfo subscription = subscriptions.get(i);
			JSONObject jObj = subscription.parseToJson();
			subscriptionJson.put(jObj);
		}
	}



	private boolean saveToFile(byte[] data) {

		// Each folder level is created in turn because mkdir makes only the last element; the
		// final path is <primary app dir>/<user id>/shop/subscription/usersubscription.txt.
		File dstFolder = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId());
		if (!dstFolder.isDirectory() || !dstFolder.exists())
			dstFolder.mkdir();

		dstFolder = new File(dstFolder, "shop");
		if (!dstFolder.isDirectory() || !dstFolder.exists()) {
			dstFolder.mkdir();
		}

		dstFolder = new File(dstFolder, "subscription");
		if (!dstFolder.isDirectory() || !dstFolder.exists()) {
			dstFolder.mkdir();
		}

		dstFolder = new File(dstFolder, "usersubscription.txt");

		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(dstFolder);
			try {
				// The encrypted bytes replace any earlier contents, since FileOutputStream
				// truncates the file when it opens it.
				byte[] endData = AppUtils.encrypt(data, true);
				outStream.write(endData);
				outStream.close();
				return true;
			} catch (IOException e) {
				e.printStackTrace();
				return false;
			}catch (Exception e){
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
	}

	@Override
	protected void cleanup() {
		if(subscriptionRequest!=null){
			// Cancelling a request that has not started or has already finished does nothing,
			// because BaseRequest.cancel acts only while Requesting.
			subscriptionRequest.cancel();
		}
		super.cleanup();
	}

}

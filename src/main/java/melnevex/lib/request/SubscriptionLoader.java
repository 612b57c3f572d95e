/*
 * Fetches the subscription options for one key and turns each option into JSON with parseToJson.
 * It saves them as an encrypted file named after the key under the user's shop/subscription
 * folder, then passes the API result on. Saving happens inside the success callback, so the file
 * is written before postResult delivers the data.
 */
package melnevex.lib.request;

import android.os.Message;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.SubscriptionInfo;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class SubscriptionLoader extends ProgressLoader<List<SubscriptionInfo>> {

	private AccountApiClient api;
	private String subscriptionKey;
	/**
	 * Public and only appended to here; its whole contents are written on each save.
	 */
	public JSONArray subscriptionJson = new JSONArray();

	public SubscriptionLoader(String subscriptionKey, AccountApiClient api) {
		this.api = api;
		this.subscriptionKey = subscriptionKey;
	}

	@Override
	protected void start2() {
		BaseRequest<List<SubscriptionInfo>> booksubRequest = api.getSubscriptionOptions(subscriptionKey);
		booksubRequest.setCallback(new RequestCallback<List<SubscriptionInfo>>() {

			@Override
			public void onResult(Result<List<SubscriptionInfo>> result) {
				// On failure nothing is saved and this callback does not call postResult.
				if (result.isSuccess()) {
					Message msg = new Message();
					msg.obj = result;
					List<SubscriptionInfo> subscriptionlists = result.getData();
					addSubscriptions(subscriptionlists);


					JSONObject objRoot = new JSONObject();
					try {
						// The file holds {"d": [ ... ]} with one object per option, as UTF-8
						// bytes.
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

					postResult(result);


				}
			}

			@Override
			public void onCancelled() {
			}

		});
		booksubRequest.execute2(context);
	}


	private void addSubscriptions(List<SubscriptionInfo> subscriptions) {
		int l = subscriptions.size();
		for (int i = 0; i < l; i++) {
			SubscriptionInfo subscription = subscriptions.get(i);
			JSONObject jObj = subscription.parseToJson();
			subscriptionJson.put(jObj);
		}
	}



	private boolean saveToFile(byte[] data) {

		// Builds <primary app dir>/<user id>/shop/subscription one level at a time, since mkdir
		// creates only the last element of a path.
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

		// dstFolder is reused, so the path now names the file <subscriptionKey>.txt inside that
		// folder.
		dstFolder = new File(dstFolder, subscriptionKey+".txt");

		FileOutputStream outStream;
		try {
			outStream = new FileOutputStream(dstFolder);
			try {
				// The data is encrypted with AppUtils.encrypt before writing; an IOException
				// returns false, and any other exception also ends in false through the final
				// return.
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

}

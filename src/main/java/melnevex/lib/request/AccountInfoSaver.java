/*
 * Fetches account info through the API client and, on success, writes it as encrypted JSON to the
 * same per-user file that AccountInfoLoader reads. It then passes the result on through
 * postResult, whether or not the fetch succeeded. The user code given to the constructor picks the
 * folder.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.AccountInfo;

import org.json.JSONException;
import org.json.JSONObject;

public class AccountInfoSaver extends ProgressLoader<AccountInfo> {
	private String userCode;
	/**
	 * One wrapper object is kept for the life of the saver, so each save replaces its "d" entry
	 * instead of building a new object.
	 */
	private JSONObject json = new JSONObject();
	private AccountApiClient accountApi;
	public AccountInfoSaver(String userCode, AccountApiClient accountApi) {
		this.userCode = userCode;
		this.accountApi = accountApi;
	}
	@Override
	protected void start2() {
        super.start2();
        
		BaseRequest<AccountInfo> request = accountApi.getAccountInfo();
        request.setCallback(new RequestCallback<AccountInfo>() {

			@Override
			public void onResult(Result<AccountInfo> result) {
                // Only successful results are written to disk; postResult runs in both cases and
                // only after the write, so listeners see a success only once the file is saved.
                if (result.isSuccess()){
                    saveInfo(result.getData());
                }

                postResult(result);
			}

			@Override
			public void onCancelled() {
			}
        });
        
        request.execute2(context);
	}
	
	private void saveInfo(AccountInfo info) {
    	try {
			// The account JSON is nested under key "d" of the wrapper, and the whole wrapper is
			// what gets encrypted and written.
			json.put("d", info.parseToJson());
			writeFile(json.toString().getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns true only when encryption and writing both succeed; every failure is printed and
	 * gives false, which saveInfo does not check.
	 */
	private boolean writeFile(byte[] byteArray){
    	File folder = new File(StorageManager.getPrimaryAppDir(), userCode);
    	if(!folder.isDirectory() || !folder.exists()){
    		folder.mkdir();
    	}
    	
    	File file = new File(folder, "accountInfomation.txt");
    	try {
			FileOutputStream os = new FileOutputStream(file);

	        try {

	        	byte[] encrypted = AppUtils.encrypt(byteArray, true);
	        	os.write(encrypted);
	            os.close();
	            return true;
	        } catch (IOException e) {
	            e.printStackTrace();
	        } catch (Exception e) {
	 			e.printStackTrace();
	 		}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return false;
    }
}

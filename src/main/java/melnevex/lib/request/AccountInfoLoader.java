/*
 * Reads the current user's account info from an encrypted file in that user's folder under the app
 * directory, decrypts it, parses the UTF-8 JSON, and wraps the result in a LoadResult. The value
 * is null when the file is missing or cannot be read. createSource stores the user id in a field
 * that bind then hands to an AccountInfoSaver, so createSource must run before bind.
 */
package melnevex.lib.request;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.AccountInfo;

public class AccountInfoLoader extends BaseLoader<AccountInfo> {
	private String userCode;
	@Override
	protected LoadResult<AccountInfo> createSource() {
		AccountInfo data = null;
		userCode = AppSession.getInstance().getStorage().getUserId();

		File folder = new File(StorageManager.getPrimaryAppDir(), userCode);
    	// The folder is made when missing, but mkdir creates only the last level, so the app
    	// directory must already exist.
    	if(!folder.isDirectory() || !folder.exists()){
    		folder.mkdir();
    	}

    	File file = new File(folder, "accountInfomation.txt");
    	if(file.exists()){
			FileInputStream is = null;
			 try {
                 is = new FileInputStream(file);
                 byte[] encrypted = AppUtils.readAllBytes(is);
                 is.close();

                 byte[] decrypted = AppUtils.decrypt(encrypted, true);

                 String strJson = new String(decrypted, "UTF-8");
                 // Any failure in reading, decrypting or parsing leaves data null, so the caller
                 // gets an empty LoadResult rather than an exception.
                 data = (AccountInfo) new AccountParser().parse(strJson);
             } catch (FileNotFoundException e) {
                 e.printStackTrace();
             }catch (ParseException2 e) {
                 Log.e("JsonConvertException", "convert json error");
             } catch (Exception e) {
                 e.printStackTrace();
             } finally {
                 try {
                     if (is != null) {
                         is.close();
                     }
                 } catch (IOException e) {
                     e.printStackTrace();
                 }
             }
    	}
        return new LoadResult<AccountInfo>(data);
	}

	@Override
	public ProgressLoader<AccountInfo> bind(LoadResult<AccountInfo> source) {
		return new AccountInfoSaver(userCode, AppSession.getInstance().getApiClient());
	}

}

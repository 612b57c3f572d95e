/*
 * Loads and saves a per-user JSON array of removed codes, picking one of two files by type.
 * createSource reads the file only once and caches the result, so later loads return the same list
 * object. Callers can change that list and write it back with saveList.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;

public class RemovedMagazineStore extends BaseLoader<List<String>>{
	public static final String REMOVE_MAGAZINE_FILE = "removeMagazine.txt";
	public static final String REMOVE_BOOK_MAGAZINE_FILE = "removeBookMagazine.txt";
	private LoadResult<List<String>> cachedList;
	/**
	 * Type 0 or 2 selects removeMagazine.txt; any other value selects removeBookMagazine.txt. Both
	 * files sit in the current username's folder under the primary app directory.
	 */
	private int type; 
	
	public RemovedMagazineStore(int type) {
		this.type = type;
	}
	
	@Override
	protected LoadResult<List<String>> createSource() {
		if (cachedList == null) {
			File f;
            if (type != 0 && type != 2) {
                f = new File(StorageManager.getPrimaryAppDir(),
                        AppSession.getInstance().getStorage().getUsername() + "/" + REMOVE_BOOK_MAGAZINE_FILE);
            } else {
                f = new File(StorageManager.getPrimaryAppDir(),
                        AppSession.getInstance().getStorage().getUsername() + "/" + REMOVE_MAGAZINE_FILE);
            }

			List<String> retVal = new ArrayList<String>();

	        if(f.exists()) {
	        	// A read or parse failure only prints its stack trace and leaves the list empty;
	        	// that empty result is still cached below.
	        	try {
	        		FileInputStream fis = new FileInputStream(f);
	        		byte[] data = AppUtils.readAllBytes(fis);
		        	fis.close();

		        	String dataString = new String(data, "UTF-8");
		        	JSONArray json = new JSONArray(dataString);
		        	fillFromJson(retVal, json);
	        	} catch (FileNotFoundException e) {
	        		e.printStackTrace();
	        	} catch (IOException e) {
	        		e.printStackTrace();
	        	} catch (Exception e) {
	        		e.printStackTrace();
	        	}
	        } else {
				retVal = new ArrayList<String>();
	        }
			
	        cachedList = new LoadResult<List<String>>(retVal);
		}
		
		return cachedList;
	}

	private void fillFromJson(List<String> retVal, JSONArray json) {
		int count = json.length();
		for (int index=0; index < count; index++) {
			// optString stores the string form of each element.
			String code = json.optString(index);
			retVal.add(code);
		}
	}
	
	/**
	 * Requires createSource to have run first, since it writes out the cached list; the file is
	 * chosen by type exactly as when loading.
	 */
	public void saveList() {
		List<String> codes = cachedList.getValue();
		JSONArray json = new JSONArray();
		
		for (String code : codes) {
			json.put(code);
		}
		
		File f;
        if (type != 0 && type != 2) {
            f = new File(StorageManager.getPrimaryAppDir(),
                    AppSession.getInstance().getStorage().getUsername() + "/" + REMOVE_BOOK_MAGAZINE_FILE);
        } else {
            f = new File(StorageManager.getPrimaryAppDir(),
                    AppSession.getInstance().getStorage().getUsername() + "/" + REMOVE_MAGAZINE_FILE);
        }

		AppUtils.writeFileAtomic(f,  json.toString().getBytes(), false, true);
	}
}

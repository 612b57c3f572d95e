/*
 * Loads a shelf's magazine issues by running a metadata request, then reconciles local issues with
 * the server metadata. Issues without metadata are deleted from the database, the rest take
 * revision and hash from it, and an IssueSyncPlanner lists the codes that changed. Covers missing
 * on disk become ImageDownloadTasks whose callbacks save the image and refresh a JSON array of
 * issues. syncWithServer must run before applyMeta and applyMeta before getPendingDownloads,
 * because each fills fields the next one reads. Further helpers write encrypted pages, cache files
 * and text files.
 */
package melnevex.lib.request;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.database.OrmDatabaseManager;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MagazineIssuesLoader extends ProgressLoader<List<MagazineIssueInfo>> {
	protected String shelfCode;
	public LoadResult<List<MagazineIssueInfo>> result;
	public BaseRequest<List<MetaMagazineIssueInfo>> metaRequest;
	public AccountApiClient accountApi;
	/**
	 * Not assigned in this class, so it is 0 unless a subclass sets it; it picks cover locations
	 * and is passed to the planner.
	 */
	protected int storageType;
	public IssueSyncPlanner downloadPlanner;
	protected JSONArray issueJson;

	public MagazineIssuesLoader(String shelfCode, LoadResult<List<MagazineIssueInfo>> result, BaseRequest<List<MetaMagazineIssueInfo>> metaRequest, 
			AccountApiClient accountApi) {
		this.result = result;
		this.metaRequest = metaRequest;
		this.accountApi = accountApi;
		this.shelfCode = shelfCode;
	}

	@Override
	protected void start2() {
		// The JSON array is reset before the base start, so each run begins with no entries.
		issueJson = new JSONArray();
		super.start2();
		metaRequest.execute2(context);
	}
	
	/**
	 * Appends each issue's JSON in list order without checking for codes already present.
	 */
	public void appendJson(List<MagazineIssueInfo> list){
		int size = list.size();
		for(int i=0; i<size; ++i){
			MagazineIssueInfo item = list.get(i);
			issueJson.put(item.parseToJson());
		}
	}

	protected List<ImageDownloadTask> getPendingDownloads() {
		return collectDownloads(issues);
	}

	/**
	 * Every issue passed in must have an entry in metaByCode, or the lookup returns null and
	 * throws. Issues are merged into issueByCode by code, replacing any with the same code, and
	 * the list is rebuilt from the map's values in hash order.
	 */
	protected void applyMeta(List<MagazineIssueInfo> issues2) {
		for(MagazineIssueInfo item: issues2){
			item.setRevision(metaByCode.get(item.getMagazineIssueCode()).getRevision());
			item.setHashCode(metaByCode.get(item.getMagazineIssueCode()).getHashCode());
			issueByCode.put(item.getMagazineIssueCode(), item);
		}
		this.issues = new ArrayList<>(issueByCode.values());
	}
	
	protected Map<String, MetaMagazineIssueInfo> metaByCode;
	protected Map<String, MagazineIssueInfo> issueByCode;
	protected List<MagazineIssueInfo> issues;
	
	/**
	 * An issue whose cover already exists gets its local path and a null URL, so nothing downloads
	 * it again; a missing cover gets a task that uses the Update action.
	 */
	protected List<ImageDownloadTask> collectDownloads(List<MagazineIssueInfo> issues2) {
		List<ImageDownloadTask> pendingDownloads = new ArrayList<>();
		for(MagazineIssueInfo item : issues2){
			File coverFile = getCoverFile(item);
			if(!coverFile.exists()){
				pendingDownloads.add(createCoverTask(item, ItemList.Action.Update));
			}
			else {
				item.setCoverPath(coverFile.getPath());
				item.setCoverUrl(null);
			}
		}
		return pendingDownloads;
	}

	/**
	 * Metadata is keyed by book code and matched against issue codes; on a duplicate code the
	 * later entry wins. Local issues without a match are collected and deleted, and the remaining
	 * ones are handed to the planner, whose changed codes are returned.
	 */
	protected List<String> syncWithServer(List<MetaMagazineIssueInfo> metaInfo,
			List<MagazineIssueInfo> data) {
		List<MagazineIssueInfo> deleteList = new ArrayList<>();

		metaByCode = new HashMap<>();
		issueByCode = new HashMap<>();
		for(MetaMagazineIssueInfo item : metaInfo){
			metaByCode.put(item.getBookCode(), item);
		}

		for(MagazineIssueInfo item : data){
			if(metaByCode.get(item.getMagazineIssueCode()) == null)
				deleteList.add(item);
			else issueByCode.put(item.getMagazineIssueCode(), item);
		}

		// delete issues that have no server metadata
		OrmDatabaseManager databaseManager = new OrmDatabaseManager(context, shelfCode);
		databaseManager.deleteFromServer(deleteList, 0);
		
		downloadPlanner = new IssueSyncPlanner(issueByCode, metaByCode, storageType);

		return downloadPlanner.collectChangedCodes();
	}

	private ImageDownloadTask createCoverTask(final MagazineIssueInfo item, final ItemList.Action action) {
		ImageDownloadTask downloadCover = new ImageDownloadTask(item.getCoverUrl(), true);
		downloadCover.setCallback(new RequestCallback<byte[]>() {

			@Override
			public void onResult(Result<byte[]> result) {
				
				// The cover path is set even when the download failed, and it points where
				// saveCover would have written the file.
				item.setCoverPath(getCoverFile(item).getPath());
				
				if(result.isSuccess()){
					saveCover(item, result.getData());
				}
				List<MagazineIssueInfo> updates = new ArrayList<>();
    			updates.add(item);
    			// Add appends a new JSON entry and Update replaces an existing one; any other
    			// action changes nothing.
    			if(action == ItemList.Action.Add){
    				appendJson(updates);
    			}else if(action == ItemList.Action.Update){
    				try {
    					updateJson(updates);
					} catch (JSONException e) {
						e.printStackTrace();
					}
    			}
			}

			@Override
			public void onCancelled() {}
			
		});
		return downloadCover;
	}
	
	/**
	 * For each issue, scans the array for the first object whose "Code" equals the issue code and
	 * replaces it in place. An issue with no match is skipped, and an entry without "Code" throws
	 * JSONException.
	 */
	public void updateJson(List<MagazineIssueInfo> issue) throws JSONException {
        int size = issue.size();

        for ( int i = 0; i < size; i++) {
            
            MagazineIssueInfo mIssue = issue.get(i);
            int jSize = issueJson.length();

            for (int j = 0; j < jSize; j++) {
                
                JSONObject jObject = issueJson.getJSONObject(j);
                String codeJson = jObject.getString("Code");
                String codeIssue = mIssue.getMagazineIssueCode();
                  
               if(codeIssue.equals(codeJson)){
               	   
					issueJson.put(j ,mIssue.parseToJson());
		      	   
		      	   break;
                 }
            }
        }
	}

	/**
	 * A JSON error is printed and the fields added so far are still returned.
	 */
	public JSONObject pageToJson(PageInfo info) {
		JSONObject json = new JSONObject();
		try {
			json.put("PresentationPageIndex", info.getPresentationPageIndex());
			json.put("SourcePageIndex", info.getSourcePageIndex());
			json.put("FilePath", info.getFilePath());
			json.put("Width", info.getWidth());
			json.put("Height", info.getHeight());
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return json;
	}

	public File getCoverFile(MagazineIssueInfo info) {
		return AppUtils.getCoverFile(info, storageType);
	}
	
	/**
	 * Calls mkdir for every entry of dir that is not already a directory; a null listing, when dir
	 * is missing, does nothing.
	 */
	private void ensureSubdirs(File dir) {
		File[] subdir = dir.listFiles();
		if(subdir!=null){
			for(File item : subdir){
				if(item.exists() && item.isDirectory()) continue;
				item.mkdir();
			}
		}
	}


	
	public boolean saveCover(MagazineIssueInfo magazineIssue, byte[] encrypted) {
		return AppUtils.saveCover(magazineIssue, encrypted, storageType);
	}
	
	/**
	 * The file is named from the source page index and the enum name, so index 5 gives page5.JPEG
	 * under primary storage/<issue>, encrypted with flag false.
	 */
	public boolean savePage(String magazineIssue, PageInfo pageInfo, byte[] encrypted) {
		
		File folder = new File(StorageManager.getPrimaryDir(), magazineIssue);
		if(!folder.isDirectory() || !folder.exists()){
			folder.mkdir();
		}
		
		File file = new File(folder, "page"+pageInfo.getSourcePageIndex()+
				"." + Bitmap.CompressFormat.JPEG);
		try {
			FileOutputStream os = new FileOutputStream(file);

	        try {
	        	encrypted = AppUtils.encrypt(encrypted, false);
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

	/**
	 * Writes the encrypted cache file into the issue's folder under cache, made when missing.
	 */
	public boolean saveCacheFile(String magazineIssue, byte[] encrypted, String cacheName) {
		// Example: user u1, issue X and name toc give <appDir>/u1/cache/X/toc.txt. cache is made
		// with mkdir and the issue folder with mkdirs.
		File commonCache = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId() + "/cache");
		if(!commonCache.isDirectory() || !commonCache.exists()){
			commonCache.mkdir();
		}
		File folder = new File(commonCache, magazineIssue);
		folder.mkdirs();
		
		File file = new File(folder, cacheName + ".txt");
		try {
			FileOutputStream os = new FileOutputStream(file);

	        try {
				encrypted = AppUtils.encrypt(encrypted, true);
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

	/**
	 * Writes <appDir>/<user>/<name>.txt, the same per-user folder that holds the account info
	 * file, encrypted with flag true.
	 */
	public boolean saveTextFile(byte[] encrypted, String cacheName) {
		File commonCache = new File(StorageManager.getPrimaryAppDir(), AppSession.getInstance().getStorage().getUserId());
		if(!commonCache.isDirectory() || !commonCache.exists()){
			commonCache.mkdir();
		}
		
		File file = new File(commonCache, cacheName + ".txt");
		try {
			FileOutputStream os = new FileOutputStream(file);

	        try {
				encrypted = AppUtils.encrypt(encrypted, true);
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

	/**
	 * This override cancels nothing itself, so the metadata request and cover tasks are not
	 * stopped here.
	 */
	@Override
	protected void cleanup() {
	}
	@Override
	protected void onFinished() {
		super.onFinished();
	}

}

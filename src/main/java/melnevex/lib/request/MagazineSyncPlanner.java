/*
 * Decides which magazines need fetching by comparing the local magazine map with server metadata.
 * The constructor drops local entries the metadata no longer lists, modifying the caller's map in
 * place. collectChangedMagazines then marks each metadata code as new when it is absent locally.
 * It marks a code as updated when the latest issue's cover is missing, the cover path is null, or
 * the hash differs, and deletes the old cover in that last case.
 */
package melnevex.lib.request;

import android.graphics.Bitmap;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineInfo;

public class MagazineSyncPlanner {

	private Map<String, MagazineInfo> localMagazines;
	private Map<String, MetaMagazineInfo> metaMagazines;
	private List<String> updatedCodes = new ArrayList<String>();
	private List<String> newCodes = new ArrayList<String>();

	public MagazineSyncPlanner(Map<String, MagazineInfo> localMagList, Map<String, MetaMagazineInfo> metaList) {
		this.localMagazines = localMagList;
		this.metaMagazines = metaList;
		
		pruneLocalMagazines();
	}

	private void pruneLocalMagazines() {
		List<String> removes = new ArrayList<String>();
		
        for (MagazineInfo mag : localMagazines.values()) {
        	if (!metaMagazines.containsKey(mag.getMagazineCode())) {
        		removes.add(mag.getMagazineCode());
        	}
        }
        
        for (String s : removes) {
        	localMagazines.remove(s);
        }
	}
	
	private boolean isCoverDownloaded(MagazineIssueInfo mIssue) {
		if (mIssue == null) {
			return false;
		}
		
		// The path ends in the enum's name. For example, head code H1 and issue code I1 give
		// <primary dir>/obmagazine/H1/I1/Cover.JPEG.
		String coverFile = StorageManager.getPrimaryDir() + "/obmagazine/" + mIssue.getHeadCode()
                + "/" + mIssue.getMagazineIssueCode() + "/Cover." + Bitmap.CompressFormat.JPEG;
		
		File fCover = new File(coverFile);
		if (fCover.exists()) {
			return true;
		} else {
			return false;
		}
	}

	public List<String> collectChangedMagazines() {
		List<String> changedCodes = new ArrayList<String>();
		
		for (MetaMagazineInfo meta : metaMagazines.values()) {
			String magCode = meta.getCode();
			MagazineInfo local = localMagazines.get(magCode);
			
			if (local == null) {
				changedCodes.add(magCode);
				newCodes.add(magCode);
				continue;
			}
			
			MagazineIssueInfo lastedIssue = local.getLastedMagazineIssueInfo();
			boolean downloaded = isCoverDownloaded(lastedIssue);

			// A null cover path or a missing cover file forces an update and skips the hash
			// comparison below.
			if (local.getCoverPath() == null || !downloaded) {
				changedCodes.add(magCode);
				updatedCodes.add(magCode);
				continue;
			}
				
			if (!local.getHesh().equals(meta.getHash())) {
				if (downloaded) {
					// Passes 0 as the version argument, whereas the issue planner passes its own
					// version.
					AppUtils.deleteCover(local.getLastedMagazineIssueInfo(), 0);
				}
				
				changedCodes.add(magCode);
				updatedCodes.add(magCode);
			}
		}
		
		return changedCodes;
	}
	
	public List<String> getNewCodes() {
		return newCodes;
	}
	
	public List<String> getUpdatedCodes() {
		return updatedCodes;
	}
}

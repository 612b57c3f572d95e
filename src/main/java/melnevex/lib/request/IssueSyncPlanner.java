/*
 * Compares locally stored magazine issues with the server's metadata to decide which issues are
 * gone, new or changed. The constructor prunes the local map at once and moves issues the metadata
 * lacks into pending. collectChangedCodes then sorts every metadata entry into new or updated
 * codes and deletes stale covers on disk. The local map passed in is modified in place.
 */
package melnevex.lib.request;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import melnevex.lib.AppUtils;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.MetaMagazineIssueInfo;

public class IssueSyncPlanner {

	private Map<String, MagazineIssueInfo> localIssues;
	private Map<String, MetaMagazineIssueInfo> metaIssues;
	private int version;
	/**
	 * Both lists grow on each collectChangedCodes call and are never cleared, so a second call
	 * adds the same codes again.
	 */
	private List<String> updatedCodes = new ArrayList<String>();
	private List<String> newCodes = new ArrayList<String>();
	private List<MagazineIssueInfo> issues = new ArrayList<MagazineIssueInfo>();
	private List<MagazineIssueInfo> pending = new ArrayList<MagazineIssueInfo>();
	
	public IssueSyncPlanner(Map<String, MagazineIssueInfo> localIssueList, Map<String, MetaMagazineIssueInfo> metaIssueList, int version) {
		this.localIssues = localIssueList;
		this.metaIssues = metaIssueList;
		this.version = version;
		
		pruneLocalIssues();
	}
	
	/**
	 * @return the local issues that the server no longer lists, removed by pruneLocalIssues and
	 * pending deletion from the device.
	 */
	public List<MagazineIssueInfo> getPending() {
		return pending;
	}

	public void setIssues(List<MagazineIssueInfo> issues) {
		this.issues = issues;
	}
	
	public List<MagazineIssueInfo> getIssues() {
		return issues;
	}
	
	/**
	 * Returns metadata codes with no matching issue code. It scans all issues for each meta, so
	 * the cost grows as metas times issues.
	 */
	private List<String> findMissingBookCodes(List<MagazineIssueInfo> issues, List<MetaMagazineIssueInfo> metas) {
		List<String> missings = new ArrayList<String>();
		int mCount = issues.size();
		int metaCount = metas.size();
		
		for (int metaIndex=0; metaIndex < metaCount; metaIndex++) {
			MetaMagazineIssueInfo meta = metas.get(metaIndex);
			String code = meta.getBookCode();

			boolean match = false;
			for (int index=0; index < mCount; index++) {
    			MagazineIssueInfo mag = issues.get(index);
    			if (code.equals(mag.getMagazineIssueCode())) {
    				match = true;
    				break;
    			}			
			}
			
			if (!match) {
				missings.add(code);
			}
		}
	
		return missings;
	}

	public void pruneLocalIssues() {
		List<String> removes = new ArrayList<String>();
		
        // Codes to remove are gathered first and applied after the loop, because removing from the
        // map while iterating its values would throw ConcurrentModificationException.
        for (MagazineIssueInfo mag : localIssues.values()) {
        	if (!metaIssues.containsKey(mag.getMagazineIssueCode())) {
        		removes.add(mag.getMagazineIssueCode());
        	}
        }
        
        for (String s : removes) {
        	pending.add(localIssues.remove(s));
        }
	}
	
	public List<String> collectChangedCodes() {
		List<String> changedCodes = new ArrayList<String>();
		// Each metadata book code is looked up in localIssues, so the local map must be keyed by
		// the same codes.
		for (MetaMagazineIssueInfo meta : metaIssues.values()) {
			String bookCode = meta.getBookCode();
			MagazineIssueInfo local = localIssues.get(bookCode);
			
			if (local == null) {
				changedCodes.add(bookCode);
				newCodes.add(bookCode);
				continue;
			}
			
			boolean downloaded = isDownloaded(local);
			
			boolean isNullHash = (local.getHashCode() == null);
			// An issue with no cover file counts as updated without any hash check. A downloaded
			// one counts only if its stored hash is null or differs from the metadata hash, and
			// its cover is deleted first.
			if (!downloaded) {
				changedCodes.add(bookCode);
				updatedCodes.add(bookCode);
			} else if (isNullHash || !local.getHashCode().equals(meta.getHashCode())) {
				if (downloaded) {
					AppUtils.deleteCover(local, version);
				}
				
				changedCodes.add(bookCode);
				updatedCodes.add(bookCode);
			}
		}
		
		return changedCodes;
	}
	
	private boolean isDownloaded(MagazineIssueInfo issue) {
		if (issue == null) {
			return false;
		}
		
		// Uses the planner's version, the same value passed to deleteCover above.
		File coverFile = AppUtils.getCoverFile(issue, version);
		if (coverFile.exists()) {
			return true;
		} else {
			return false;
		}
	}
	
	public List<String> getNewCodes() {
		return newCodes;
	}
	
	public List<String> getUpdatedCodes() {
		return updatedCodes;
	}
}

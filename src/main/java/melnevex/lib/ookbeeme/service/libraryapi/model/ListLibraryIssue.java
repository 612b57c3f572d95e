/*
 * Holds library issues read from the "items" JSON array and indexes them as a group key mapped to
 * a map of issue code to issue. The list must be filled first. makeGroupMagazine or makeGroup then
 * add into one shared index that is never cleared, and getGroupMap copies that index out.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import android.util.Log;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ListContainer;

public class ListLibraryIssue implements Serializable, ListContainer<LibraryIssueInfo> {

	private static final long serialVersionUID = -7280492967165301073L;
	@JsonProperty("items")
	private List<LibraryIssueInfo> defaultList = new ArrayList<LibraryIssueInfo>();

	private Map<String, Map<String, LibraryIssueInfo>> _map = new ConcurrentHashMap<String, Map<String, LibraryIssueInfo>>();
	private List<LibraryIssueInfo> mFillterList = new ArrayList<LibraryIssueInfo>();

	@Override
	public void setList(List<LibraryIssueInfo> list) {
		this.defaultList = list;
	}

	@Override
	public List<LibraryIssueInfo> getList() {
		return defaultList;
	}

	/**
	 * Groups by upper-cased magazine code, so codes "ab1" and "AB1" share one group. Items without
	 * a magazine code or an issue code are skipped, and a repeated issue code replaces the earlier
	 * entry in its group.
	 */
	public void makeGroupMagazine() {
		Log.d("checkLib", "start make group");
		for (LibraryIssueInfo info : defaultList) {

			if (info == null) {
				Log.d("checkLib", "info == null");
				continue;
			}
			if (info.getMagazineCode() == null || info.getMagazineCode().isEmpty()) {
				Log.d("checkLib", "MagazineCode null");
				continue;
			}

			if (info.getCode() == null ||         info.getCode().isEmpty()) {
				Log.d("checkLib", "MagazineCode null");
				continue;
			}
			String magazineCode = info.getMagazineCode().toUpperCase();
			Map<String, LibraryIssueInfo> issueObject = _map.get(magazineCode);
			// A new group is stored only for magazines and newspapers. For other types the item
			// goes into a map that is then dropped, unless a group for that magazine code already
			// exists, in which case it joins that group.
			if (issueObject == null) {
				issueObject = new HashMap<String, LibraryIssueInfo>();
				// only magazines and newspapers are grouped
				if (info.getContentType().equals(ContentType.MAGAZINE)
						|| info.getContentType().equals(ContentType.NEWSPAPER)) {

					_map.put(magazineCode, issueObject);
				}

			}
			issueObject.put(info.getCode(), info);
		}
		Log.d("checkLib", "finish make group magazine");
	}

	/**
	 * Keys each group by the issue's own code, so a group created here holds only that issue.
	 * Calling this after makeGroupMagazine adds into the same index.
	 */
	public void makeGroup() {
		for (LibraryIssueInfo info : defaultList) {
			String bookCode = info.getCode();

			if (bookCode == null || bookCode.isEmpty()) {
				Log.d("checkLib", "BookCode null");
				continue;

			}
			Map<String, LibraryIssueInfo> issueObject = _map.get(bookCode);
			if (issueObject == null) {
				issueObject = new HashMap<String, LibraryIssueInfo>();
				_map.put(bookCode, issueObject);
			}

			issueObject.put(info.getCode(), info);

		}
	}

	/**
	 * Copies only the outer map; the inner group maps are shared with this object.
	 */
	public Map<String, Map<String, LibraryIssueInfo>> getGroupMap() {
		Map<String, Map<String, LibraryIssueInfo>> groupObject = new HashMap<String, Map<String, LibraryIssueInfo>>();

		groupObject.putAll(_map);
		return groupObject;
	}

	/**
	 * The copy gets its own list and outer map but shares the issue objects and the inner group
	 * maps.
	 */
	public ListLibraryIssue cloneObject() {
		ListLibraryIssue clone = new ListLibraryIssue();
		clone.getList().addAll(defaultList);
		clone._map.putAll(_map);
		return clone;
	}

}

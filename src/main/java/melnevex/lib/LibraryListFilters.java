/*
 * Static helpers that reshape lists of issues and library items: sorting with
 * MagazineIssueComparator, keeping one issue per head code, and filtering or collapsing
 * UserLibraryInfo entries by magazine or book series code. sortIssuesByDate sorts the caller's
 * list in place, while latestIssuePerHead and the filters build new lists. In their fallback cases
 * the two code filters return the caller's own list object instead.
 */
package melnevex.lib;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.sort.MagazineIssueComparator;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;

public class LibraryListFilters {

	/**
	 * Returns the argument itself after an in-place sort with comparator mode 1.
	 */
	@Deprecated public static List<MagazineIssueInfo> sortIssuesByDate(List<MagazineIssueInfo> issues) {

		MagazineIssueComparator mic = new MagazineIssueComparator();
		mic.setSortMode(1);
		Collections.sort(issues, mic);
		return issues;
	}

	/**
	 * Each head code keeps the slot where it first appeared, and a later, newer issue overwrites
	 * it; the result is then sorted with mode 0. Example: A(h1, January), C(h2, no date), B(h1,
	 * March) gives [B, C] before sorting. The input list is left unchanged.
	 */
	@Deprecated public static List<MagazineIssueInfo> latestIssuePerHead(List<MagazineIssueInfo> issues) {

		List<MagazineIssueInfo> origIssues = issues;
		issues = new ArrayList<MagazineIssueInfo>();
		int origCount = origIssues.size();
		for (int i = 0; i < origCount; i++) {
			MagazineIssueInfo thisIssue = origIssues.get(i);
			boolean found = false;
			for (int j = 0, f = issues.size(); j < f; j++) {
				MagazineIssueInfo prevIssue = issues.get(j);
				if (prevIssue.getHeadCode().equals(thisIssue.getHeadCode())) {
					found = true;
					// A replacement needs a non-null date on the new issue, and ties keep the
					// earlier one; a kept issue with a null date gives way to a dated one.
					if (thisIssue.getIssueDate() != null && (prevIssue.getIssueDate() == null || thisIssue.getIssueDate().after(prevIssue.getIssueDate()))) {
						issues.set(j, thisIssue);
					}
					break;
				}
			}
			if (!found) {
				issues.add(thisIssue);
			}
		}

		MagazineIssueComparator mic = new MagazineIssueComparator();
		mic.setSortMode(0);
		Collections.sort(issues, mic);

		return issues;
	}

	/**
	 * equals is called on the argument, so a null headCode throws NullPointerException, and issues
	 * with a null head code never match.
	 */
	public static List<MagazineIssueInfo> filterIssuesByHeadCode(List<MagazineIssueInfo> issues, String headCode) {

		List<MagazineIssueInfo> filteredIssues = new ArrayList<MagazineIssueInfo>();
		int jMax = issues.size();
		for (int j = 0; j < jMax; j++) {
			MagazineIssueInfo issue = issues.get(j);
			if (headCode.equals(issue.getHeadCode())) {
				filteredIssues.add(issue);
			}
		}
		return filteredIssues;
	}

	/**
	 * Keeps the first of each group in input order. Items that cannot group always pass; a
	 * groupable item is dropped when an earlier kept groupable item shares its book series code,
	 * if both are books, or its magazine code otherwise. Example: two magazine items with code X
	 * and one ungroupable item keep the first X item and the ungroupable one.
	 */
	public static List<UserLibraryInfo> distinctLibraryItems(List<UserLibraryInfo> allLibraryItems) {

		List<UserLibraryInfo> newItems = new ArrayList<UserLibraryInfo>();
		for (UserLibraryInfo item : allLibraryItems) {
			if (!item.canHaveGroup()) {
				newItems.add(item);
			} else {
				boolean hasDup = false;
				for (UserLibraryInfo compareItem : newItems) {
					boolean canBeGroupedAsBooks = compareItem.isBookType() && item.isBookType();
					boolean canBeGroupedAsMagazines = compareItem.canHaveGroup() && item.canHaveGroup();
					if (!canBeGroupedAsBooks && canBeGroupedAsMagazines && compareItem.getMagazineCode().equals(item.getMagazineCode())) {
						item.getPurchaseDate();
						hasDup = true;
						break;
					} else if (canBeGroupedAsBooks && canBeGroupedAsMagazines && compareItem.getBookSeriesCode().equals(item.getBookSeriesCode())) {
						hasDup = true;
						break;
					}
				}

				if (!hasDup) {
					newItems.add(item);
				}
			}
		}
		return newItems;
	}
	
	/**
	 * A null code returns the input list itself; a new list comes back only when every item
	 * visited has a magazine code.
	 */
	public static List<UserLibraryInfo> filterByMagazineCode(List<UserLibraryInfo> allLibraryItems, String magazineCode) {
		
		if (magazineCode == null) {
			return allLibraryItems;
		}
		
		List<UserLibraryInfo> filteredItems = new ArrayList<UserLibraryInfo>();
		for(UserLibraryInfo item : allLibraryItems) {
			// One item without a magazine code returns the whole input unfiltered, even after
			// matches were collected.
			if (item.getMagazineCode() == null) {
				/*
				 * This magazine code cannot be applied to this type of item.
				 */
				return allLibraryItems;
				
			} else if (magazineCode.equals(item.getMagazineCode())) {
				/*
				 * This item is related to the magazine code.
				 */
				filteredItems.add(item);
			}
		}
		return filteredItems;
	}
	
	/**
	 * Unlike filterByMagazineCode, an item without a series code is skipped rather than cancelling
	 * the filter; a null bookSeriesCode returns the input list itself.
	 */
	public static List<UserLibraryInfo> filterByBookSeriesCode(List<UserLibraryInfo> allLibraryItems, String bookSeriesCode) {
		
		if (bookSeriesCode == null) {
			return allLibraryItems;
		}
		
		List<UserLibraryInfo> filteredItems = new ArrayList<UserLibraryInfo>();
		for (UserLibraryInfo item : allLibraryItems) {
			if (item.getBookSeriesCode() == null) {
				/*
				 * This item has no book series code.
				 */
				continue;
			} else if (bookSeriesCode.equals(item.getBookSeriesCode())) {
				/*
				 * This item belongs to the book series.
				 */
				filteredItems.add(item);
			}
		}
		
		return filteredItems;
	}
}

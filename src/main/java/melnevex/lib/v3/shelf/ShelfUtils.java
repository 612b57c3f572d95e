/*
 * Static entry points that act on one MagazineIssueInfo, a list of them, or a ShelfConfigInfo and
 * return nothing, so callers need no instance.
 */
package melnevex.lib.v3.shelf;

import java.util.List;

import melnevex.lib.v3.data.MagazineIssueInfo;

public class ShelfUtils {
	public static void deleteMagazineIssueInfo(MagazineIssueInfo info){}
	public static void deleteMagazineIssueInfo(List<MagazineIssueInfo> infos){}
	public static void openReaderPdf(MagazineIssueInfo issue){}
	public static void openReaderEpub(MagazineIssueInfo issue){}
	public static void downloadMagazine(MagazineIssueInfo issue){}
	public static void changeShelfConfig(ShelfConfigInfo config){}
}

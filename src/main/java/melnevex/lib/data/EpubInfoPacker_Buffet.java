/*
 * Issue packer that places the issue's folder in the library's EPUB directory for the issue code.
 * The inherited base and source subfolders follow from it.
 */
package melnevex.lib.data;

import java.io.File;

import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ui.c.items.IssueItem;

public class EpubInfoPacker_Buffet extends EpubInfoPacker {

	public EpubInfoPacker_Buffet(IssueItem issueInfo) {
		super(issueInfo);
	}
	
	@Override
	public File getDir() {
		if (_dir == null) {
			_dir = LibraryFiles.getEpubDirectory(_issueInfo.getIssueCode());
		}
		return _dir;
	}
	
	
}

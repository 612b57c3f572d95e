/*
 * Bundles an issue item with its parsed EpubInfo, a seeing flag, and the issue's folders on disk.
 * getDir resolves the issue directory, and getBaseDir and getSourceDir build "base" and "source"
 * subfolders on top of it. All three are resolved on first request and cached in the protected
 * fields. A subclass can move every folder by overriding getDir alone.
 */
package melnevex.lib.data;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.ui.c.items.IssueItem;

public class EpubInfoPacker {

	protected IssueItem _issueInfo;

	protected File _dir;

	protected File _baseDir;

	protected File _sourceDir;

	private EpubInfo _eInfo;

	private boolean _isSeeing;

	public EpubInfoPacker(IssueItem issueInfo) {
		_issueInfo = issueInfo;
	}

	public boolean isSeeing() {
		return _isSeeing;
	}

	public void setSeeing(boolean isSee) {
		_isSeeing = isSee;
	}

	public void setEpubInfo(EpubInfo info) {
		_eInfo = info;
	}

	public EpubInfo getEpubInfo() {
		return _eInfo;
	}

	public IssueItem getMagazineIssueInfo() {
		return _issueInfo;
	}

	public File getDir() {
		if (_dir == null) {
			_dir = AppUtils.getIssueDirectoryOf(_issueInfo);
		}
		return _dir;
	}

	public File getBaseDir() {
		if (_baseDir == null) {
			_baseDir = new File(getDir(), "base");

			// Created only on the first request; later calls return the cached File without
			// checking the disk again.
			if (!_baseDir.exists())
				_baseDir.mkdir();
		}

		return _baseDir;
	}

	public File getSourceDir() {
		if (_sourceDir == null) {
			_sourceDir = new File(getDir(), "source");

			if (!_sourceDir.exists())
				_sourceDir.mkdir();
		}

		return _sourceDir;
	}

}

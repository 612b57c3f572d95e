/*
 * Mutable record of one downloadable file: its id, primary and second URLs, width and height,
 * size, issue code, request id, local path, and a pp/ps pair. Only the id is fixed at
 * construction; everything else is filled in by setters.
 */
package melnevex.lib.v3.service.data;

public class FileInfo {

	private String _fileId;
	private String _primaryUrl;
	private String _secondUrl;
	private int _width;
	private int _height;
	private int _fileSize;
	private String _pp, _ps;

	private String _magazineIssueCode;
	private boolean _isAndroidOnly;
	private String _requestId;
	private String _filePath;

	/**
	 * Every "_android" in the id is removed and marks the file Android-only, so "cover_android"
	 * becomes "cover" with isAndroidOnly true; a null id throws NullPointerException at contains.
	 */
	public FileInfo(String fileId) {
		_fileId = fileId;
		if (this._fileId.contains("_android")) {
			_fileId = _fileId.replace("_android", "");
			_isAndroidOnly = true;
		}
	}

	public String getFileId() {
		return _fileId;
	}

	public void setFileSize(int size) {
		_fileSize = size;
	}

	public int getFileSize() {
		return _fileSize;
	}

	public void setPrimaryUrl(String url) {
		_primaryUrl = url;
	}

	public String getPrimaryUrl() {
		return _primaryUrl;
	}

	public void setMagazineIssueCode(String code) {
		_magazineIssueCode = code;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public void setSecondUrl(String url) {
		_secondUrl = url;
	}

	public String getSecondUrl() {
		return _secondUrl;
	}

	public void setWidth(int width) {
		_width = width;
	}

	public int getWidth() {
		return _width;
	}

	public void setHeight(int height) {
		_height = height;
	}

	public int getHeight() {
		return _height;
	}

	public void setRequestId(String id) {
		_requestId = id;
	}

	public String getRequestId() {
		return _requestId;
	}

	public void setFilePath(String path) {
		_filePath = path;
	}

	public String getFilePath() {
		return _filePath;
	}

	public boolean isAndroidOnly() {
		return this._isAndroidOnly;
	}

	public String getPP() {
		return _pp;
	}

	public String getPS() {
		return _ps;
	}

	/**
	 * Sets both values in one call; there are no separate setters for them.
	 */
	public void setPPPS(String pp, String ps) {
		_pp = pp;
		_ps = ps;
	}
}

/*
 * Record for one file whose id is given once at construction; the getters return whatever the
 * setters stored, with no validation or conversion.
 */
package melnevex.lib.v3.data;

/**
 * Download details for one file. Every field except the file id is filled through setters, and unset text fields are
 * null.
 */
public class FileInfo {
	private String _filePath;

	private String _fileId;
	/**
	 * The size is an int, so values above 2147483647 bytes cannot be held.
	 */
	private int _fileSize;
	private String _primaryUrl;
	private String _magazineIssueCode;
	private String _secondUrl;
	/**
	 * Width and height read 0 until they are set.
	 */
	private int _width;
	private int _height;
	private String _requestId;
	private String _pp;
	private String _ps;
	private boolean _isAndroidOnly;

	/**
	 * The id never changes afterwards, since no setter exists for it.
	 */
	public FileInfo(String fileId) {
		_fileId = fileId;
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
		this._primaryUrl = url;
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

	public void setSecondUrl(String secondUrl) {
		_secondUrl = secondUrl;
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

	public void setRequestId(String requestId) {
		_requestId = requestId;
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
		return _isAndroidOnly;
	}

	public String getPP() {
		return _pp;
	}

	public String getPS() {
		return _ps;
	}

	/**
	 * pp and ps are only assigned together, so setting one always overwrites the other as well.
	 */
	public void setPPPS(String pp, String ps) {
		_pp = pp;
		_ps = ps;
	}

}

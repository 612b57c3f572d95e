/*
 * Describes one downloadable file: its content id and primary URL, plus size, issue code, request
 * id, a second URL, local path, dimensions and the pp/ps pair. It can be built empty, from an id
 * alone, or by copying from a DownloadInfo. Every field except contentId has a setter, so download
 * code can fill in the rest later.
 */
package melnevex.lib.data;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.account2.DownloadInfo;

public class FileInfo {

	/**
	 * Annotated so that Jackson binds this private field to the JSON key contentId; getFileId
	 * returns it.
	 */
	@JsonProperty("contentId")
	private String contentId;

	@JsonProperty("contentUrl")
	private String contentUrl;

	private String _requestId;

	private String _magazineIssueCode;

	private int _fileSize;

	private String _secondUrl;

	private String _filePath;

	private int _width;

	private int _height;

	private String _pp;

	private String _ps;

	public FileInfo() {

	}

	public FileInfo(String fileId) {
		this.contentId = fileId;
	}

	/**
	 * The id comes from defaultValue(), and the issue-code field is filled from getFileType(), so
	 * getMagazineIssueCode returns the file type for objects built this way. The request id starts
	 * as "0". The second URL, path, width and height stay unset.
	 */
	public FileInfo(DownloadInfo downLoadInfo) {
		contentId = downLoadInfo.defaultValue();
		contentUrl = downLoadInfo.getFileUrl();
		_fileSize = downLoadInfo.getFileSize();
		_magazineIssueCode = downLoadInfo.getFileType();
		_requestId = "0";
		_pp = downLoadInfo.getPagePreviewPath();
		_ps = downLoadInfo.getPagePreviewSize();
	}

	public String getFileId() {
		return contentId;
	}

	public void setFileSize(int fileSize) {
		_fileSize = fileSize;
	}

	public int getFileSize() {
		return _fileSize;
	}

	public void setPrimaryUrl(String uRL) {
		contentUrl = uRL;
	}

	public String getPrimaryUrl() {
		return contentUrl;
	}

	public void setMagazineIssueCode(String magazineIssueCode) {
		_magazineIssueCode = magazineIssueCode;
	}

	public String getMagazineIssueCode() {
		return _magazineIssueCode;
	}

	public void setSecondUrl(String uRL) {
		_secondUrl = uRL;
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

	public void setRequestId(String reqId) {
		_requestId = reqId;
	}

	public String getRequestId() {
		return _requestId;
	}

	public void setFilePath(String filePath) {
		_filePath = filePath;
	}

	public String getFilePath() {
		return _filePath;
	}

	public String getPP() {
		return _pp;
	}

	public String getPS() {
		return _ps;
	}

	/**
	 * Sets both preview values together; the DownloadInfo constructor fills the same pair from the
	 * preview path and size.
	 */
	public void setPPPS(String pp, String ps) {
		_pp = pp;
		_ps = ps;
	}

}

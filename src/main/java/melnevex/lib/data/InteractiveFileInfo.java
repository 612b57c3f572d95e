/*
 * Carries the URL, size and name of one interactive file in mutable fields with no checks; unset
 * fields read as null or 0.
 */
package melnevex.lib.data;

/**
 * Plain holder.
 */
public class InteractiveFileInfo {

	private String _fileURL;

	private int _fileSize;

	private String _fileName;

	public void setFileURL(String fileURL) {
		_fileURL = fileURL;
	}

	public String getFileURL() {
		return _fileURL;
	}

	public void setFileSize(int fileSize) {
		_fileSize = fileSize;
	}

	public int getFileSize() {
		return _fileSize;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public String getFileName() {
		return _fileName;
	}
}

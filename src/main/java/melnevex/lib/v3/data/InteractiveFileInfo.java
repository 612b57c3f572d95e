/*
 * Mutable holder for a file's URL, name and size; each field stays null or zero until its setter
 * runs, and no value is checked.
 */
package melnevex.lib.v3.data;

public class InteractiveFileInfo {
	private String _fileURL;
	private int _fileSize;
	private String _fileName;

	public void setFileURL(String url) {
		_fileURL = url;
	}

	public String getFileURL() {
		return _fileURL;
	}

	public void setFileSize(int size) {
		_fileSize = size;
	}

	public int getFileSize() {
		return _fileSize;
	}

	public void setFileName(String name) {
		_fileName = name;
	}

	public String getFileName() {
		return _fileName;
	}
}

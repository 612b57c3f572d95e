/*
 * Mutable record of one page: its file name, file path, thumbnail path, pixel width and height,
 * revision, source and presentation indexes, and two in-memory bitmaps for the full page and a
 * sample thumbnail. Values are set and read through plain accessors that do no checks. Callers
 * must keep the values consistent, for example keeping width and height in step with the bitmap
 * they describe.
 */
package melnevex.lib.v3.reader.pdf;

import android.graphics.Bitmap;

public class PageInfo {
	private int _presentationPageIndex;
	private String _fileName;
	private String _thumbnailFile;
	private String _pathFile;
	private int _width;
	private int _height;

	public int getRevision() {
		return _revision;
	}

	public void setRevision(int revision) {
		this._revision = revision;
	}

	private int _revision;
	/**
	 * Public and without accessors, so code reads and writes it directly.
	 */
	public int _res;

	public void setFilePath(String path) {
		_pathFile = path;
	}

	public String getFilePath() {
		return _pathFile;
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

	public void setThumbnailFile(String thumbnailFile) {
		_thumbnailFile = thumbnailFile;
	}

	public String getThumbnailFile() {
		return _thumbnailFile;
	}

	public void setFileName(String fileName) {
		_fileName = fileName;
	}

	public String getFileName() {
		return _fileName;
	}

	public int getSourcePageIndex() {
		return _sourcePageIndex;
	}

	public void setSourcePageIndex(int sourcePageIndex) {
		this._sourcePageIndex = sourcePageIndex;
	}

	private int _sourcePageIndex;

	public int getPresentationPageIndex() {
		return _presentationPageIndex;
	}

	public void setPresetationPageIndex(int presentationPageIndex) {
		this._presentationPageIndex = presentationPageIndex;
	}

	private Bitmap _bm;

	public Bitmap getBitmap() {
		return _bm;
	}

	public void setBitmap(Bitmap bm) {
		this._bm = bm;
	}

	/**
	 * Stays null until setSample is called, so readers must handle a missing sample.
	 */
	private Bitmap _sampleThumbnail = null;

	public Bitmap getSample() {
		return _sampleThumbnail;
	}

	public void setSample(Bitmap sample) {
		this._sampleThumbnail = sample;
	}
}

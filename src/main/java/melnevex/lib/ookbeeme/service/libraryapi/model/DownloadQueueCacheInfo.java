/*
 * ORMLite row caching a download queue entry: a timestamp, a progress value, a queue status, a
 * content type, a format and an issue code. Enum-like values are stored as ints and converted on
 * each get through DownloadQueueStatus, ContentType.parseType and ContentFormat.fromCode. getId
 * and getSharePreferencesKey build underscore-joined string keys from these fields.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;

@DatabaseTable(tableName = "DownloadQueueCacheInfo")
public class DownloadQueueCacheInfo {

	/**
	 * Default timestamp for rows whose queue timestamp was never set.
	 */
	public static final String dummyTimeStamp = "2010-03-01T00:00:00Z";

	@DatabaseField(allowGeneratedIdInsert = true, generatedId = true)
	private int downloadQueueCacheId;

	@DatabaseField
	private String downloadQueueTimeStamp = dummyTimeStamp;

	@DatabaseField
	private int downloadQueueProgress = 0;

	@DatabaseField
	private int downloadQueueStatusIntValue = DownloadQueueStatus.None.getValue();

	@DatabaseField
	private int contentTypeIntValue;

	@DatabaseField
	private int formatIntValue;

	@DatabaseField
	private String issueCode;

	public String getDownloadQueueTimeStamp() {
		return downloadQueueTimeStamp;
	}

	public int getDownloadQueueProgress() {
		return this.downloadQueueProgress;
	}

	/**
	 * Only the Pause and Queue codes are recognized; any other stored value reads as None.
	 */
	public DownloadQueueStatus getDownloadQueueStatus() {
		if (DownloadQueueStatus.Pause.getValue() == this.downloadQueueStatusIntValue) {
			return DownloadQueueStatus.Pause;
		} else if (DownloadQueueStatus.Queue.getValue() == this.downloadQueueStatusIntValue) {
			return DownloadQueueStatus.Queue;
		}
		return DownloadQueueStatus.None;
	}

	public ContentType getContentType() {
		return ContentType.parseType(contentTypeIntValue);
	}

	public ContentFormat getFormat() {
		return ContentFormat.fromCode(formatIntValue);
	}

	/**
	 * Joins the row id, the content type code and the format code; id 5, type 2 and format 1 give
	 * "5_2_1".
	 */
	public String getId() {
		return downloadQueueCacheId +
				"_" + contentTypeIntValue +
				"_" + formatIntValue;
	}

	public void setDownloadQueueTimeStamp(String downloadQueueTimeStamp) {
		this.downloadQueueTimeStamp = downloadQueueTimeStamp;
	}

	public void setDownloadQueueProgress(int downloadQueueProgress) {
		this.downloadQueueProgress = downloadQueueProgress;
	}

	public void setDownloadQueueStatus(DownloadQueueStatus downloadQueueStatus) {
		this.downloadQueueStatusIntValue = downloadQueueStatus.getValue();
	}

	public void setContentType(ContentType contentType) {
		this.contentTypeIntValue = contentType.getIntValue();
	}

	public void setFormat(ContentFormat format) {
		this.formatIntValue = format.getCode();
	}

	public String getIssueCode() {
		return this.issueCode;
	}

	public void setIssueCode(String issueCode) {
		this.issueCode = issueCode;
	}

	/**
	 * Unlike getId, this key does not use the generated row id, so it is the same for every row
	 * with the same issue, type and format. A null issue code yields "null_..." through string
	 * concatenation.
	 */
	public String getSharePreferencesKey() {
		return this.getIssueCode() +
				"_" + this.getContentType().getIntValue() +
				"_" + this.getFormat().getCode();
	}
}

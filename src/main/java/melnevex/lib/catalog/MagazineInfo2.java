/*
 * Serializable magazine record filled by Jackson from the keys named in its annotations, with the
 * newest issue nested as an IssueInfo. Besides response data it carries localRevision and
 * localPath, which no annotation maps and only callers set, and callers may also replace the hash
 * and cover URL.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class MagazineInfo2 implements Serializable {
	
	/**
	 * Changing this breaks reading instances serialized with the current value.
	 */
	private static final long serialVersionUID = 5391151414784100012L;
	
	public MagazineInfo2() {
		// just keep ObjectMapper happy
	}
	
	/**
	 * Sets only the code; every other value stays at its default until Jackson or a setter fills
	 * it.
	 */
	public MagazineInfo2(String magazineCode) {
		this.code = magazineCode;
	}
	
	@JsonProperty(value="Code")
	private String code;
	
	@JsonProperty(value="CoverUrl")
	private String coverUrl;
	
	@JsonProperty(value="Description")
	private String description;
	
	@JsonProperty(value="Hash")
	private String hash;
	
	@JsonProperty(value="HashExpire")
	private String hashExpire;
	
	@JsonProperty(value="IsFetchedFromCache")
	private boolean fetchedFromCache;
	
	@JsonProperty(value="ISBN")
	private String isbn;
	
	@JsonProperty(value="Language")
	private String language;
	
	/**
	 * Starts as an empty IssueInfo, so getLatestIssue is not null when the response lacks
	 * LatestIssue; that empty issue has null strings and zero counts.
	 */
	@JsonProperty(value="LatestIssue")
	private IssueInfo latestIssue = new IssueInfo();
	
	@JsonProperty(value="MagazineIssueCount")
	private int magazineIssueCount;
	
	@JsonProperty(value="Name")
	private String name;
	
	@JsonProperty(value="RealPrice")
	private double realPrice;
	
	@JsonProperty(value="RealPriceCurrency")
	private String realPriceCurrency;
	
	@JsonProperty(value="Revision")
	private int revision;
	
	@JsonProperty(value="Summary")
	private String summary;
	
	private int localRevision;
	
	private String localPath;
	
	public void setLocalRevision(int localRevision) {
		this.localRevision = localRevision;
	}
	
	public int getLocalRevision() {
		return localRevision;
	}
	
	public void setHash(String hash) {
		this.hash = hash;
	}
	
	public String getIsbn() {
		return isbn;
	}
	
	public String getHash() {
		return hash;
	}
	
	public void setLocalPath(String localPath) {
		this.localPath = localPath;
	}
	
	public String getLocalPath() {
		return localPath;
	}
	
	public void setCoverUrl(String coverUrl) {
		this.coverUrl = coverUrl;
	}
	
	public String getCoverUrl() {
		return coverUrl;
	}
	
	public String getDescription() {
		return description;
	}
	
	public String getSummary() {
		return summary;
	}
	
	public String getName() {
		return name;
	}
	
	public String getCode() {
		return code;
	}
	
	public double getRealPrice() {
		return realPrice;
	}
	
	public IssueInfo getLatestIssue() {
		return latestIssue;
	}
	
}

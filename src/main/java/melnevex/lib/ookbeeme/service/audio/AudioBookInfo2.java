/*
 * Holds a shorter audiobook record bound from JSON. Its fields are package-private and mapped by
 * @JsonProperty. Only size and chapter have setters; the rest are read through getters or set
 * directly by code in the same package. toString lists every field in one line for logging.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class AudioBookInfo2 {
	@JsonProperty("title")
	String title;
	@JsonProperty("authorName")
	String authorName;
	@JsonProperty("publisher")
	String publisher;
	@JsonProperty("description")
	String description;
	@JsonProperty("narrator")
	String narrator;
	@JsonProperty("size")
	int size;
	@JsonProperty("coverUrl")
	String coverUrl;
	@JsonProperty("format")
	String format;
	@JsonProperty("language")
	String language;
	@JsonProperty("saleDate")
	String saleDate;
	@JsonProperty("publishDate")
	String publishDate;
	@JsonProperty("chapter")
	int chapter;
	@JsonProperty("sampleFileUrl")
	String sampleFileUrl;
	/**
	 * Duration is an int here, while AudioBookDetail stores it as a long.
	 */
	@JsonProperty("duration")
	int duration;
	/**
	 * A missing key leaves this false, the Java default.
	 */
	@JsonProperty("isFree")
	boolean isFree;

	/**
	 * This public no-argument constructor lets Jackson create the object before filling the
	 * fields.
	 */
	public AudioBookInfo2() {

	}

	public String getTitle() {
		return title;
	}

	public String getAuthorName() {
		return authorName;
	}

	public String getPublisher() {
		return publisher;
	}

	public String getDescription() {
		return description;
	}

	public String getNarrator() {
		return narrator;
	}

	public String getCoverUrl() {
		return coverUrl;
	}

	public int getDuration() {
		return duration;
	}

	public String getFormat() {
		return format;
	}

	public String getLanguage() {
		return language;
	}

	public String getSaleDate() {
		return saleDate;
	}

	public String getPublishDate() {
		return publishDate;
	}

	public String getSampleFileUrl() {
		return sampleFileUrl;
	}

	public int getSize() {
		return size;
	}

	public void setSize(int size) {
		this.size = size;
	}

	public int getChapter() {
		return chapter;
	}

	public void setChapter(int chapter) {
		this.chapter = chapter;
	}

	public boolean isFree() {
		return isFree;
	}

	@Override
	public String toString() {
		// The text begins with "AudioBookInfo" and labels authorName as "author", so its keys do
		// not match the JSON keys exactly.
		return "AudioBookInfo [title=" + title + ", author=" + authorName + ", publisher=" + publisher + ", description="
				+ description + ", narrator=" + narrator + ", chapter=" + chapter + "size=" + size + ", coverUrl=" + coverUrl
				+ ", format=" + format + ", language=" + language + ", saleDate=" + saleDate + ", publishDate=" + publishDate
				+ ", sampleFileUrl=" + sampleFileUrl + ", duration=" + duration + ", isFree=" + isFree + "]";
	}

}

/*
 * Carries one removed library item as the JSON pair "BookCode" and "BookId"; the no-argument
 * constructor lets Jackson create it before filling the fields.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

public class RemovedItemInfo {
	@JsonProperty("BookCode")
	private String bookCode;
	@JsonProperty("BookId")
	private int bookId;

	public RemovedItemInfo() {

	}

	public RemovedItemInfo(String bookCode, int bookId) {
		this.bookCode = bookCode;
		this.bookId = bookId;
	}

	public String getBookCode() {
		return bookCode;
	}

	public void setBookCode(String bookCode) {
		this.bookCode = bookCode;
	}

	public int getBookId() {
		return bookId;
	}

	public void setBookId(int bookId) {
		this.bookId = bookId;
	}

}

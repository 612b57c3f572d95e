/*
 * Jackson-bound holder of a source page index and its presentation page index; missing fields stay
 * 0.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PageIndex {

	@JsonProperty("sourcePageIndex")
	private int sourcePageIndex;

	@JsonProperty("presentationPageIndex")
	private int presentationPageIndex;
	
	public int getSourcePageIndex() {
		return sourcePageIndex;
	}
	
	public int getPresentationPageIndex() {
		return presentationPageIndex;
	}
	
}

/*
 * Holds a single count read from JSON key "a"; it is 0 when the key is absent.
 */
package melnevex.lib.ookbeeme.service.audio;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CountInfo {
	@JsonProperty("a")
	private int count = 0;

	public int getCount() {
		return count;
	}
	
	
}

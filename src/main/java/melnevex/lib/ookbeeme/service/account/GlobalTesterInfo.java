/*
 * Holds the isGlobalTester flag read from JSON.
 */
package melnevex.lib.ookbeeme.service.account;

import com.fasterxml.jackson.annotation.JsonProperty;

public class GlobalTesterInfo {
	@JsonProperty("isGlobalTester")
	private boolean globalTester;

	public boolean getGlobalTester() {
		return this.globalTester;
	}
}

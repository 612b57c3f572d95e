/*
 * Jackson-mapped holder for the GetItemURLResult JSON property, read through getUrl; the empty
 * constructor lets Jackson create it.
 */
package melnevex.lib.v3.service.core;

import com.fasterxml.jackson.annotation.JsonProperty;

public class ObItemUrlCore{

	@JsonProperty("GetItemURLResult")
	private String _url;

	public ObItemUrlCore() {

	}

	public String getUrl() {
		return _url;
	}
}

/*
 * Holds the MetaInfo list Jackson reads from the GetMetaBookInfosResult key, null if absent.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MetaBookInfosResult {
	
	@JsonProperty(value="GetMetaBookInfosResult")
	private List<MetaInfo> metaBookInfos;
	
	public List<MetaInfo> getMetaBookInfos() {
		return metaBookInfos;
	}
	
}

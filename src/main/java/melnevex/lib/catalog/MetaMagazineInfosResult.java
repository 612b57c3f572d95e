/*
 * Holds the MetaInfo list Jackson reads from the GetMetaMagazineInfosResult key, null if absent.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

public class MetaMagazineInfosResult {
	
	@JsonProperty(value="GetMetaMagazineInfosResult")
	private List<MetaInfo> metaMagazineInfos;
	
	public List<MetaInfo> getMetaMagazineInfos() {
		return metaMagazineInfos;
	}
}

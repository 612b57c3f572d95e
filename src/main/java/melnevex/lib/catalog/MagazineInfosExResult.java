/*
 * Wraps the MagazineInfo2 list Jackson reads from the GetMagazineInfosExResult key.
 */
package melnevex.lib.catalog;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class MagazineInfosExResult {
	
	/**
	 * Starts empty, so the getter is not null when the key is absent; the setter replaces the list
	 * wholesale.
	 */
	@JsonProperty(value="GetMagazineInfosExResult")
	private List<MagazineInfo2> magazineInfos = new ArrayList<MagazineInfo2>();

	public List<MagazineInfo2> getMagazineInfos() {
		return magazineInfos;
	}

	public void setMagazineInfos(List<MagazineInfo2> magazineInfos) {
		this.magazineInfos = magazineInfos;
	}

}

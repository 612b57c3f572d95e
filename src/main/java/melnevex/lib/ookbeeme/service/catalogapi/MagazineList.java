/*
 * Serializable holder for a list of CatalogItem subtypes bound from JSON "magazines". The list
 * starts null, and Java serialization succeeds only if the list and its elements are themselves
 * serializable.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class MagazineList implements Serializable {

	private static final long serialVersionUID = -230119143318852023L;

	@JsonProperty("magazines")
	private List<? extends CatalogItem> magazines;

	public void setMagazines(List<? extends CatalogItem> magazines) {
		this.magazines = magazines;
	}

	public List<? extends CatalogItem> getMagazines() {
		return magazines;
	}
}

/*
 * Mutable holder for a title and a description. Both start as empty strings, so the getters return
 * non-null until a setter stores null.
 */
package melnevex.libv3.ui.skilllane.model;

public class SkillLaneItem {

	private String title = "";
	private String description = "";
	
	public String getTitle() {
		return title;
	}
	public void setTitle(String title) {
		this.title = title;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}	
}

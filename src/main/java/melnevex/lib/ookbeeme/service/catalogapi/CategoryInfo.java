/*
 * Category record bound from JSON id, subcategoryCount, iconUrl, imageUrl and name. The string
 * fields start as empty strings, so a missing key reads as "" rather than null.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import com.fasterxml.jackson.annotation.JsonProperty;

public class CategoryInfo {
    @JsonProperty("id")
    private int id;
    private int position;
    /**
     * subcategoryCount has a getter but no setter, so Jackson fills it through this annotated
     * field.
     */
    @JsonProperty("subcategoryCount")
    private int subcategoryCount;
    @JsonProperty("iconUrl")
    private String iconUrl = "";
    @JsonProperty("imageUrl")
    private String imageUrl = "";
    @JsonProperty("name")
    private String name = "";

    public int getPosition(){
		return position;
	}

	public void setPosition(int position) {
		this.position = position;
	}

    public void setIconUrl(String iconUrl) {
        this.iconUrl = iconUrl;
    }

    public void setId(int id) {
        this.id = id;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getSubcategoryCount() {
        return subcategoryCount;
    }

    public String getIconUrl() {
        return iconUrl;
    }

    public int getId() {
        return id;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getName() {
        return name;
    }
}

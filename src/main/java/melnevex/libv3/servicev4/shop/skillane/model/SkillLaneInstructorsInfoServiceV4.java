/*
 * Jackson-mapped, read-only instructor profile for a skill course, with a helper that joins the
 * first and last names for display.
 */
package melnevex.libv3.servicev4.shop.skillane.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SkillLaneInstructorsInfoServiceV4 implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("image")
    private String image;

    @JsonProperty("highlight_desc")
    private String highlightDesc;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("biography")
    private String biography;

    public SkillLaneInstructorsInfoServiceV4() {
    }

    public String getId() {
        return id;
    }

    public String getLastName() {
        return lastName;
    }

    public String getImage() {
        return image;
    }

    public String getHighlightDesc() {
        return highlightDesc;
    }

    public String getFirstName() {
        return firstName;
    }

    public String getBiography() {
        return biography;
    }

    /**
     * Joins as firstName, a space, then lastName, so "Ann" and "Lee" give "Ann Lee"; both must be
     * non-null, since String.concat throws NullPointerException on a null argument and a null
     * receiver fails too.
     */
    public String getDisplayName() {
        return firstName.concat(" ").concat(lastName);
    }
}

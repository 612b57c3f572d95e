package melnevex.lib.v3.skilllane.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * One chapter of a course part as the course outline lists it. A chapter may carry the address of
 * its video; the parent fields are filled by the caller after parsing.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneChaptersInfoServiceV4 implements Serializable {

    @JsonProperty("id")
    private String id;

    @JsonProperty("name")
    private String name;

    @JsonProperty("link_url")
    private String linkUrl;

    private String parentID;
    private String parentName;
    private String parentCourseID;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getLinkUrl() {
        return linkUrl;
    }

    public String getParentID() {
        return parentID;
    }

    public void setParentID(String parentID) {
        this.parentID = parentID;
    }

    public String getParentName() {
        return parentName;
    }

    public void setParentName(String parentName) {
        this.parentName = parentName;
    }

    public String getParentCourseID() {
        return parentCourseID;
    }

    public void setParentCourseID(String parentCourseID) {
        this.parentCourseID = parentCourseID;
    }
}

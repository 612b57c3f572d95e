/*
 * Describes one course chapter from JSON (id, name, preview flag, and duration as text) plus links
 * to its part and course that the JSON does not carry.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

public class SkillLaneChaptersInfoServiceV4 implements Serializable {

	@JsonProperty("id")
	private String id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("preview")
	private boolean preview;
	@JsonProperty("duration")
	private String duration;

	private String parentID;
	private String parentName;
	private String parentCourseID;

	public String getId() {
		return id;
	}

	public String getDuration() {
		return duration;
	}

	public boolean isHavePreview() {
		return preview;
	}

	public String getName() {
		return name;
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

/*
 * Maps one course part from JSON: position, id, name, course id and its chapters, all exposed only
 * through getters.
 */
package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

public class SkillLanePartsInfoServiceV4 implements Serializable {

	public String getPosition() {
		return position;
	}

	public String getId() {
		return id;
	}

	public List<melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4> getChapters() {
		return chapters;
	}

	public String getName() {
		return name;
	}

	public String getCourseID() {
		return courseID;
	}

	/**
	 * Elements use the chapter class from melnevex.lib.v3.skilllane.model, not the same-named
	 * class in this package.
	 */
	@JsonProperty("chapters")
	private List<melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4> chapters;
	@JsonProperty("position")
	private String position;
	@JsonProperty("id")
	private String id;
	@JsonProperty("name")
	private String name;
	@JsonProperty("course_id")
	private String courseID;

}

package melnevex.lib.ookbeeme.service.libraryapi.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.List;

/**
 * A SkillLane course of the user's library: its id, name and parts (each with its chapters).
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneCourseInfo implements Serializable {
    @JsonProperty("id")
    private int id;
    @JsonProperty("name")
    private String name;
    @JsonProperty("parts")
    private List<SkillLanePartsInfoServiceV4> parts;

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public List<SkillLanePartsInfoServiceV4> getParts() {
        return parts;
    }
}

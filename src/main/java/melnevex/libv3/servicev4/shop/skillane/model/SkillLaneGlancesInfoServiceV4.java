package melnevex.libv3.servicev4.shop.skillane.model;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;

/**
 * One entry of a course's "glances" array (a buying option row of the course page); no field of it
 * is read yet.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class SkillLaneGlancesInfoServiceV4 implements Serializable {
}

package melnevex.lib.v3.skilllane.model;

public class SkillLaneChaptersInfoServiceV4 implements java.io.Serializable {
}

package melnevex.lib.v3.skilllane;

public class SkillLaneCourseOutline extends android.app.Activity {
}

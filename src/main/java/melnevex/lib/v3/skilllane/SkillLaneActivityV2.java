package melnevex.lib.v3.skilllane;

public class SkillLaneActivityV2 extends androidx.appcompat.app.AppCompatActivity {
}

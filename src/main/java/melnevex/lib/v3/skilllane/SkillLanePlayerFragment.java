package melnevex.lib.v3.skilllane;

public abstract class SkillLanePlayerFragment extends androidx.fragment.app.Fragment {
}

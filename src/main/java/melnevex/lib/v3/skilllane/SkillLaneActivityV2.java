package melnevex.lib.v3.skilllane;

import android.os.Bundle;
import android.view.View;
import android.widget.FrameLayout;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;

import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;

/**
 * Plays a course: the player with the course's chapters, starting at the chapter that was
 * chosen, from the stream address that came with it.
 */
public class SkillLaneActivityV2 extends AppCompatActivity {

    public static final String URL_VIDEO_DATA_KEY = "URL_VIDEO_DATA_KEY";
    public static final String COURSE_OUTLINE_DATA_KEY = "COURSE_OUTLINE_DATA_KEY";
    public static final String TITLE_VIDEO_DATA_KEY = "TITLE_VIDEO_DATA_KEY";
    public static final String ID_VIDEO_DATA_KEY = "ID_VIDEO_DATA_KEY";

    private SkillLaneRemotePlayer player;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        FrameLayout container = new FrameLayout(this);
        container.setId(View.generateViewId());
        setContentView(container);

        ArrayList<SkillLaneChaptersInfoServiceV4> chapters = null;
        if (getIntent().hasExtra(COURSE_OUTLINE_DATA_KEY)) {
            chapters = (ArrayList<SkillLaneChaptersInfoServiceV4>) getIntent().getSerializableExtra(COURSE_OUTLINE_DATA_KEY);
        }
        if (chapters == null) {
            chapters = new ArrayList<>();
        }
        player = SkillLaneRemotePlayer.newInstance(chapters);
        player.setRootName(getIntent().getStringExtra(TITLE_VIDEO_DATA_KEY));
        getSupportFragmentManager().beginTransaction().replace(container.getId(), player).commitNow();

        final String url = getIntent().getStringExtra(URL_VIDEO_DATA_KEY);
        String id = getIntent().getStringExtra(ID_VIDEO_DATA_KEY);
        int index = -1;
        for (int i = 0; i < chapters.size(); i++) {
            if (id != null && id.equals(chapters.get(i).getId())) {
                index = i;
                break;
            }
        }
        if (url != null) {
            player.preparePlayer(url, false);
        } else if (index >= 0) {
            player.preparePlayer(index);
        }
    }
}

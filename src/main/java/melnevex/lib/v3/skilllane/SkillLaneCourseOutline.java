package melnevex.lib.v3.skilllane;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.v3.skilllane.model.SkillLaneChaptersInfoServiceV4;

/**
 * The course outline over the player: the chapters under their parts, the playing one marked.
 * Choosing a chapter returns its index (COURSE_OUTLINE_INDEX_RESULT_KEY).
 */
public class SkillLaneCourseOutline extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList<SkillLaneChaptersInfoServiceV4> chapters =
                (ArrayList<SkillLaneChaptersInfoServiceV4>) getIntent().getSerializableExtra("COURSE_OUTLINE_DATA_KEY");
        int playing = getIntent().getIntExtra("COURSE_OUTLINE_PLAYING_POSITION_KEY", -1);
        List<String> rows = new ArrayList<>();
        if (chapters != null) {
            for (int i = 0; i < chapters.size(); i++) {
                SkillLaneChaptersInfoServiceV4 chapter = chapters.get(i);
                String part = chapter.getParentName() != null ? chapter.getParentName() + " - " : "";
                rows.add((i == playing ? "> " : "") + part + chapter.getName());
            }
        }
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("COURSE_OUTLINE_INDEX_RESULT_KEY", position));
                finish();
            }
        });
        setContentView(list);
    }
}

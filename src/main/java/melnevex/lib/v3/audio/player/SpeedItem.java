/*
 * A row view for one playback speed choice: it inflates the speed_item layout into itself and
 * keeps the tempo and its label, which default to 1.0 and "1x".
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import melnevex.lib.R;

public class SpeedItem extends LinearLayout {
    private ImageView mCoverSelect;
    private TextView mTxt_chapter;

    private Context mContext;

    private float mTempo = 0.0f;
    private String mTempoText = "";

    public SpeedItem(Context context) {
        this(context, 1.0f, "1x");
    }

    public SpeedItem(Context context, float tempo, String tempoText) {
        super(context);
        mContext = context;
        mTempo = tempo;
        mTempoText = tempoText;
        init();
    }

    private void init() {
        LayoutInflater factory = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // With attachToRoot set to true, the inflated views become children of this layout instead
        // of a separate returned view.
        factory.inflate(R.layout.speed_item, this, true);
    }
}

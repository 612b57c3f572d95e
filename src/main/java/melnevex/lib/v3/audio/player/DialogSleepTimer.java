/*
 * Offers a sleep-timer picker: a dialog lists fixed durations, marks the current choice with a
 * check, and on selection programs a shared CountDownSleepHandler. The selected label and the
 * handler are static, so every instance shares one countdown and one checked label until destroy
 * clears them. initView must be called before showSleepDialog, since only initView sets the
 * content view and wires up the list. pauseCount, resumeCount and cancelCurrentCount then control
 * the running countdown.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.HashMap;

import melnevex.lib.R;

public class DialogSleepTimer {
    /**
     * VALUES holds the labels and VALUES_LONG the durations in seconds; the two arrays are matched
     * by position, and -1 marks the end-of-chapter choice.
     */
    public static final String[] VALUES = new String[]{"OFF", "30 secs", "8 mins", "15 mins", "30 mins", "45 mins", "60 mins", "End of chapter"};
    public static long[] VALUES_LONG = new long[]{0L, 30L, 480L, 900L, 1800L, 2700L, 3600L, -1L};
    private static CountDownSleepHandler mCountSleepHandler;
    /**
     * This is compared as a string against VALUES to decide which row shows the check.
     */
    protected static String mSelecting = "OFF";
    private HashMap<String, String> hello = new HashMap<>();
    private Context mContext;
    private MusicService mMusicService;
    private Dialog mDialog;
    private ListView mListviewDialogList;
    private ArrayAdapter<String> mAdapter;
    private ImageView mImgviewCancel;

    public static void setSelecting(String sta) {
        mSelecting = sta;
    }

    public DialogSleepTimer(Context context, MusicService musicService, final PlaybackActivity PlaybackActivity) {
        this.mContext = context;
        this.mMusicService = musicService;
        this.mDialog = new Dialog(this.mContext);
        this.mDialog.requestWindowFeature(1);
        this.mAdapter = new ArrayAdapter<String>(this.mContext, R.layout.item_sleep_timer, VALUES) {
            public View getView(final int position, View convertView, ViewGroup parent) {
                if (convertView == null) {
                    convertView = LayoutInflater.from(this.getContext()).inflate(R.layout.item_sleep_timer, (ViewGroup) null);
                }

                TextView text = (TextView) convertView.findViewById(R.id.sleep_timer_text);
                text.setText(VALUES[position]);
                ImageView check = (ImageView) convertView.findViewById(R.id.sleep_timer_check_image);
                // -16777216 is opaque black (0xFF000000). Visibility 0 and 4 are VISIBLE and
                // INVISIBLE, so unchecked rows keep their width.
                check.setColorFilter(-16777216);
                if (this.getItem(position).equals(mSelecting)) {
                    convertView.findViewById(R.id.sleep_timer_check_image).setVisibility(0);
                } else {
                    convertView.findViewById(R.id.sleep_timer_check_image).setVisibility(4);
                }

                return convertView;
            }
        };
        // The handler comes from getInstance and is stored statically, replacing any reference an
        // earlier instance set.
        mCountSleepHandler = CountDownSleepHandler.getInstance(this.mContext, this.mMusicService, PlaybackActivity);
    }

    public void cancelCurrentCount() {
        mCountSleepHandler.cancelCount();
    }

    /**
     * Resets the label to OFF, then zeroes, stops and clears the handler before dropping it. After
     * this, cancelCurrentCount and resumeCount need a new instance to set the handler again.
     */
    public void destroy() {
        if (mCountSleepHandler == null) {
            return;
        }
        Log.d("Audio.Sleep", "SLEEP! Cancel");
        mSelecting = "OFF";
        mCountSleepHandler.setLongMilliLeft(0L);
        mCountSleepHandler.cancelCount();
        mCountSleepHandler.clear();
        mCountSleepHandler = null;
    }

    public void initView() {
        this.mDialog.setContentView(R.layout.dialog_sleep_timer);


        this.mImgviewCancel = this.mDialog.findViewById(R.id.sleep_timer_cancel_image);
        this.mListviewDialogList = this.mDialog.findViewById(R.id.sleep_timer_list);

        this.mImgviewCancel.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                mDialog.dismiss();
            }
        });
        this.mListviewDialogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                mSelecting = VALUES[position];
                // Seconds are converted to milliseconds: "8 mins" at position 2 gives 480 × 1000 =
                // 480000. The previous countdown is cancelled before the new length is set.
                long timeTo = VALUES_LONG[position] * 1000L;
                mCountSleepHandler.cancelCount();
                // A negative value means "sleep at the end of the chapter"
                if (timeTo < 0L) {
                    mCountSleepHandler.setLongMilliLeft(timeTo);
                    mCountSleepHandler.countToSleepEnd();
                } else {
                    mCountSleepHandler.setLongMilliLeft(timeTo);
                    resumeCount();
                }

                // getView reads mSelecting each time it runs, so the next showing checks the new
                // choice.
                mDialog.cancel();
            }
        });
        this.mListviewDialogList.setAdapter(this.mAdapter);

        this.mDialog.show();
    }

    public void showSleepDialog() {
        this.mDialog.show();
    }

    public void pauseCount() {
        // Unlike resumeCount and cancelCurrentCount, this method tolerates a handler that destroy
        // has already cleared.
        if (mCountSleepHandler != null) {
            mCountSleepHandler.cancelCount();
        }

    }

    public void resumeCount() {
        mCountSleepHandler.countToSleep();
    }
}

/*
 * Activity that, on creation, cancels the notification with id 0 and shows the "title" and
 * "subtitle" strings from its launching intent in the two text views of the notificationPlayer
 * layout.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import melnevex.lib.R;

public class NotificationPlayer extends Activity {
    private String mTitle;
    private String mSubTitle;
    private TextView mTitleTextView;
    private TextView mSubTitleTextView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        notificationManager.cancel(0);

        Intent intent = getIntent();
        // An absent extra yields null here, which is passed to setText unchanged.
        mTitle = intent.getStringExtra("title");
        mSubTitle = intent.getStringExtra("subtitle");

        setContentView(R.layout.notificationPlayer);
        mTitleTextView = (TextView) findViewById(R.id.notificationTitle);
        mSubTitleTextView = (TextView) findViewById(R.id.notificationSubtitle);

        mTitleTextView.setText(mTitle);
        mSubTitleTextView.setText(mSubTitle);
    }
}

/*
 * Builds the ongoing notification for audio playback from a custom RemoteViews layout holding a
 * title, a play/pause button and a close button. The constructor wires both buttons to
 * PendingIntents that start AudioService with its toggle and close actions. The setters only
 * change the RemoteViews, so their effect shows once the notification is posted again.
 */
package com.ixvavel.gapp.audio;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import com.ixvavel.gapp.R;

public class AudioNotification extends Notification {

    Context context;

    public AudioNotification(Context context) {
        RemoteViews remoteViews = new RemoteViews(context.getPackageName(), R.layout.audio_notification);
        // Assigned before setupClickActions runs, because the pending intents are built from this
        // context.
        this.context = context;

        this.icon = R.drawable.notification_icon;
        this.iconLevel = 1;
        this.contentView = remoteViews;
        this.tickerText = context.getString(R.string.audio_ticker);
        this.flags = FLAG_ONGOING_EVENT;

        setupClickActions();
    }

    public void setTitle(String title) {
        contentView.setTextViewText(R.id.audio_title, title);
    }

    private void setupClickActions() {
        Intent playIntent = new Intent(context, AudioService.class);
        playIntent.setAction(AudioService.ACTION_TOGGLE_PLAY);
        // Both buttons use request code 1 and flags 0, yet they get separate PendingIntents
        // because their intent actions differ.
        PendingIntent prevPlayIntent = PendingIntent.getService(context, 1, playIntent,
                0);
        contentView.setOnClickPendingIntent(R.id.play_pause_button, prevPlayIntent);

        playIntent = new Intent(context, AudioService.class);
        playIntent.setAction(AudioService.ACTION_CLOSE);
        prevPlayIntent = PendingIntent.getService(context, 1, playIntent,
                0);
        contentView.setOnClickPendingIntent(R.id.close_button, prevPlayIntent);
    }

    public void showPlayIcon() {
        contentView.setImageViewResource(R.id.play_pause_button, android.R.drawable.ic_media_play);
    }

    public void showPauseIcon() {
        contentView.setImageViewResource(R.id.play_pause_button, android.R.drawable.ic_media_pause);
    }
}

/*
 * Shows the help screen as a dialog whose view is built once and then cached. The first
 * onCreateView inflates the help layout, fills the email label, wires a close button, an email
 * button and two phone buttons, hides rows according to boolean resources, and wraps the result in
 * a full-size FrameLayout. Every later call returns that same FrameLayout. The email address and
 * phone numbers are read through the static FragmentTabs.activity, so that field must be non-null
 * when the view is built and when a button is clicked. onStart reports the "help" screen to
 * tracking and then clears the tracker session.
 */
package melnevex.libv3.ui.base.fragments;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Observable;

import melnevex.libv3.ui.base.FragmentTabs;

public class HelpDialog extends AnalyticsDialogFragment {

    private View rootView;
    private FrameLayout container;
    private TextView emailText;
    private RelativeLayout emailButton;
    private LinearLayout phoneButton;
    private LinearLayout secondPhoneButton;
    private LinearLayout extraLayout;
    private ImageView closeButton;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // The field this.container stays null only until the first build, so inflation, listener
        // wiring and the visibility checks run once per dialog instance; later calls skip all of
        // it and hand back the cached tree.
        if (this.container == null) {
            // The parameter named container shadows the field and is used only as the inflation
            // parent for layout params; attachToRoot is false because the root is added to the
            // wrapping FrameLayout further down.
            rootView = inflater.inflate(melnevex.libv3.R.layout.dialog_help, container, false);
            closeButton = (ImageView) rootView.findViewById(melnevex.libv3.R.id.close_button);
            emailButton = (RelativeLayout) rootView.findViewById(melnevex.libv3.R.id.email_button);
            phoneButton = (LinearLayout) rootView.findViewById(melnevex.libv3.R.id.phone_button);
            secondPhoneButton = (LinearLayout) rootView.findViewById(melnevex.libv3.R.id.second_phone_button);
            emailText = (TextView) rootView.findViewById(melnevex.libv3.R.id.email_text);
            // The label shows the same help_email string that the email button later puts into its
            // mailto: URI, so the displayed address and the addressee stay in step.
            emailText.setText(FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_email));

            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The close button is the only control here that ends the dialog from inside
                    // its own layout.
                    dismiss();
                }
            });

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("message/rfc822");
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Body of email");
                    emailIntent.setData(Uri.parse("mailto:" + FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_email)));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // createChooser lets the user pick a mail app. If no activity can handle
                        // the intent, the ActivityNotFoundException is caught and a short toast is
                        // shown instead.
                        startActivity(Intent.createChooser(emailIntent, "Send email via :"));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email applications installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When CALL_PHONE is not granted, the direct call throws SecurityException.
                    // The catch then reuses the same tel: URI with ACTION_DIAL, so the dialer
                    // opens with the number filled in but not called.
                    Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_phone)));
                    try {
                        startActivity(myIntent);
                    } catch (SecurityException ex) {
                        startActivity(new Intent(Intent.ACTION_DIAL, myIntent.getData()));
                    }
                }
            });

            secondPhoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The second number comes from help_second_phone and uses the same
                    // call-then-dial fallback as the first button.
                    Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_second_phone)));
                    try {
                        startActivity(myIntent);
                    } catch (SecurityException ex) {
                        startActivity(new Intent(Intent.ACTION_DIAL, myIntent.getData()));
                    }
                }
            });

            // The wrapper FrameLayout is what gets cached and returned, not rootView itself; it is
            // built with the activity context and matches its parent in both directions.
            this.container = new FrameLayout(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(layoutParams);
            // A clickable root takes touch events itself, so taps on empty parts of the help
            // layout do not pass through to views underneath.
            rootView.setClickable(true);
            extraLayout = (LinearLayout) rootView.findViewById(melnevex.libv3.R.id.extra_layout);
            // Each boolean resource turns a row off with GONE, which also removes its space from
            // the layout. The checks run only on the first build, so they follow the resource
            // values at that moment.
            if (!getResources().getBoolean(melnevex.libv3.R.bool.show_extra_layout)) {
                extraLayout.setVisibility(View.GONE);
            }

            if (!getResources().getBoolean(melnevex.libv3.R.bool.show_help_email)) {
                emailButton.setVisibility(View.GONE);
            }
            if (!getResources().getBoolean(melnevex.libv3.R.bool.show_help_phone)) {
                phoneButton.setVisibility(View.GONE);
            }
            if (!getResources().getBoolean(melnevex.libv3.R.bool.show_help_second_phone)) {
                secondPhoneButton.setVisibility(View.GONE);
            }
            this.container.setLayoutParams(layoutParams);

            // Add view to container
            this.container.addView(rootView);

            return this.container;
        } else {
            return this.container;
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // trackScreen runs on every start, so reopening the dialog reports the "help" screen
        // again; the session is cleared after it.
        trackScreen();
        getTracker().clearSession();

    }

    public void onUpdate(Observable observable, Object o) {

    }

    @Override
    protected String getScreenName() {
        // This name is what trackScreen reports for the dialog.
        return "help";
    }

    protected void clearTracking() {

    }

    /**
     * The pause, resume and stop tracking hooks have empty bodies in this dialog, so pausing or
     * stopping sends nothing extra.
     */
    @Override
    protected void onTrackingPause() {

    }

    @Override
    protected void onTrackingResume() {

    }

    protected void onTrackingStop() {

    }
}

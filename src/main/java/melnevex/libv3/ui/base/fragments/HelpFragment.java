/*
 * Shows the help screen as a tab fragment built once and then reused. On the first onCreateView it
 * inflates the help layout, sets the email label, and wires one email and two phone buttons. It
 * hides rows chosen by boolean resources and wraps everything in a full-size FrameLayout that is
 * kept and returned on every later call. Address and numbers are read through the static
 * FragmentTabs.activity, which must be non-null when the view is built or a button is clicked.
 * onStart sends the "help" screen name to analytics and clears the tracker session.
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
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;

import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.libv3.ui.base.FragmentTabs;

public class HelpFragment extends AnalyticsFragment {

    private View rootView;
    private FrameLayout container;
    private RelativeLayout emailButton;
    private LinearLayout phoneButton;
    private LinearLayout secondPhoneButton;
    private LinearLayout extraLayout;

    private TextView emailText;


    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        // A null field means the view has not been built yet. Once the FrameLayout exists, the
        // fragment returns it as is, keeping the listeners and the visibility choices made the
        // first time.
        if (this.container == null) {
            // The container argument, not the field, is the parent passed to inflate. It only
            // supplies layout params, because the view is attached to the wrapping FrameLayout
            // rather than to that parent.
            rootView = inflater.inflate(melnevex.libv3.R.layout.fragment_help, container, false);
            emailButton = (RelativeLayout) rootView.findViewById(melnevex.libv3.R.id.email_button);
            phoneButton = (LinearLayout) rootView.findViewById(melnevex.libv3.R.id.phone_button);
            secondPhoneButton = (LinearLayout) rootView.findViewById(melnevex.libv3.R.id.second_phone_button);
            emailText = (TextView) rootView.findViewById(melnevex.libv3.R.id.email_text);
            // The label text and the mailto: target below both read help_email, so what the user
            // sees is where the mail is sent.
            emailText.setText(FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_email));

            emailButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                    emailIntent.setType("message/rfc822");
                    // The subject and body are fixed literal strings rather than resources, so
                    // they are the same in every locale.
                    emailIntent.putExtra(Intent.EXTRA_SUBJECT, "Subject of email");
                    emailIntent.putExtra(Intent.EXTRA_TEXT, "Body of email");
                    emailIntent.setData(Uri.parse("mailto:" + FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_email)));
                    emailIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        // The chooser asks which mail app to use. With no app able to take the
                        // intent, the thrown ActivityNotFoundException becomes a short toast
                        // instead of a crash.
                        startActivity(Intent.createChooser(emailIntent, "Send email via :"));
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(getActivity(), "There are no email applications installed.", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            phoneButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // ACTION_CALL dials immediately and needs the CALL_PHONE permission. On a
                    // denial the dialer is opened instead.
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
                    // The second button reads help_second_phone and otherwise behaves like the
                    // first: it tries a direct call and on SecurityException opens the dialer with
                    // the same tel: URI.
                    Intent myIntent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + FragmentTabs.activity.getResources().getString(melnevex.libv3.R.string.help_second_phone)));
                    try {
                        startActivity(myIntent);
                    } catch (SecurityException ex) {
                        startActivity(new Intent(Intent.ACTION_DIAL, myIntent.getData()));
                    }
                }
            });

            // The cached and returned view is this new match-parent FrameLayout built with the
            // activity context; rootView sits inside it.
            this.container = new FrameLayout(getActivity());
            FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            this.container.setLayoutParams(layoutParams);
            // Making the root clickable lets it absorb taps on its empty areas, so they do not
            // reach whatever lies behind the fragment.
            rootView.setClickable(true);
            extraLayout = (LinearLayout) rootView.findViewById(melnevex.libv3.R.id.extra_layout);
            // A false boolean resource hides its row with GONE, which frees its space. The check
            // happens only on the first build, so a cached view keeps the choice made then.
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

        // Every start sends the screen name returned by getGoogleAnalyticsScreenName to analytics,
        // then clears the tracker session.
        sendGoogleAnalytics();
        getTracker().clearSession();

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "help";
    }


    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }
}

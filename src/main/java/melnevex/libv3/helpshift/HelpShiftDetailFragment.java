/*
 * Full-screen dialog that shows a single support message. onCreateView inflates the layout, then
 * runs setupViews to look up widgets, bindData to fill them, and setupListeners, which is empty
 * here. The title, order id, name and date come from the host HelpShiftActivity. setMediaPreviews
 * and setMessage must be called before the view is created, because setupViews hands the preview
 * list to the preview view and bindData renders the message as HTML.
 */
package melnevex.libv3.helpshift;

import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.bumptech.glide.Glide;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;

import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.libv3.R;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.view.MediaPreviewView;

public class HelpShiftDetailFragment extends HelpShiftDialogFragment {
    private View rootView;
    private Toolbar toolbar;
    private MediaPreviewView mediaPreviewView;
    /**
     * Starts as an empty list, so setupViews still gets a non-null list when setMediaPreviews was
     * never called.
     */
    private ArrayList<MediaPreviewModel> mediaPreviews = new ArrayList<>();
    private TextView titleText, orderIdText, nameText, dateText, messageText;
    private String message;
    private ScrollView scrollView;

    private CircleImageView avatarImage, secondAvatarImage;
    private HelpShiftActivity activity;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_help_shift_detail, container, false);
        // The cast must happen before bindData, which reads its texts from the activity; any other
        // host activity makes this cast throw ClassCastException.
        activity = (HelpShiftActivity) getActivity();
        setupViews();
        bindData();
        setupListeners();
        return rootView;
    }

    @Override
    protected void setupViews() {
        toolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        mediaPreviewView = rootView.findViewById(R.id.media_preview_view);
        scrollView = rootView.findViewById(R.id.scroll_view);
        titleText = rootView.findViewById(R.id.title_text);
        orderIdText = rootView.findViewById(R.id.order_id_text);
        avatarImage = (CircleImageView) rootView.findViewById(R.id.avatar_image);
        secondAvatarImage = (CircleImageView) rootView.findViewById(R.id.second_avatar_image);
        nameText = rootView.findViewById(R.id.name_text);
        dateText = rootView.findViewById(R.id.date_text);
        messageText = rootView.findViewById(R.id.message_text);
        mediaPreviewView.setModels(mediaPreviews);
        mediaPreviewView.setMode(2);
    }

    @Override
    protected void setupListeners() {
    }

    @Override
    protected void bindData() {
        ProfileDetailInfo profile = UserManager.getInstance().getSession().getAccount().getProfileDetail();
        // Shows the profile photo only for a registered session with a non-null, non-empty image
        // URL; otherwise it loads the bundled default avatar.
        if (UserManager.getInstance().getSession().isRegistered() && profile != null && profile.getProfileImageUrl() != null && !profile.getProfileImageUrl().isEmpty()) {
            Glide.with(getContext()).load(profile.getProfileImageUrl()).into(avatarImage);
        } else {
            Glide.with(getContext()).load(Integer.valueOf(R.drawable.default_avatar)).into(avatarImage);
        }
        // The second avatar never uses the profile and always shows the default drawable.
        Glide.with(getContext()).load(Integer.valueOf(R.drawable.default_avatar)).into(secondAvatarImage);

        toolbar.setNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().finish();
            }
        });

        titleText.setText(activity.getFirstText());
        // Builds the localized label, then ": ", then the activity's second text; for example, a
        // label "Order ID" and text "A12" give "Order ID: A12".
        orderIdText.setText(getActivity().getResources().getString(R.string.order_id) + ": " + activity.getSecondText());
        nameText.setText(activity.getFourthField().getText());
        dateText.setText(activity.getMessageText());
        messageText.setText(Html.fromHtml(message));
        // The 100 ms delay lets the HTML message be laid out first, so fullScroll(FOCUS_DOWN)
        // reaches the real bottom of the content.
        scrollView.postDelayed(new Runnable() {
            @Override
            public void run() {
                scrollView.fullScroll(View.FOCUS_DOWN);
            }
        }, 100);

    }

    @Override
    protected void onBackPressed() {
        getActivity().finish();
    }

    /**
     * Replaces only the field reference; once setupViews has run, the preview view keeps the list
     * it was given earlier.
     */
    public void setMediaPreviews(ArrayList<MediaPreviewModel> previews) {
        mediaPreviews = previews;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

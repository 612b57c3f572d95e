/*
 * Shows a summary of a help report taken from the hosting HelpShiftActivity (name, email,
 * category, message, avatar and attached media) and submits it when the submit button is tapped.
 * onCreateView inflates the layout, then setupViews finds the views and bindData fills them from
 * the host and wires the buttons. Submitting builds a SubmitReportRequest and runs it on a
 * SpiceManager that is started in onStart and stopped in onStop. On success a
 * HelpShiftDetailFragment opens with the same attachments and the server's user message; on
 * failure the summary stays open.
 */
package melnevex.libv3.helpshift;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.request.ServiceUrls;
import melnevex.libv3.R;
import melnevex.libv3.callback.FileDownloadListener;
import melnevex.libv3.helpshift.model.ReportResponse;
import melnevex.libv3.helpshift.request.SubmitReportRequest;
import melnevex.libv3.utilities.LoadingDialog;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.view.MediaPreviewView;

public class HelpShiftFragment extends HelpShiftDialogFragment implements FileDownloadListener {


    private Toolbar toolbar;
    private TextView nameText;
    private CircleImageView avatarImage;
    private LinearLayout submitButton;
    private TextView categoryText;
    private TextView emailText;
    private TextView bodyText;
    private View rootView;
    /**
     * Set only when the attaching context is a HelpShiftActivity, and cleared on detach; bindData
     * and createReportRequest read it without a null check, so they need the fragment attached to
     * that activity.
     */
    private HelpShiftActivity host;
    private String subject;
    private MediaPreviewView previewView;
    /**
     * Starts empty; setupViews hands whichever list this field holds at that moment to the preview
     * view, so setAttachments has to be called before the view is created.
     */
    private ArrayList<MediaPreviewModel> attachments = new ArrayList<>();
    /**
     * Runs the report request; it is bound to the activity only between onStart and onStop.
     */
    private SpiceManager spiceManager = new SpiceManager(JacksonSpringAndroidSpiceService.class);
    private LoadingDialog progressHelper;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built once per fragment; the same dialog is shown on submit and dismissed in both the
        // success and failure callbacks.
        progressHelper = new LoadingDialog(getActivity()).build();
    }

    @Override
    public void onStart() {
        super.onStart();
        // Each start here is matched by shouldStop in onStop, so requests only run while the
        // fragment is started.
        spiceManager.start(getActivity());
    }

    @Override
    public void onStop() {
        super.onStop();
        spiceManager.shouldStop();
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof HelpShiftActivity) {
            host = (HelpShiftActivity) context;
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        host = null;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Order matters: bindData writes into the views that setupViews looks up, so calling them
        // the other way round would leave the view fields null.
        rootView = inflater.inflate(R.layout.fragment_help_shift_summary, container, false);
        setupViews();
        bindData();
        setupListeners();
        return rootView;
    }

    @Override
    protected void setupViews() {
        toolbar = rootView.findViewById(R.id.toolbar);
        nameText = rootView.findViewById(R.id.name_text);
        avatarImage = rootView.findViewById(R.id.avatar_image);
        submitButton = rootView.findViewById(R.id.submit_button);
        categoryText = rootView.findViewById(R.id.category_text);
        emailText = rootView.findViewById(R.id.email_text);
        bodyText = rootView.findViewById(R.id.body_text);
        previewView = rootView.findViewById(R.id.media_preview_view);
        // The preview gets the list held now; a later setAttachments call swaps this field but not
        // the list already given to the preview.
        previewView.setModels(attachments);
        previewView.setMode(2);
    }

    @Override
    protected void setupListeners() {

    }

    @Override
    protected void bindData() {

        // Set glide
        ProfileDetailInfo profile = UserManager.getInstance().getSession().getAccount().getProfileDetail();
        // The profile image is used only for a registered session whose profile exists and has a
        // non-empty URL; any other case, including a null profile, loads the bundled default
        // avatar.
        if (UserManager.getInstance().getSession().isRegistered() && profile != null && profile.getProfileImageUrl() != null && !profile.getProfileImageUrl().isEmpty()) {
            Glide.with(getContext()).load(profile.getProfileImageUrl()).into(avatarImage);
        } else {
            Glide.with(getContext()).load(R.drawable.default_avatar).into(avatarImage);
        }

        nameText.setText(host.getFirstText());
        // The email line is the localized label, a colon and a space, then the host's second text.
        emailText.setText(getActivity().getResources().getString(R.string.email_label) + ": " + host.getSecondText());
        categoryText.setText(host.getFourthField().getText());
        bodyText.setText(host.getMessageText());

        // The toolbar's second right icon closes this dialog without sending anything.
        toolbar.setSecondRightIconClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });

        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shown before the request is queued; both callbacks below dismiss it, so it
                // cannot stay up after a response or an error.
                progressHelper.show();
                BaseMelnevexRequest<ReportResponse> request = createReportRequest();
                spiceManager.execute(request, new RequestListener<ReportResponse>() {
                    @Override
                    public void onRequestSuccess(ReportResponse reportResponse) {
                        progressHelper.dismiss();
                        // The detail view reuses this fragment's attachments list and shows the
                        // user message from the response data; it goes into the child fragment
                        // manager, so it belongs to this dialog.
                        final HelpShiftDetailFragment fragment = new HelpShiftDetailFragment();
                        fragment.setMediaPreviews(attachments);
                        fragment.setMessage(reportResponse.getData().getUserMessage());
                        fragment.show(getChildFragmentManager(), HelpShiftDetailFragment.class.getName());
                    }

                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                        // Only the loading dialog closes here; the summary stays on screen so the
                        // user can submit again.
                        progressHelper.dismiss();
                    }
                });
            }
        });
    }

    public BaseMelnevexRequest<ReportResponse> createReportRequest() {
        // post
        String url = ServiceUrls.getReportProblemUrl().concat("/support/app/");
        url = url + StorageManager.folderName;
        url = url.concat("/report");
        // The request keeps the host and reads most form fields from it when it runs; only the
        // selected media count is read now, in its constructor.
        return new SubmitReportRequest(url, host);
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public ArrayList<MediaPreviewModel> getAttachments() {
        return attachments;
    }

    public void setAttachments(ArrayList<MediaPreviewModel> attachments) {
        this.attachments = attachments;
    }

    @Override
    public void onFileReady(File file) {

    }

    @Override
    public void onFileFailed(File file) {

    }

    @Override
    public void onDownloadStarted() {

    }

    @Override
    public void onDownloadCancelled() {

    }
}

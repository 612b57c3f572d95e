/*
 * Lets a signed-in user rate an item and post a text review, each sent to the shop service through
 * a spice manager that is started in onStart and stopped in onStop. Touching the rating bar sends
 * a rating at once; the submit button sends the text and, if the share switch is on, offers to
 * share the item. Both successful requests call the result callback with null so the host can
 * react. The content type from the arguments picks the request code and the share text, while the
 * callback and submit data come from fields set in newInstance.
 */
package melnevex.libv3.ui.v4.detail.ui.common.reviewsubmit;

import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatRatingBar;
import androidx.appcompat.widget.SwitchCompat;
import androidx.fragment.app.Fragment;

import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.share.Sharer;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.share.ShareHelper;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.dialog.SignInDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.detail.ui.common.detailinfo.DetailInfoItem;

public class ReviewSubmitFragment extends Fragment {

    private RelativeLayout submitLayout;
    private EditText reviewInput;
    private AppCompatRatingBar ratingBar;
    private SwitchCompat shareSwitch;
    /**
     * Called with null after each successful rating or text request.
     */
    private com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> resultCallback;
    /**
     * Created once in the constructor; started in onStart and stopped in onStop.
     */
    private ErrorHandlingSpiceManager spiceManager;
    /**
     * Supplies the codes used by both requests and the url, cover, name and message used for
     * sharing; it must be set before any of these run.
     */
    private DetailInfoItem submitData;
    private SignInDialog listener;
    private TextView statusText;
    private ProgressBar progressBar;

    /**
     * Bundle key for the content type's int value.
     */
    private final static String contentTypeArgKey = "ARG_KEY_CONTENT_TYPE";

    /**
     * Only the content type goes into the arguments; the callback and submit data live in fields
     * and are lost if the system recreates the fragment, which then takes itself off the page.
     */
    public static ReviewSubmitFragment newInstance(@NonNull ContentType contentType, DetailInfoItem submitData, @NonNull com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> callBack) {
        Bundle args = new Bundle();
        // Stored as its int in the arguments, so the type survives recreation, unlike the callback
        // and data set below.
        args.putInt(contentTypeArgKey, contentType.getIntValue());
        ReviewSubmitFragment fragment = new ReviewSubmitFragment();
        fragment.setResultCallback(callBack);
        fragment.setSubmitData(submitData);
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Read from the arguments on every call rather than cached.
     */
    private ContentType getContentType() {
        if (getArguments() != null) {
            // A missing key reads as BOOK's int value; with no arguments at all the method returns
            // BOOK directly.
            return ContentType.parseType(getArguments().getInt(contentTypeArgKey, ContentType.BOOK.getIntValue()));
        }
        return ContentType.BOOK;
    }

    public ReviewSubmitFragment() {
        super();
        // Building the manager here, before any lifecycle call, means onStart always has one to
        // start.
        spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getResultCallback() == null) {
            getParentFragmentManager().beginTransaction().remove(this).commit();
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // The isStarted checks keep a repeated start or stop from reaching the manager twice.
        if (!spiceManager.isStarted()) {
            spiceManager.start(getContext());
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (spiceManager.isStarted()) {
            spiceManager.stop();
        }
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmentReviewSubmit, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        bindViews(view);
        setupListeners();
    }

    private void setupListeners() {
        ratingBar.setEnabled(true);
        ratingBar.setClickable(true);
        // Whole steps make the rating a whole number of stars, so the int cast below loses
        // nothing; for example 4.0 is sent as 4.
        ratingBar.setStepSize(1);
        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                ratingBar.setRating(rating);
                // Each rating change sends a request straight away when the session is registered;
                // otherwise the user only sees the sign-in toast.
                if (UserManager.getInstance().getSession().isRegistered()) {
                    submitReview((int) rating);
                } else {
                    showNotLoggedInToast();
                }
            }
        });

        // Submit button: a registered session and non-empty text are both needed before anything
        // is sent.
        submitLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
                String reviewStr = reviewInput.getText().toString();

                // The login check comes before the empty check, so a signed-out user is told to
                // sign in even with empty text.
                if (!UserManager.getInstance().getSession().isRegistered()) {
                    showNotLoggedInToast();
                    return;
                } else if (reviewStr.isEmpty()) {
                    showEmptyWarning();
                } else {
                    hideKeyboard();
                    // Only queues the request; the code below runs at once, without waiting for
                    // its result.
                    submitChat(reviewStr);
                    // The share offer depends only on the switch, so it appears even if the text
                    // request later fails.
                    if (shareSwitch.isChecked()) {
                        android.content.res.Resources res = getActivity().getResources();
                        DialogHelper.showAlertDialog(
                                getActivity(),
                                true,
                                res.getString(R.string.shareDialogTitle),
                                res.getString(R.string.shareDialogMessage),
                                res.getString(R.string.shareDialogConfirm),
                                res.getString(R.string.shareDialogCancel),
                                true,
                                true,
                                new DialogHelper.PositiveClickListener() {
                                    @Override
                                    public void clickPositive() {
                                        //get data for share
                                        String url = getSubmitData().getUrl();
                                        String image = getSubmitData().getCoverImageUrl();
                                        String title = getSubmitData().getName();
                                        // The item's own message is the default share description,
                                        // read with the clicked view's context.
                                        String description = getSubmitData().getMessage(view.getContext());
                                        // Magazines and newspapers replace it with a built
                                        // sentence: prefix, title, the via text and a fixed name,
                                        // joined by single spaces except between the via text and
                                        // the name.
                                        if (getContentType() == ContentType.MAGAZINE || getContentType() == ContentType.NEWSPAPER) {
                                            description = getActivity().getString(R.string.shareTextPrefix) + " " + title + " " + getActivity().getString(R.string.shareTextVia) + "Pagebound";
                                        }
                                        ShareHelper shareHelper = new ShareHelper(getActivity(), getContentType().getIntValue());
                                        shareHelper.share(title, description, image, Uri.parse(url), new FacebookCallback<Sharer.Result>() {
                                            @Override
                                            public void onSuccess(Sharer.Result result) {

                                            }

                                            @Override
                                            public void onCancel() {

                                            }

                                            @Override
                                            public void onError(FacebookException e) {

                                            }
                                        });
                                    }
                                },
                                new DialogHelper.NegativeClickListener() {
                                    @Override
                                    public void clickNegative() {

                                    }
                                }
                        );
                    }
                }
            }
        });
    }

    private void hideKeyboard() {
        // Uses the input field's window token to close the soft keyboard for that window.
        android.view.inputmethod.InputMethodManager inputMethodManager = (android.view.inputmethod.InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(reviewInput.getWindowToken(), 0);
    }

    private void showEmptyWarning() {
        // Modal warning with fixed English text; OK only dismisses it, and nothing is sent.
        new AlertDialog.Builder(getActivity())
                .setTitle("Warning")
                .setMessage("Review is empty.")
                .setPositiveButton("OK", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    private void showNotLoggedInToast() {
        Toast.makeText(getContext(), getContext().getResources().getString(R.string.signInRequired), Toast.LENGTH_SHORT).show();
        // Also turns off loading on the screen held by ScreenHolder, so the blocked action leaves
        // no loading state behind.
        ScreenHolder.getInstance().getScreen().setLoading(false);
    }

    private void submitReview(int rate) {
        // Book, Disney book and novel items are identified by their code, every other type by the
        // head code; for example, a MAGAZINE item sends getHeadCode().
        String headCode = getContentType() == ContentType.BOOK || getContentType() == ContentType.DISNEYBOOK || getContentType() == ContentType.NOVEL ? getSubmitData().getCode() : getSubmitData().getHeadCode();
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestObSubmitReview(getContentType().getIntValue(),
                headCode,
                "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), "", rate, "");
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestSuccess(Object o) {
                // Success notifies the host through the callback first, then shows a short toast.
                getResultCallback().onResult(null);

                DialogUtils.showToast(getActivity(), "Review Success", Toast.LENGTH_SHORT);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {

            }
        });
    }

    private void submitChat(String message) {
        // Shows the progress bar in place of the submit label while the request is set up.
        progressBar.setVisibility(View.VISIBLE);
        statusText.setVisibility(View.GONE);
        // Unlike submitReview, the text request always uses the item's code, whatever the content
        // type.
        String code2 = getSubmitData().getCode();
        String userId = "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
        SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestObSubmitChat(getContentType().getIntValue(),
                code2,
                userId, message, "");
        spiceManager.execute(request, new RequestListener<Object>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure only the shared screen's loading flag is cleared; the typed text
                // stays in the input.
                ScreenHolder.getInstance().getScreen().setLoading(false);
            }

            @Override
            public void onRequestSuccess(Object o) {
                getResultCallback().onResult(null);
                // The input is cleared only on success, so a failed post keeps the text for
                // another try.
                reviewInput.setText("");
            }
        });
        hideLoading();
    }

    private void hideLoading() {
        progressBar.setVisibility(View.GONE);
        statusText.setVisibility(View.VISIBLE);
    }

    private void bindViews(View view) {
        reviewInput = view.findViewById(R.id.reviewInput);
        shareSwitch = view.findViewById(R.id.shareSwitch);
        ratingBar = view.findViewById(R.id.ratingBar);
        submitLayout = view.findViewById(R.id.submitButton);
        statusText = view.findViewById(R.id.submitLabel);
        progressBar = view.findViewById(R.id.submitProgress);
    }

    public void setResultCallback(com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> resultCallback) {
        this.resultCallback = resultCallback;
    }

    /**
     * Read on each request success and checked in onCreate.
     */
    public com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Void> getResultCallback() {
        return resultCallback;
    }


    public void setSubmitData(DetailInfoItem submitData) {
        this.submitData = submitData;
    }

    public DetailInfoItem getSubmitData() {
        return submitData;
    }


}

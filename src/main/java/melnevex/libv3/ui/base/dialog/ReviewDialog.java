/*
 * A dialog without a title bar that collects a review title, a review body and a star rating, and
 * hands them to a FragmentListener on submit. The constructor inflates the layout, finds the views
 * and wires the close button, the submit button and a live remaining-characters counter. The title
 * view is also kept in a static field, so setDialogTitle can retitle the dialog on screen without
 * holding a reference to it. onStart fills that field when it is empty, and onStop clears it only
 * if it still points at this dialog's view.
 */
package melnevex.libv3.ui.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;
import android.widget.Toast;

import melnevex.libv3.FragmentListener;
import melnevex.libv3.R;

public class ReviewDialog extends Dialog {
    private ImageView closeButton;
    private EditText titleInput;
    private EditText reviewInput;
    private RatingBar ratingBar;
    private FragmentListener reviewListener;
    private String reviewTitle;
    private String reviewBody;
    private int rating;
    private TextView charCounter;
    /**
     * Static, so it is shared by all instances, and each newly constructed dialog overwrites it
     * with its own title view.
     */
    private static TextView titleView;

    public ReviewDialog(Context context, String title) {
        super(context);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.dialog_review);
        this.titleView = (TextView)findViewById(R.id.review_dialog_title);
        this.titleView.setText(title);
        this.titleInput = (EditText)findViewById(R.id.review_title_input);
        this.reviewInput = (EditText)findViewById(R.id.review_body_input);
        this.ratingBar = (RatingBar)findViewById(R.id.review_rating_bar);
        this.charCounter = (TextView)findViewById(R.id.review_char_counter);
        this.closeButton = (ImageView)findViewById(R.id.review_close_button);
        bindSubmitButton();
        this.closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        this.reviewInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after){
            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count){
                // Shows 1000 minus the current length; for example, 940 typed characters display
                // 60. It updates only when the text changes, so it is not set by this code before
                // the first edit.
                charCounter.setText(String.valueOf(1000 - s.length()));
            }
            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    public void setReviewListener(FragmentListener listener) {
        this.reviewListener = listener;
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (titleView == null) {
            titleView = (TextView)findViewById(R.id.review_dialog_title);
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Cleared only when the static view belongs to this dialog, so stopping an older dialog
        // does not clear the title of a newer one.
        if (titleView == findViewById(R.id.review_dialog_title)) {
            titleView = null;
        }
    }

    /**
     * Works only while a built dialog has not been dismissed; otherwise the static view is null
     * and nothing changes.
     */
    public static void setDialogTitle(String title) {
        if (titleView != null) {
            titleView.setText(title);
        }
    }

    private void bindSubmitButton() {
        Button submitButton = (Button)findViewById(R.id.review_submit_button);
        submitButton.setOnClickListener(submitListener);
    }

    private View.OnClickListener submitListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The keyboard is hidden first, using the clicked view's window token. Title and body
            // must both be non-empty. The float rating is truncated, so 3.5 stars become 3.
            // setReviewListener must have been called before this, since the listener is called
            // directly. Inputs are cleared before dismiss, so reopening the same instance starts
            // empty.
            if (v.getId() == R.id.review_submit_button) {
                InputMethodManager imm = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getWindowToken(), 0);
                reviewTitle = titleInput.getText().toString();
                reviewBody = reviewInput.getText().toString();
                if (reviewTitle.length() != 0 && reviewBody.length() != 0) {
                    rating = (int)ratingBar.getRating();
                    reviewListener.submitReview(reviewTitle, reviewBody, rating);
                    reviewInput.setText("");
                    titleInput.setText("");
                    reviewTitle = null;
                    reviewBody = null;
                    dismiss();
                } else {
                    Toast.makeText(getContext(), "Please insert review", Toast.LENGTH_SHORT).show();
                }
            }
        }

        private void showSubmitToast() {
            Toast.makeText(getContext(), "Summit", Toast.LENGTH_SHORT).show();
        }
    };
}

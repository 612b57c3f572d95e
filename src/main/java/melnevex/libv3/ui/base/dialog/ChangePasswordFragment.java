/*
 * A fragment screen that changes the signed-in account's password. Its layout is inflated once and
 * kept, and each time the fragment starts it looks up the views and attaches one shared click
 * listener. On submit it checks the three inputs locally and marks every failing field with a red
 * HTML error. Only when all checks pass does it show a loading dialog and send the old and new
 * passwords through the injected request manager. The request callback hides the dialog and
 * reports the outcome in a toast.
 */
package melnevex.libv3.ui.base.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import melnevex.libv3.R;
import melnevex.libv3.utilities.AppResourceUtils;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;

public class ChangePasswordFragment extends Fragment {

    private String logTag = " UserProfileSettingPasswordFragment :";
    /**
     * Both error texts are HTML so that Html.fromHtml can render them in red inside the EditText
     * error popup.
     */
    private String requiredFieldError = "<font color='red'>This field is required</font>";
    private String passwordMismatchError = "<font color='red'>New password don't match. Please try again</font>";
    private View rootView;
    private ImageView backButton;
    private TextView submitButton;
    private EditText oldPasswordInput;
    private EditText newPasswordInput;
    private EditText confirmPasswordInput;
    private ProfileDetailInfo profileService;
    private MessageDialogHelper loadingDialog;
    private ErrorHandlingSpiceManager requestManager;

    /**
     * sendChangePassword sends its request through the manager passed here; the no-argument
     * constructor does not set it.
     */
    public ChangePasswordFragment(ErrorHandlingSpiceManager requestManager) { this.requestManager = requestManager; }

    public ChangePasswordFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater layoutInflater, @Nullable ViewGroup viewGroup, @Nullable Bundle savedInstanceState) {
        // The inflated view is cached in rootView, so a recreated view hierarchy reuses the same
        // widgets and whatever text they already hold.
        if (rootView == null) {
            rootView = layoutInflater.inflate(R.layout.fragment_change_password, viewGroup, false);
        }
        return rootView;
    }

    @Override
    public void onStart() {
        super.onStart();
        // Views must be looked up before listeners are attached, because bindListeners reads
        // backButton and submitButton. Both steps run on every start and rebind the same cached
        // views.
        bindViews();
        bindListeners();
    }

    private void bindListeners() {
        backButton.setOnClickListener(clickListener);
        submitButton.setOnClickListener(clickListener);
    }

    private void closeFragment() {
        // Pops every back-stack entry above the one recorded under this name, and that entry too;
        // if no entry has the name, the stack is left as it is.
        getFragmentManager().popBackStack("USER_PROFILE_DIALOG_FRAGMENT_TAG", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        hideKeyboard();
    }

    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(getView().getWindowToken(), 0);
    }

    /**
     * Every failing check sets its own error and overwrites focusView, so focus goes to the last
     * failure. For example, an empty old password plus a mismatched confirmation puts focus on the
     * confirm field.
     */
    public void changePassword() {
        String oldPassword = oldPasswordInput.getText().toString();
        String newPassword = newPasswordInput.getText().toString();
        String confirmPassword = confirmPasswordInput.getText().toString();
        EditText focusView = null;
        Boolean cancel = false;

        // Reset errors.
        oldPasswordInput.setError(null);
        newPasswordInput.setError(null);
        confirmPasswordInput.setError(null);

        // Check that every field is filled in.
        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordInput.setError(Html.fromHtml(requiredFieldError));
            focusView = oldPasswordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPassword)) {
            newPasswordInput.setError(Html.fromHtml(requiredFieldError));
            focusView = newPasswordInput;
            cancel = true;
        }

        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordInput.setError(Html.fromHtml(requiredFieldError));
            focusView = confirmPasswordInput;
            cancel = true;
        }

        // This check also runs when fields are empty. Two empty strings are equal, so empty new
        // and confirm fields show only the required-field errors. New "abc" with confirm "abd"
        // marks both fields with the mismatch text.
        if (!confirmPassword.equals(newPassword)) {
            confirmPasswordInput.setError(Html.fromHtml(passwordMismatchError));
            newPasswordInput.setError(Html.fromHtml(passwordMismatchError));
            focusView = confirmPasswordInput;
            cancel = true;
        }

        if (cancel) {
            // There was an error; focus the last field that has one.
            focusView.requestFocus();
        } else {
            // Show a progress dialog and send the change request.
            sendChangePassword(oldPassword, newPassword);
        }
    }

    /**
     * Shows the loading dialog first, then builds the request from the session's user id, the app
     * language and both passwords. The callback hides the dialog on success and on failure.
     */
    private void sendChangePassword(String oldPassword, String newPassword) {
        loadingDialog = new MessageDialogHelper(getActivity());
        loadingDialog.show(false, AppResourceUtils.getStringOrDefault(getActivity(), R.string.loading_message));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getAuthService().changePassword(UserManager.getInstance().getSession().getAccount().getToken().getUserId(), AppSession.getInstance().getLanguage(), oldPassword, newPassword);

        requestManager.execute(request, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                // A completed request is not enough on its own: the success toast depends on the
                // success flag inside the response data.
                onChangeSuccess((StatusResponse) result);
            }
            @Override
            public void onRequestFail(ServiceError error) {
                loadingDialog.hide();
                // A null error hides the dialog without a toast. Otherwise the error message is
                // shown, falling back to the error's toString when the message is null.
                if (error != null) {
                    if (error.getMessage() != null) {
                        Toast.makeText(getActivity(), error.getMessage(), Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(getActivity(), error.toString(), Toast.LENGTH_LONG).show();
                    }
                }
            }
            public void onChangeSuccess(StatusResponse response) {
                loadingDialog.hide();
                if (response.getData().isSuccess() == true) {
                    Toast.makeText(getActivity(), "Successfully change password.", Toast.LENGTH_LONG).show();
                } else {
                    Toast.makeText(getActivity(), "Fail to change password. Please try again.", Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    /**
     * Lookups go through the cached rootView, which onCreateView has set before onStart runs in
     * the fragment lifecycle.
     */
    private void bindViews() {
        backButton = (ImageView) rootView.findViewById(R.id.back_button);
        submitButton = (TextView) rootView.findViewById(R.id.save_password_button);
        oldPasswordInput = (EditText) rootView.findViewById(R.id.old_password_input);
        newPasswordInput = (EditText) rootView.findViewById(R.id.new_password_input);
        confirmPasswordInput = (EditText) rootView.findViewById(R.id.confirm_password_input);
        profileService = UserManager.getInstance().getSession().getAccount().getProfileDetail();
    }

    /**
     * One listener serves both buttons and dispatches on the clicked view's id; any other id does
     * nothing.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View target) {
            int targetId = target.getId();
            if (targetId == backButton.getId())
                closeFragment();
            else if (targetId == submitButton.getId())
                changePassword();
        }
    };
}

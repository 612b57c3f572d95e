package melnevex.libv3.ui.base.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.request.AppSession;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.ui.listener.UserProfileListenner;
import melnevex.libv3.R;
import melnevex.libv3.utilities.AppResourceUtils;

/**
 * The profile settings page of the profile dialog: the signed-in user's first and last name, date
 * of birth and phone, saved to the account service; the dialog is told to show the new name.
 */
public class UserProfileFragment extends Fragment {

    private final ErrorHandlingSpiceManager requestManager;
    private final Activity activity;
    private final UserProfileListenner profileListener;
    private EditText firstNameInput;
    private EditText lastNameInput;
    private EditText birthDateInput;
    private EditText phoneInput;
    private MessageDialogHelper loadingDialog;

    public UserProfileFragment(ErrorHandlingSpiceManager requestManager, Activity activity, UserProfileListenner profileListener) {
        this.requestManager = requestManager;
        this.activity = activity;
        this.profileListener = profileListener;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ProfileDetailInfo profile = UserManager.getInstance().getSession().getAccount().getProfileDetail();
        LinearLayout form = new LinearLayout(activity);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(32, 32, 32, 32);
        firstNameInput = field(form, profile.getFirstName(), InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        lastNameInput = field(form, profile.getLastName(), InputType.TYPE_TEXT_VARIATION_PERSON_NAME);
        birthDateInput = field(form, profile.getDateOfBirth(), InputType.TYPE_DATETIME_VARIATION_DATE);
        phoneInput = field(form, profile.getMobilePhoneNumber(), InputType.TYPE_CLASS_PHONE);
        Button saveButton = new Button(activity);
        saveButton.setText(android.R.string.ok);
        saveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                saveProfile();
            }
        });
        form.addView(saveButton);
        return form;
    }

    private EditText field(LinearLayout form, String value, int inputType) {
        EditText input = new EditText(activity);
        input.setInputType(InputType.TYPE_CLASS_TEXT | inputType);
        input.setText(value);
        form.addView(input);
        return input;
    }

    private void saveProfile() {
        final String firstName = firstNameInput.getText().toString().trim();
        final String lastName = lastNameInput.getText().toString().trim();
        final String birthDate = birthDateInput.getText().toString().trim();
        final String phone = phoneInput.getText().toString().trim();
        loadingDialog = new MessageDialogHelper(activity);
        loadingDialog.show(false, AppResourceUtils.getStringOrDefault(activity, R.string.loading_message));
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = UserManager.getInstance().getRestClient().getAuthService()
                .updateProfile(AppSession.getInstance().getLanguage(), UserManager.getInstance().getSession().getAccount().getToken().getUserId(),
                        MelnevexConfig.getInstance().getEffectiveAppCode(), firstName, lastName, birthDate, phone);
        requestManager.execute(request, new RequestCallback() {
            @Override
            public void onRequestSuccess(Object result) {
                loadingDialog.hide();
                StatusResponse response = (StatusResponse) result;
                if (response.getData() != null && response.getData().isSuccess()) {
                    ProfileDetailInfo profile = UserManager.getInstance().getSession().getAccount().getProfileDetail();
                    profile.setFirstName(firstName);
                    profile.setLastName(lastName);
                    profile.setDateOfBirth(birthDate);
                    profile.setMobilePhoneNumber(phone);
                    profileListener.refreshData();
                    if (getFragmentManager() != null) {
                        getFragmentManager().popBackStack();
                    }
                } else {
                    Toast.makeText(activity, "Fail to update profile. Please try again.", Toast.LENGTH_LONG).show();
                }
            }

            @Override
            public void onRequestFail(ServiceError error) {
                loadingDialog.hide();
                if (error != null) {
                    Toast.makeText(activity, error.getMessage() != null ? error.getMessage() : error.toString(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }
}

package com.ixvavel.gapp.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.ixvavel.gapp.R;

/**
 * Asks for the account's e-mail and password and returns them, in the extras "email" and
 * "password", to the screen that started it for request 101 (BaseActivity signs in with them).
 */
public class LoginActivity extends IxvavelActivity {

    private EditText emailInput;
    private EditText passwordInput;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle(R.string.menu_sign_in);

        int padding = (int) (16 * getResources().getDisplayMetrics().density);
        LinearLayout form = new LinearLayout(this);
        form.setOrientation(LinearLayout.VERTICAL);
        form.setPadding(padding, padding, padding, padding);

        emailInput = new EditText(this);
        emailInput.setId(R.id.edit_email);
        emailInput.setHint(R.string.email);
        emailInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS);
        form.addView(emailInput);

        passwordInput = new EditText(this);
        passwordInput.setId(R.id.password_input);
        passwordInput.setHint(R.string.password);
        passwordInput.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        form.addView(passwordInput);

        Button signInButton = new Button(this);
        signInButton.setId(R.id.sign_in_button);
        signInButton.setText(R.string.menu_sign_in);
        signInButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        form.addView(signInButton);

        setContentView(form);
    }

    private void submit() {
        String email = emailInput.getText().toString().trim();
        String password = passwordInput.getText().toString();
        if (email.length() == 0) {
            emailInput.setError(getString(R.string.email));
            return;
        }
        if (password.length() == 0) {
            passwordInput.setError(getString(R.string.password));
            return;
        }
        Intent data = new Intent();
        data.putExtra("email", email);
        data.putExtra("password", password);
        setResult(RESULT_OK, data);
        closeWithTransition();
    }
}

package melnevex.lib.runtime.permission;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;

import melnevex.lib.R;

/**
 * Runtime permission Activity to request runtime permissions
 */
public class PrivateRuntimePermissionActivity extends AppCompatActivity {

    private TextView descriptionView;
    private TextView requestButton;
    private TextView cancelButton;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Content must be set after requestWindowFeature; requesting a window feature once content
        // exists throws.
        setContentView(R.layout.activity_runtime_permission);

        // Set animation transition
        overridePendingTransition(R.anim.permission_enter, R.anim.permission_exit);

        // Init view components
        findViews();
        setupListeners();
    }

    @Override public void finish() {
        super.finish();
        // Runs after super.finish so closing uses the same enter/exit animation pair as opening.
        overridePendingTransition(R.anim.permission_enter, R.anim.permission_exit);
    }

    /*
     * Listen all button components
     */
    private void setupListeners() {
        // This screen always shows the write-settings text. Unlike RuntimePermissionActivity, it
        // takes no custom description.
        descriptionView.setText(getString(R.string.write_settings_permission_description));

        // Click request permission
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // WRITE_SETTINGS cannot be granted through the runtime permission dialog. The user
                // toggles it on the system settings screen, so this page closes as soon as that
                // screen is launched.
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
                finish();
            }
        });

        // Click cancel
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                // Finish
                finish();
            }
        });

        // Click on container
        ((TextView) findViewById(R.id.permission_container)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_WRITE_SETTINGS);
                startActivity(intent);
                finish();
            }
        });
    }

    /*
     * Find all view components
     */
    private void findViews() {
        descriptionView = (TextView) findViewById(R.id.permission_description);
        requestButton = (TextView) findViewById(R.id.permission_request);
        cancelButton = (TextView) findViewById(R.id.permission_cancel);
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }
}

package melnevex.lib.runtime.permission;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;

import org.greenrobot.eventbus.EventBus;

import permissions.util.PermissionHelper;

import melnevex.lib.R;
import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.event.PermissionGrantedEvent;

/**
 * Runtime permission Activity to request runtime permissions
 */
public class RuntimePermissionActivity extends AppCompatActivity {

    public static final String REQUEST_CODE_KEY = "RUNTIME_PERMISSION_REQUEST_CODE_KEY";

    /**
     * Extra that carries the array of permissions to request. It is not a grant result, whatever
     * the key name says.
     */
    public static final String GRANT_RESULT_KEY = "RUNTIME_PERMISSION_GRANT_RESULT_KEY";

    public static final String DESCRIPTION_KEY = "RUNTIME_PERMISSION_DESCRIPTION_KEY";

    /**
     * Page callback id, copied back into PermissionResultData. It defaults to 0, which is the id
     * used by PermissionRequest.request().
     */
    public static final String PAGE_CALLBACK_KEY = "RUNTIME_PERMISSION_PAGE_CALLBACK_KEY";

    private String[] permissions;

    private String description;

    private TextView descriptionView;
    private TextView requestButton;
    private TextView cancelButton;

    private int pageCallback;

    @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide title bar
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_runtime_permission);

        // Set animation transition
        overridePendingTransition(R.anim.permission_enter, R.anim.permission_exit);

        // Any failure while reading the extras closes the screen.
        try {
            // Get data from intent extras
            permissions = getIntent().getStringArrayExtra(GRANT_RESULT_KEY);
            description = getIntent().getStringExtra(DESCRIPTION_KEY);
            pageCallback = getIntent().getIntExtra(PAGE_CALLBACK_KEY, 0);
        } catch (Exception ex) {
            finish();
        }

        if (permissions == null) {
            finish();
        }

        // Init view components
        findViews();
        setupViews();
    }

    /*
     * Call request permission from system
     */
    private void requestRuntimePermissions() {
        // Request code 8. onRequestPermissionsResult does not check the request code, so any
        // result reaching this activity is handled the same way.
        ActivityCompat.requestPermissions(this, permissions, 8);
    }

    /*
     * All request permission result will comeback here
     */
    @Override public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
            @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Below target SDK M, permissions are granted at install time and grantResults may not
        // reflect the real state. The actual permissions are checked instead.
        if (PermissionHelper.getTargetSdkVersion(this) < Build.VERSION_CODES.M
                && !PermissionHelper.hasSelfPermissions(this, this.permissions)) {
            finish();
            return;
        }

        // The result carries the original requested array and the caller's page callback id, not
        // the arrays passed to this callback.
        PermissionResultData resultData = new PermissionResultData();
        resultData.setPageCallback(pageCallback);
        resultData.setPermissions(this.permissions);

        if (PermissionHelper.verifyPermissions(grantResults)) {
            // All permissions granted, finish
            resultData.setGranted(true);
            // Analytic event 14 is published for both the granted and the simply-denied outcomes,
            // with resultData as its payload.
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(14, resultData));
            EventBus.getDefault().post(new PermissionGrantedEvent());
            finish();
        } else {
            // One or more permission denied by user
            if (!PermissionHelper.shouldShowRequestPermissionRationale(this, this.permissions)) {
                // User tap never ask again
                if (this.permissions[0].equalsIgnoreCase(PermissionRequest.PHONE_STATE_PERMISSIONS[0])) {
                    showOpenSettingsDialog();
                } else if (this.permissions[0].equalsIgnoreCase(PermissionRequest.STORAGE_PERMISSIONS[0])) {
                    showPermanentlyDeniedDialog();
                }
            } else {
                // First time or simple denied
                // Finish
                resultData.setGranted(false);
                AnalyticEvents.getInstance().publish(new AnalyticsEvent(14, resultData));
                finish();
            }
        }
    }

    private void setupViews() {
        // Click request button
        requestButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                requestRuntimePermissions();
            }
        });

        // Click cancel button
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                finish();
            }
        });

        // Click container
        ((TextView) findViewById(R.id.permission_container)).setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View onClick) {
                requestRuntimePermissions();
            }
        });

        // Description text
        if (!TextUtils.isEmpty(description)) { // Override to custom description
            descriptionView.setText(description);
        }
    }

    /*
     * Find all view components
     */
    private void findViews() {
        descriptionView = (TextView) findViewById(R.id.permission_description);
        requestButton = (TextView) findViewById(R.id.permission_request);
        cancelButton = (TextView) findViewById(R.id.permission_cancel);
    }

    @Override public void finish() {
        super.finish();
        overridePendingTransition(R.anim.permission_enter, R.anim.permission_exit);
    }

    /**
     * @param context used to state the package name
     * @return the intent used to redirect the user to the app's settings page
     */
    private Intent buildAppSettingsIntent(Context context) {

        String packageName = context.getPackageName();

        // Starting with GINGERBREAD, there is a direct way to open the settings page
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
            Intent intent = new Intent(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setData(Uri.parse("package:" + packageName));

            return intent;
        } else if (Build.VERSION.SDK_INT == Build.VERSION_CODES.FROYO) {
            final String APP_DETAILS_PACKAGE_NAME = "pkg";
            final String APP_DETAILS_CLASS_NAME_ICS = "com.android.settings";
            final String APP_DETAILS_CLASS_NAME_MR = "com.android.settings.InstalledAppDetails";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(APP_DETAILS_CLASS_NAME_ICS, APP_DETAILS_CLASS_NAME_MR);

            intent.putExtra(APP_DETAILS_PACKAGE_NAME, packageName);

            return intent;
        } else {
            final String APP_PKG_NAME_21 = "com.android.settings.ApplicationPkgName";
            final String APP_DETAILS_PACKAGE_NAME = "com.android.settings";
            final String APP_DETAILS_CLASS_NAME = "com.android.settings.InstalledAppDetails";

            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setClassName(APP_DETAILS_PACKAGE_NAME, APP_DETAILS_CLASS_NAME);

            intent.putExtra(APP_PKG_NAME_21, packageName);

            return intent;
        }
    }

    @Override public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Shows a dialog allowing the user to be redirected to their app's settings page
     */
    private void showOpenSettingsDialog() {
        // The negative button only dismisses the dialog. The permission screen stays open so the
        // user can try again.
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.phone_state_permission_denied_title))
                .setMessage(getResources().getString(R.string.phone_state_permission_denied_message))
                .setPositiveButton(getResources().getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        startActivity(buildAppSettingsIntent(RuntimePermissionActivity.this));
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }

    /**
     * Shows a dialog allowing the user to be redirected to their app's settings page
     */
    private void showPermanentlyDeniedDialog() {
        // Same flow as showOpenSettingsDialog, with storage-specific title and message.
        new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.storage_permission_denied_title))
                .setMessage(getResources().getString(R.string.storage_permission_denied_message))
                .setPositiveButton(getResources().getString(R.string.go_to_settings), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                        startActivity(buildAppSettingsIntent(RuntimePermissionActivity.this));
                        finish();
                    }
                })
                .setNegativeButton(getResources().getString(R.string.cancel), new DialogInterface.OnClickListener() {
                    @Override public void onClick(DialogInterface dialog, int which) {
                    }
                })
                .create()
                .show();
    }
}

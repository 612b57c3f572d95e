/*
 * Shows the splash layout and after 200 ms runs navigateToMain, which checks runtime permissions
 * first and the screen configuration second. Either check may open another activity and halt
 * navigation; when both pass, FragmentTabs starts, copying the kept intent if one was kept. The
 * permission path returns through onResume, which reruns navigateToMain; the configuration checker
 * returns through onActivityResult under request code 69, which either continues or ends the
 * process after five seconds. Back presses are ignored throughout.
 */
package melnevex.libv3.ui.base;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Toast;

import androidx.annotation.NonNull;

import java.io.File;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.runtime.permission.PermissionRequest;
import melnevex.lib.ui.CheckerScreenActivity;
import melnevex.libv3.R;
import melnevex.libv3.ResourceLoader;

import org.json.JSONObject;

/**
 * Launch activity that shows the splash layout, loads the screen configuration and forwards to
 * FragmentTabs, carrying along any "melnevex" scheme link it was started with.
 */
public class Splashscreen extends Activity {
	/**
	 * Created while the activity is built on the main thread, so posted runnables run on the main
	 * thread.
	 */
	final Handler handler = new Handler();
	
	/**
	 * The launch intent carrying a melnevex data URI, captured once in onCreate; null when the app
	 * was started any other way.
	 */
	private Intent pendingIntent;
    private String pendingScheme;
    /**
     * Set while the permission screen is open. It is another activity, so its answer reaches this
     * screen only as a resume, never as onRequestPermissionsResult.
     */
    private boolean permissionRequested;
	
	
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        // Must come before setContentView, which showSplash calls next.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

		// Only an intent whose data URI has the "melnevex" scheme is kept; any other launch intent
		// is dropped and FragmentTabs starts plainly.
		Intent i0 = getIntent();		
		if (hasMelnevexScheme(i0)) {
			pendingIntent = i0;
		}

		showSplash();
        ResourceLoader.log("OOKBEEDEBUG", "test");
	}
	
	@Override protected void onStart(){
		super.onStart();
	}
	
	private void showSplash() {
		// Locked to portrait unless FragmentTabs.isTablet2 reports true.
		if (!FragmentTabs.isTablet2(this)) {
		    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		}
		setContentView(R.layout.activity_splash);
        ViewGroup content2 = (ViewGroup) findViewById(R.id.splash_content);
        // The splash_content group is hidden when the layout has one.
        if (content2 != null) {
            content2.setVisibility(View.GONE);
        }
		// Leaves the splash visible for 200 ms before the checks run.
		postNavigation(200);
	}
	
	private void postNavigation(int delay) {
		handler.postDelayed(new Runnable() {
			@Override public void run() {
                navigateToMain();
			}
		}, delay);
	}

    /**
     * Returns true when navigation must stop because another screen was opened, either the
     * permission request or the configuration checker; false means continue to FragmentTabs.
     */
    protected boolean checkPermissions() {
        PermissionRequest permissionRequest = new PermissionRequest(this, getString(R.string.permission_message), PermissionRequest.REQUIRED_PERMISSIONS);
        if (!permissionRequest.checkPermissions()) {
            permissionRequested = true;
            permissionRequest.request();
            return true;
        }

        if (checkConfigFile()) {
            return true;
        }

        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Back from the permission screen: the check runs again and asks again while any is missing.
        if (permissionRequested) {
            permissionRequested = false;
            navigateToMain();
        }
    }

    private void navigateToMain() {
        if (checkPermissions()) {
            return;
        }

        Intent i;
        if (pendingIntent != null) {
            // Copying keeps the melnevex URI and extras while setClass redirects the intent to
            // FragmentTabs.
            i = new Intent(pendingIntent);
            i.setClass(getApplicationContext(), FragmentTabs.class);
        } else {
            i = new Intent(getApplicationContext(), FragmentTabs.class);
        }
        startActivity(i);
        finish();
        // Called right after finish so the switch to FragmentTabs runs with no transition
        // animation.
        overridePendingTransition(0, 0);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 69 is the request code checkConfigFile uses for CheckerScreenActivity. RESULT_OK
        // continues like navigateToMain but without rechecking permissions; any other result shows
        // a toast and, 5000 ms later, finishes this activity and kills the process.
        if (69 == requestCode) {
            if (resultCode == RESULT_OK) {
                Intent i;
                if (pendingIntent != null) {
                    i = new Intent(pendingIntent);
                    i.setClass(getApplicationContext(), FragmentTabs.class);
                } else {
                    i = new Intent(getApplicationContext(), FragmentTabs.class);
                }
                startActivity(i);
                finish();
            } else {
                Toast.makeText(getApplication(), "error screen checker will close in 5 sec", Toast.LENGTH_SHORT).show();
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Splashscreen.this.finish();
                        android.os.Process.killProcess(android.os.Process.myPid());
                    }
                }, 5000);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Returns true when the checker screen was launched. An existing config.txt in the primary
     * directory is loaded; without it, a built-in configuration is chosen by device model. A
     * config.txt that fails to load goes straight to the checker without trying the model table.
     */
    private boolean checkConfigFile() {
        File configFile = new File(StorageManager.getPrimaryDir(), "config.txt");
        if (configFile.exists()) {
            if (AppUtils.loadConfig(configFile)) {
                return false;
            }
        } else {
            if (loadConfigForDevice()) {
                return false;
            }
        }

        Intent checker = new Intent(getApplicationContext(), CheckerScreenActivity.class);
        startActivityForResult(checker, 69);
        return true;
    }

    /**
     * Parses the string resource as JSON and copies four integer keys into four StorageManager
     * fields, then saves them. Any exception, such as bad JSON or a missing key, returns false and
     * the checker opens.
     */
    private boolean loadConfigFromResource(int resId) {
        String cfg = getResources().getString(resId);
        JSONObject config;
        try {
            config = new JSONObject(cfg);
            StorageManager.timeoutSeconds = config.getInt("verti_screen_width");
            StorageManager.batchSize = config.getInt("verti_screen_height");
            StorageManager.maxRetries = config.getInt("hori_screen_width");
            StorageManager.retryDelay = config.getInt("hori_screen_height");
            AppUtils.saveConfig();
            return true;
        } catch (Exception e) {
        }
        return false;
    }

    private boolean loadConfigForDevice() {
        // Lowercased so the cases below match regardless of case; matching is otherwise exact, so
        // any model not listed returns false.
        String model = Build.MODEL.toLowerCase();
        if (model == null) {
            return false;
        }

        switch (model) {
            case "galaxy nexus":
                return loadConfigFromResource(R.string.screen_config_galaxy_nexus);
            case "a1-380":
                return loadConfigFromResource(R.string.screen_config_a1_380);
            case "gt-n7000":
                return loadConfigFromResource(R.string.screen_config_gt_n7000);
            case "gt-i9100":
                return loadConfigFromResource(R.string.screen_config_gt_i9100);
            case "xt910":
                return loadConfigFromResource(R.string.screen_config_xt910);
            case "nexus 5":
                return loadConfigFromResource(R.string.screen_config_nexus_5);
            case "x9006":
                return loadConfigFromResource(R.string.screen_config_x9006);
            case "sm-n900":
                return loadConfigFromResource(R.string.screen_config_sm_n900);
            case "gt-n7100":
                return loadConfigFromResource(R.string.screen_config_gt_n7100);
            case "sm-g900f":
                return loadConfigFromResource(R.string.screen_config_sm_g900f);
            case "gt-p5200":
                return loadConfigFromResource(R.string.screen_config_gt_p5200);
            case "gt-i9200":
                return loadConfigFromResource(R.string.screen_config_gt_i9200);
            case "gt-p5100":
                return loadConfigFromResource(R.string.screen_config_gt_p5100);
            case "me370t":
                return loadConfigFromResource(R.string.screen_config_me370t);
            case "gt-n5100":
                return loadConfigFromResource(R.string.screen_config_gt_n5100);
            case "gt-i9300":
                return loadConfigFromResource(R.string.screen_config_gt_i9300);
            case "gt-i9500":
                return loadConfigFromResource(R.string.screen_config_gt_i9500);
        }

        return false;
    }

    @Override protected void onNewIntent(Intent intent) {
       super.onNewIntent(intent);
       // Only getIntent changes; pendingIntent was captured in onCreate, so a new intent does not
       // change where navigation goes.
       setIntent(intent);
    }

    private boolean hasMelnevexScheme(Intent intent) {
        // True only for a non-null intent whose data URI scheme equals "melnevex" exactly, case
        // included.
        return (intent != null && intent.getData() != null && intent.getData().getScheme() != null && intent.getData().getScheme().equals("melnevex"));
    }
	
	/**
	 * Back does nothing, so the splash cannot be left before navigation runs.
	 */
	@Override public void onBackPressed() {
		// disable back navigation
	}	
}

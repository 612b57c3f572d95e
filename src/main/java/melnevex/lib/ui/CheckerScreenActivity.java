package melnevex.lib.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;

public class CheckerScreenActivity extends Activity {
    private LinearLayout contentLayout;

    /**
     * These static flags survive the recreation caused by the orientation change. The first run
     * measures portrait and forces landscape, and the recreated activity then measures landscape.
     */
    private static boolean firstPassDone = false;

    private static boolean secondPassDone = false;

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);//代码设置无标题
        this.getWindow()
                .setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                        WindowManager.LayoutParams.FLAG_FULLSCREEN);

        contentLayout = new LinearLayout(CheckerScreenActivity.this);
        contentLayout.setLayoutParams(
                new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
        contentLayout.addView(new View(CheckerScreenActivity.this));
        setContentView(contentLayout);
        setTheme(android.R.style.Theme_Holo);

        // The dialog covers the screen while the orientation flips during measurement.
        ProgressDialog.show(this, "Please wait Optimizing", "Optimizing");

        final Handler handler = new Handler();

        if (!firstPassDone) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);

            // The 1 s delay lets layout finish, so the width and height read are real sizes and
            // not 0.
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    StorageManager.timeoutSeconds = contentLayout.getWidth();
                    StorageManager.batchSize = contentLayout.getHeight();

                    setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);

                    firstPassDone = true;
                }
            }, 1000);
        } else if (!secondPassDone) {
            handler.postDelayed(new Runnable() {
                @Override public void run() {
                    StorageManager.maxRetries = contentLayout.getWidth();
                    StorageManager.retryDelay = contentLayout.getHeight();

                    secondPassDone = true;

                    // The result code reports whether the measured sizes were saved.
                    if (AppUtils.saveConfig()) {
                        setResult(RESULT_OK);
                    } else {
                        setResult(RESULT_CANCELED);
                    }

                    finish();
                }
            }, 1000);
        }
    }

    /**
     * Back is ignored so the two-pass measurement cannot be interrupted halfway.
     */
    @Override public void onBackPressed() {
        //do nothing
    }
}

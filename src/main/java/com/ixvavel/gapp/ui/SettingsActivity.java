/*
 * Builds the settings screen from the preferences XML and fills the account entry from the shared
 * preferences file "ixvavel". It wires entries for sign-out, sharing, rating, support and code
 * redemption. Sign-out and redemption both check the network, show the progress dialog and run an
 * ApiClient call in an AsyncTask; the result is handled on the main thread, and only while the
 * activity is started. A redeemed code, or a url returned by request 104, ends the activity with
 * RESULT_OK and a "url" extra. Sign-out clears user data through FileManager and ends with
 * RESULT_OK and no data.
 */
package com.ixvavel.gapp.ui;

import android.app.ActionBar;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.MenuItem;

import com.crashlytics.android.Crashlytics;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.R;
import com.ixvavel.gapp.StreamText;
import com.ixvavel.gapp.storage.FileManager;
import com.ixvavel.gapp.util.AppUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class SettingsActivity extends PreferenceActivity {

    private SharedPreferences prefs;
    /**
     * True between onStart and onStop; the AsyncTask callbacks and showError check it so no dialog
     * is shown after the activity has stopped.
     */
    private boolean started;
    private ProgressDialog progressDialog;

    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Crashlytics.start(this);

        // getActionBar exists only from API 11 (HONEYCOMB), so older versions skip the home-as-up
        // setup.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
        	ActionBar actionBar = getActionBar();
        	if(actionBar != null) {
            	actionBar.setDisplayOptions(ActionBar.DISPLAY_SHOW_HOME | ActionBar.DISPLAY_HOME_AS_UP | ActionBar.DISPLAY_SHOW_TITLE);
        	}
        }

        prefs = getSharedPreferences("ixvavel", Context.MODE_PRIVATE);
		progressDialog = DialogHelper.showProgressDialog(this, getString(R.string.progress_message));

        addPreferencesFromResource(R.xml.preferences);
        
        // Each key looked up here must exist in R.xml.preferences, since findPreference returns
        // null for an unknown key and the next call on it would throw.
        Preference account = findPreference("pref_account");
        // Missing account values show as empty text.
        account.setTitle(prefs.getString("account_name", ""));
        account.setSummary(prefs.getString("account_email", ""));
        
        Preference logout = findPreference("pref_logout");
        logout.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                logout();
				return true;
			}
		});

		findPreference("pref_version").setSummary(AppUtils.getAppVersionName(this));
        
		findPreference("pref_share").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                share();
				return true;
			}
		});

		findPreference("pref_rate").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                rateApp();
				return true;
			}
		});

		findPreference("pref_contact").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                contactSupport();
				return true;
			}
		});

		findPreference("pref_redeem").setOnPreferenceClickListener(new Preference.OnPreferenceClickListener() {
			public boolean onPreferenceClick(Preference preference) {
                redeem();
				return true;
			}
		});
	}

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.log("Starting SettingsActivity");
        started = true;
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log("Stopping SettingsActivity");
        started = false;
    }

    /**
     * Returns true for every item, so every item counts as handled; only the home button does
     * anything, by running the default back behaviour.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
    	if(item.getItemId() == android.R.id.home) {
    		super.onBackPressed();
    	}
    	return true;
    }

    private void logout() {
        // Without a network, only the no-network alert appears; no request is sent and no progress
        // dialog is shown.
        if (!AppUtils.isNetworkAvailable(this)) {
            showError(new StreamText(BaseActivity.STATUS_NO_NETWORK));
            return;
        }
        progressDialog.show();
        new AsyncTask<Void, Void, StreamText>() {
            @Override
            protected StreamText doInBackground(Void... voids) {
                return doLogoutRequest(voids);
            }

            @Override
            protected void onPostExecute(StreamText result) {
                handleLogoutResult(result);
            }

            protected StreamText doLogoutRequest(Void... voids) {
                // Runs on the background thread. A missing device_id returns STATUS_NO_DEVICE_ID
                // without calling the server, and the result handler then reports it as an error.
                String deviceId = prefs.getString("device_id", null);
                if (deviceId == null) {
                    return new StreamText(BaseActivity.STATUS_NO_DEVICE_ID);
                }
                return ApiClient.getInstance().deregisterDevice(deviceId);
            }

            // From API 11 the task goes on the thread pool executor, so it runs alongside other
            // AsyncTasks instead of queueing behind them on the default serial executor.
            public void runTask() {
                if (Build.VERSION.SDK_INT >= 11) {
                    super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    super.execute(new Void[0]);
                }
            }

            protected void handleLogoutResult(StreamText response) {
                /* the activity may have been stopped meanwhile */
                if (!started) {
                    return;
                }
                progressDialog.dismiss();
                // User data is cleared and the activity finishes with RESULT_OK whatever the
                // status. A non-200 status, including STATUS_NO_DEVICE_ID, only adds an error
                // alert first.
                if (response.statusCode != 200) {
                    showError(response);
                }
                new FileManager(SettingsActivity.this).clearUserData();
                setResult(RESULT_OK);
                finish();
            }
        }.runTask();
    }

    /**
     * The subject is the app name followed by " on Android", and the body adds a store link. The
     * chooser opens only if some app can handle ACTION_SEND with text/plain.
     */
    private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("text/plain");
		String text = getString(R.string.app_name) + " on Android";
		intent.putExtra(Intent.EXTRA_SUBJECT, text);
		text += ": https://play.google.com/store/apps/details?id=com.example.app";
		intent.putExtra(Intent.EXTRA_TEXT, text);
		if (intent.resolveActivity(getPackageManager()) != null) {
			startActivity(Intent.createChooser(intent, "Tell via"));
		}
    }

    /**
     * Opens the store page through a market URI built from this package name; if no app handles
     * it, the exception is only printed.
     */
    private void rateApp() {
        Uri uri = Uri.parse("market://details?id=" + this.getPackageName());
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        try {
             startActivity(intent);
        } catch (ActivityNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void contactSupport() {
    	Intent intent = new Intent(this, WebViewActivity.class);
		intent.putExtra("url", "http://readwell.example/support.html");
		startActivity(intent);
		// Applies the custom enter and exit animations to the WebViewActivity transition just
		// started.
		overridePendingTransition(R.anim.activity_enter, R.anim.activity_exit);
    }

    private void redeem() {
        // The submitted text goes unchanged to redeemCode as the code to activate.
        DialogHelper.showTextInput(this, new DialogHelper.TextSubmitListener() {
            public void onTextSubmit(String text) {
                redeemCode(text);
            }
        });
    }

    private void redeemCode(final String code) {
        if (!AppUtils.isNetworkAvailable(this)) {
            showError(new StreamText(BaseActivity.STATUS_NO_NETWORK));
            return;
        }
        progressDialog.show();
        new AsyncTask<Void, Void, StreamText>() {
            @Override
            protected StreamText doInBackground(Void... voids) {
                return doRedeemRequest(voids);
            }

            @Override
            protected void onPostExecute(StreamText result) {
                handleRedeemResult(result);
            }

            protected StreamText doRedeemRequest(Void... voids) {
                // Runs off the main thread; its StreamText reaches handleRedeemResult on the main
                // thread.
                return ApiClient.getInstance().activateCode(code);
            }

            public void runTask() {
                if (Build.VERSION.SDK_INT >= 11) {
                    super.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, new Void[0]);
                } else {
                    super.execute(new Void[0]);
                }
            }

            protected void handleRedeemResult(StreamText response) {
                /* the activity may have been stopped meanwhile */
                if (!started) {
                    return;
                }
                progressDialog.dismiss();
                handleResponse(response);
            }
        }.runTask();
    }

    /**
     * A 200 body must be JSON with title and url strings: the title becomes a confirm dialog, and
     * its OK button finishes with that url. A missing key or bad JSON only prints the stack trace,
     * so no dialog appears. Status 405 and 406 get their own redeem alerts, and any other status
     * gets the generic or no-network alert.
     */
    private void handleResponse(StreamText response) {
        if (response.statusCode == 200) {
            try {
                JSONObject obj = new JSONObject(response.getText());
                final String title = obj.getString("title");
                final String url = obj.getString("url");
                DialogInterface.OnClickListener okListener = new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface di, int i) {
                        finishWithUrl(url);
                    }
                };
                DialogHelper.showConfirm(this, null, title, okListener);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (response.statusCode == 405) {
            DialogHelper.showAlert(this, "Readwell - " + getString(R.string.redeem_title),
                    getString(R.string.redeem_not_allowed), null);
        } else if (response.statusCode == 406) {
            DialogHelper.showAlert(this, "Readwell - " + getString(R.string.redeem_title),
                    getString(R.string.redeem_not_acceptable), null);
        } else {
            showError(response);
        }
    }

    /**
     * Uses the same "url" extra and RESULT_OK as BaseActivity.setResultUrl.
     */
    private void finishWithUrl(String url) {
        Intent data = new Intent();
        data.putExtra("url", url);
        setResult(RESULT_OK, data);
        finish();
    }

    private void showError(StreamText response) {
        if (!started) {
            return;
        }
        String alertMessage;
        // Only STATUS_NO_NETWORK gets the no-network text; every other code, HTTP or negative,
        // gets the generic message with no code shown.
        if (response.statusCode != BaseActivity.STATUS_NO_NETWORK) {
            alertMessage = getString(R.string.error_generic);
        } else {
            alertMessage = getString(R.string.error_no_network);
        }
        DialogHelper.showAlert(this, "Readwell", alertMessage, null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request 104 with RESULT_OK passes its url on; all other results are ignored.
        if (resultCode != RESULT_OK) {
            return;
        }
        if (requestCode == 104) {
            finishWithUrl(data.getStringExtra("url"));
        }
    }

}

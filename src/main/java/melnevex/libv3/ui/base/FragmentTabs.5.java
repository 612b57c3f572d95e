package melnevex.libv3.ui.base;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentActivity;
import com.appconfig.AppConfig;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;
import java.util.Observer;
import melnevex.lib.DateFormatter;
import melnevex.lib.DownloadQueue;
import melnevex.lib.MagazineManager;
import melnevex.lib.analytic.ObAppCompatActivity;
import melnevex.lib.config.StorageManager;
import melnevex.lib.debug.DebugSettings;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.services.message.GetCountNewMessageCore;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.lib.ui.dialog.ParentalControlDialog;
import melnevex.lib.ui.downloadqueue.DownloadQueueFragment;
import melnevex.libv3.R;
import melnevex.libv3.ResourceLoader;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.custom.menusheet.BottomSheetLayout;
import melnevex.libv3.ui.item.MessageDialog;
import melnevex.libv3.utilities.SettingsActivity;

public class FragmentTabs extends ObAppCompatActivity implements Observer {

	public static final int REQUEST_CODE = 1122;
	public static final int TAB_FIRST = 0;
	public static final int TAB_SECOND = 1;
	public static final int TAB_THIRD = 2;

	public static String lastTag;

	public static FragmentActivity activity;
	private SharedPreferences preferences;
	public TabSwitcher currentTabFragment;

	private RelativeLayout badgeLayout;
	private TextView badgeText;

	private Handler handler = new Handler();

	private boolean appMessagePending = false;
	private boolean userMessagePending = false;

	private int appMessageCount = 0;
	private int previousTab = 0;

	private ImageButton downloadQueueButton;
	private ImageButton parentalControlButton;
	private ViewGroup contentContainer;

	private static ImageView backButtonView;
	private static ImageView headerImageView;
	private static TextView titleText;
	private static TextView subtitleText;
	private static ImageView avatarImage;

	public static boolean featureFlagG;
	public static boolean featureFlagH;
	public static boolean featureFlagI;
	public static boolean featureFlagJ;
	public static boolean featureFlagK;
	public static boolean featureFlagL;
	public static boolean featureFlagM;
	public static boolean featureFlagN;
	public static boolean featureFlagO;
	public static boolean featureFlagP;
	public static boolean featureFlagQ;
	public static boolean featureFlagR;
	public static boolean featureFlagS;
	public static boolean featureFlagT;
	public static boolean featureFlagU;
	public static boolean featureFlagV;

	public static boolean autoLoginFlag;
	public static boolean autoSyncFlag;

	public static boolean featureFlagY;
	public static boolean featureFlagZ;

	public static boolean featureFlagCapA;
	public static boolean featureFlagCapB;
	public static boolean featureFlagCapC;
	public static boolean featureFlagCapD;
	public static boolean featureFlagCapE;
	public static boolean featureFlagCapF;
	public static boolean featureFlagCapG;
	public static boolean featureFlagCapH;
	public static boolean featureFlagCapI;
	public static boolean featureFlagCapJ;
	public static boolean featureFlagCapK;
	public static boolean featureFlagCapL;
	public static boolean featureFlagCapM;

	private DrawerMenu analyticsTracker;
	private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

	private void requestMessageFromServiceSetup() {
		List<MessageInfo> mListAllOffline = loadOfflineMessages(true);
		List<MessageInfo> userListAllOffline = loadOfflineMessages(false);

		// Only the newest stored app message is used: its id is sent as the cursor with "n" and a
		// limit of 1, so a non-empty reply means something newer than the local copy exists.
		if (mListAllOffline.size() > 0) {
			String app_msg_id = "" + mListAllOffline.get(0).getId();
			// A failed request is ignored, so no dialog appears and nothing is retried here.
			com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestMessageInfo(
					StorageManager.folderName, app_msg_id, "n", 1, true);
			spiceManager.execute(request, new RequestListener<GetMessageCore>() {
				@Override
				public void onRequestFailure(SpiceException spiceException) {
				}

				@Override
				public void onRequestSuccess(GetMessageCore result) {
					handleMessageResponse(result);
				}
			});
		}

		if (UserManager.getInstance().getSession().getSettings()) {
			// Both lists are read before this branch, so the user list is loaded from the user's
			// own preferences even when the logged-out path would not need it.
			if (!messageDialogShown && userListAllOffline.size() > 0) {

				String user_msg_id = "" + userListAllOffline.get(0).getId();
				// Returning here also stops the method, but the app message request above has
				// already been sent.
				if (!AppConfig.featureFlagC) {
					return;
				}
				String melnevexId = UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId();

				com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestUserMessageInfo(
						StorageManager.folderName, melnevexId, user_msg_id, "n", 1, true);
				spiceManager.execute(request, new RequestListener<GetMessageCore>() {
					@Override
					public void onRequestFailure(SpiceException spiceException) {
					}

					@Override
					public void onRequestSuccess(GetMessageCore result) {
						handleMessageResponse(result);
					}
				});
			}
		}
	}

	/**
	 * Both the app and user message requests end here, so the messageDialogShown check allows at
	 * most one MessageDialog even when both replies return content.
	 */
	private void handleMessageResponse(GetMessageCore m) {
		if (m.getData().getList().size() > 0) {
			if (!messageDialogShown) {
				MessageDialog md = new MessageDialog(true, tabCallbacks, spiceManager, this);
				md.show(getSupportFragmentManager(), "");
				messageDialogShown = true;
			}

		}
	}

	/**
	 * The cursor, action and limit are passed through unchanged, and the profile user id is sent
	 * alongside the melnevex id.
	 */
	private void requestGetNotificationInfo(String cursor, String action, int limit) {
		if (!AppConfig.featureFlagC) {
			return;
		}
		String melnevexId = UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId();

		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestGetUserNotificationInfo(
				StorageManager.folderName, melnevexId, cursor, action, limit,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
		spiceManager.execute(request, new RequestListener<GetNotificationsCore>() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// On failure the badge falls back to the unread count of the stored list, so it
				// shows the last known state rather than zero.
				List<NotificationsInfo> mListAllOffline = loadOfflineNotifications();
				int count = countUnreadNotifications(mListAllOffline);
				analyticsTracker.setNotificationBadge(String.valueOf(count));
				analyticsTracker.refresh();

			}

			@Override
			public void onRequestSuccess(GetNotificationsCore m) {

				// A reply without data leaves the stored list, the badge and notificationInfo as
				// they were.
				if (m.getData() == null) {
					Toast.makeText(FragmentTabs.this, "data is null", Toast.LENGTH_SHORT).show();
				} else {
					List<NotificationsInfo> list = m.getData().getList();
					ListNotificationInfo newData = m.getData();

					SharedPreferences preferences = DateFormatter.getUserPreferences(FragmentTabs.this,
							UserManager.getInstance().getSession().getAccount().getProfile().getUserId());

					// Keep the read state of notifications already stored offline
					List<NotificationsInfo> mListAllOffline = loadOfflineNotifications();
					// Matching is by id, so a notification read locally stays read after a
					// refresh. The loop costs online size times offline size.
					if (mListAllOffline.size() > 0) {
						for (NotificationsInfo online : list) {
							for (int i = 0; i < mListAllOffline.size(); i++) {
								// Ids are compared with ==, which gives value equality only if
								// getId returns a primitive.
								if (mListAllOffline.get(i).getId() == online.getId()) {
									online.setRead(mListAllOffline.get(i).isRead());
								}
							}
						}
					}
					newData.setList(list);
					Gson gson = new Gson();
					String json = gson.toJson(list);

					Log.d("database", "save notification home");
					// The merged list is written with apply, so it is saved asynchronously. A
					// crash right after this line can lose the write.
					preferences.edit().putString("key_offline_notification", json).apply();

					int count = countUnreadNotifications(list);
					analyticsTracker.setNotificationBadge(String.valueOf(count));
					analyticsTracker.refresh();
					notificationInfo = newData;
				}
			}
		});

	}

	/**
	 * A null list counts as zero unread.
	 */
	private int countUnreadNotifications(List<NotificationsInfo> list) {
		int count = 0;
		if (list != null) {
			for (NotificationsInfo item : list) {
				if (!item.isRead()) {
					count++;
				}
			}
		}
		return count;
	}

	/**
	 * A missing key, an empty string or JSON that fails to parse all return an empty list. A
	 * stored JSON "null" gives null from Gson, and that null is returned as is.
	 */
	private List<NotificationsInfo> loadOfflineNotifications() {
		SharedPreferences preferences = DateFormatter.getUserPreferences(FragmentTabs.this,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
		String json = preferences.getString("key_offline_notification", "");
		List<NotificationsInfo> mListAll = new ArrayList<NotificationsInfo>();
		if (!json.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<NotificationsInfo>>() {
			}.getType();
			List<NotificationsInfo> tmp;
			try {
				tmp = gson.fromJson(json, type);
				mListAll = tmp;
			} catch (Exception e) {
			}
			Log.d("database", "get data from SharedPreferences in home");
		}
		return mListAll;
	}

	/**
	 * isApp chooses app-wide preferences with key_app_message, or the current user's preferences
	 * with key_user_message. This also overwrites the preferences field as a side effect.
	 */
	private List<MessageInfo> loadOfflineMessages(boolean isApp) {
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		preferences = DateFormatter.getAppPreferences(this);
		String key = "key_app_message";
		if (!isApp) {
			preferences = DateFormatter.getUserPreferences(this,
					UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
			key = "key_user_message";
		}
		String json = preferences.getString(key, "");
		if (!json.isEmpty()) {
			Gson gson = new Gson();

			Type type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			List<MessageInfo> tmp;
			try {
				tmp = gson.fromJson(json, type);
				mList = tmp;
			} catch (Exception e) {
			}
			Log.d("database", "get message from SharedPreferences");
		}
		return mList;
	}

	/**
	 * msgId is sent as a string cursor. The reply value becomes appMessageCount.
	 */
	private void requestAppMessageCount(int msgId) {

		System.out.println("adsad");
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestCountNewMessage(
				StorageManager.folderName, "" + msgId);
		spiceManager.execute(request, new RequestListener<GetCountNewMessageCore>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {
			}

			@Override
			public void onRequestSuccess(GetCountNewMessageCore result) {

				ResourceLoader.log("message", "service1");
				appMessagePending = true;
				appMessageCount = 0;
				appMessageCount = result.getData().getValue();
				// previousTab holds the last server count of user messages, not a tab index. When
				// logged in the badge total is: new app count + new user count + unread stored app
				// + unread stored user. For example 2 + 1 + 3 + 0 = 6.
				int pending = UserManager.getInstance().getSession().getSettings() ? appMessageCount + previousTab + countAppMessages()
						+ countUserMessages() : appMessageCount + previousTab + countAppMessages();
				// This sets the app-side flag. When logged in, the badge only changes once the
				// user count has also arrived.
				updateMessageBadge(pending);
				analyticsTracker.refresh();

			}
		});

	}

	private void requestUserMessageCount(int userMsgId) {

		if (!AppConfig.featureFlagC) {
			return;
		}
		String melnevexId = UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexId();
		com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request = ObServiceContext.getInstance().requestUserCountNewMessage(
				StorageManager.folderName, melnevexId, "" + userMsgId,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());
		spiceManager.execute(request, new RequestListener<GetCountNewMessageCore>() {

			@Override
			public void onRequestFailure(SpiceException spiceException) {

			}

			@Override
			public void onRequestSuccess(GetCountNewMessageCore result) {
				ResourceLoader.log("message", "service2");
				userMessagePending = true;
				// The user-side total always includes the stored user messages, whatever the login
				// state.
				previousTab = 0;
				previousTab = result.getData().getValue();
				// If the app count has not arrived yet, appMessageCount is still its previous
				// value, which starts at 0, so the sum can lag until that reply comes.
				int totalPending = countUserMessages() + previousTab + appMessageCount + countAppMessages();
				ResourceLoader.log("message", appMessageCount + "+" + previousTab);
				updateMessageBadge(totalPending);
				analyticsTracker.refresh();

			}
		});

	}

	// The badge is set only once the count request matching the login state has answered
	private void updateMessageBadge(int pending) {

		// Both flags are cleared after a display, so a later reply shows again only after its own
		// flag is set once more.
		if (UserManager.getInstance().getSession().getSettings()) {
			if (userMessagePending) {
				analyticsTracker.setMessageBadge("" + pending);
				userMessagePending = false;
				appMessagePending = false;
			}
		} else {
			if (appMessagePending) {
				analyticsTracker.setMessageBadge("" + pending);

				userMessagePending = false;
				appMessagePending = false;
			}
		}
	}

	/**
	 * The first assignment is overwritten at once; only the user-scoped preferences are read.
	 * There is no try/catch here, unlike the other loaders, so malformed stored JSON throws out of
	 * this method.
	 */
	private int countUserMessages() {
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		preferences = DateFormatter.getAppPreferences(this);

		preferences = DateFormatter.getUserPreferences(this,
				UserManager.getInstance().getSession().getAccount().getProfile().getUserId());

		String json = preferences.getString("key_user_message", "");
		if (!json.isEmpty()) {
			Gson gson = new Gson();

			Type type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			List<MessageInfo> tmp;

			tmp = gson.fromJson(json, type);
			mList = tmp;

			Log.d("database", "get user message from SharedPreferences in home");
		}
		int pending = 0;
		if (mList.size() > 0) {
			int j = 0;
			// Only the first 25 messages are counted
			for (MessageInfo msg : mList) {
				if (j >= 25) {
					break;
				}
				if (!msg.isRead()) {
					pending++;
				}
				j++;

			}
		}
		return pending;
	}

	private int countAppMessages() {
		String json = DateFormatter.getAppPreferences(this).getString("key_app_message", "");
		List<MessageInfo> mList = new ArrayList<MessageInfo>();
		if (!json.isEmpty()) {
			Gson gson = new Gson();
			Type type = new TypeToken<List<MessageInfo>>() {
			}.getType();
			List<MessageInfo> tmp;
			try {
				tmp = gson.fromJson(json, type);
				mList = tmp;
			} catch (Exception e) {
			}
			Log.d("database", "get app message from SharedPreferences in home");
		}
		int pending = 0;
		if (mList.size() > 0) {

			int j = 0;
			// As in countUserMessages, only the first 25 stored messages are looked at, so each
			// stored count is at most 25.
			for (MessageInfo msg : mList) {
				if (j >= 25) {
					break;
				}
				if (!msg.isRead()) {
					pending++;
				}
				j++;

			}

		}
		return pending;
	}

	/**
	 * Both refresh flags are reset to false in one editor so they are committed together.
	 */
	private void resetRefreshFlags() {
		SharedPreferences.Editor editor = DateFormatter.getAppPreferences(getApplicationContext()).edit();
		editor.putBoolean("key_categories_follow_refresh", false);
		editor.putBoolean("key_follow_refresh", false);
		editor.apply();
	}

	/**
	 * The flags are read into public statics, so other classes see them only after this method has
	 * run. Each activity creation overwrites them.
	 */
	private void loadFeatureFlags() {

		featureFlagG = getResources().getBoolean(R.bool.feature_flag_g);
		featureFlagH = getResources().getBoolean(R.bool.feature_flag_h);
		featureFlagI = getResources().getBoolean(R.bool.feature_flag_i);
		featureFlagJ = getResources().getBoolean(R.bool.feature_flag_j);
		featureFlagK = getResources().getBoolean(R.bool.feature_flag_k);
		featureFlagL = getResources().getBoolean(R.bool.feature_flag_l);
		featureFlagM = getResources().getBoolean(R.bool.feature_flag_m);
		featureFlagN = getResources().getBoolean(R.bool.feature_flag_n);
		featureFlagO = getResources().getBoolean(R.bool.feature_flag_o);
		featureFlagP = getResources().getBoolean(R.bool.feature_flag_p);
		featureFlagQ = getResources().getBoolean(R.bool.feature_flag_q);
		featureFlagR = getResources().getBoolean(R.bool.feature_flag_r);
		featureFlagS = getResources().getBoolean(R.bool.feature_flag_s);
		featureFlagU = getResources().getBoolean(R.bool.feature_flag_u);
		featureFlagT = getResources().getBoolean(R.bool.feature_flag_t);
		featureFlagV = getResources().getBoolean(R.bool.feature_flag_v);

		featureFlagCapB = getResources().getBoolean(R.bool.feature_flag_cap_b);
		featureFlagCapA = getResources().getBoolean(R.bool.feature_flag_cap_a);

		featureFlagY = getResources().getBoolean(R.bool.feature_flag_y);
		featureFlagZ = getResources().getBoolean(R.bool.feature_flag_z);

		featureFlagCapC = getResources().getBoolean(R.bool.feature_flag_cap_c);
		featureFlagCapI = getResources().getBoolean(R.bool.feature_flag_cap_i);
		featureFlagCapJ = getResources().getBoolean(R.bool.feature_flag_cap_j);
		featureFlagCapD = getResources().getBoolean(R.bool.feature_flag_cap_d);
		autoLoginFlag = getResources().getBoolean(R.bool.auto_login);
		autoSyncFlag = getResources().getBoolean(R.bool.auto_sync);

		featureFlagCapE = getResources().getBoolean(R.bool.feature_flag_cap_e);
		featureFlagCapF = getResources().getBoolean(R.bool.feature_flag_cap_f);
		featureFlagCapG = getResources().getBoolean(R.bool.feature_flag_cap_g);
		featureFlagCapM = getResources().getBoolean(R.bool.feature_flag_cap_m);
		featureFlagCapH = getResources().getBoolean(R.bool.feature_flag_cap_h);
		featureFlagCapK = getResources().getBoolean(R.bool.feature_flag_cap_k);
		featureFlagCapL = getResources().getBoolean(R.bool.feature_flag_cap_l);


		// The static activity field must already be set before this point. It is used here and by
		// showBadgeCount and the toolbar setup.
		MagazineManager.getInstance().attach(activity, handler);

		// The toolbar views are held in static fields, so they refer to the most recently created
		// instance of this activity.
		currentTabFragment = new TabSwitcher(this, R.id.fragmentContainer, tabCallbacks);
		backButtonView = (ImageView) findViewById(R.id.toolbar_back);
		headerImageView = (ImageView) findViewById(R.id.toolbar_title);
		titleText = (TextView) findViewById(R.id.toolbar_title_text);
		subtitleText = (TextView) findViewById(R.id.toolbar_subtitle_text);
		avatarImage = (ImageView) findViewById(R.id.toolbar_avatar);

		badgeLayout = (RelativeLayout) findViewById(R.id.badgeLayout);
		downloadQueueButton = (ImageButton) findViewById(R.id.downloadQueueButton);
		badgeText = (TextView) findViewById(R.id.badgeText);
		parentalControlButton = (ImageButton) findViewById(R.id.parentalControlButton);
		contentContainer = (ViewGroup) findViewById(R.id.layout_content);

		// When featureFlagCapL is false, the content container is hidden and no bottom sheet is
		// set up. The null check allows layouts without that view.
		if (featureFlagCapL) {
			setNavigationVisible(true);
			getSharedInstance().init(this, (BottomSheetLayout) findViewById(R.id.bottom_sheet_layout), contentContainer,
					this.menuSheetListener);
		} else {
			if (contentContainer != null) {
				contentContainer.setVisibility(View.GONE);
			}
		}

		if (AppConfig.featureFlagA) {
			avatarImage.setVisibility(View.VISIBLE);
		}

		headerImageView.setOnClickListener(this.toolbarClickListener);
		titleText.setOnClickListener(this.toolbarClickListener);
		backButtonView.setOnClickListener(this.toolbarClickListener);

		setupDebugButton();
		setupToolbarButtons();

	}

	private boolean messageDialogShown;
	private ListNotificationInfo notificationInfo;

	private void setupDebugButton() {
		// Build mode 0 is treated as debug and mode 1 as tester. Any other mode hides the debug
		// label.
		final boolean isDebug = DebugSettings.BuildMode.getBuildMode(this) == 0;

		TextView debugTextView = (TextView) findViewById(R.id.debugTextView);
		if (!isDebug && DebugSettings.BuildMode.getBuildMode(this) != 1) {
			debugTextView.setVisibility(View.GONE);
		} else {
			debugTextView.setVisibility(View.VISIBLE);
			debugTextView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent intent = new Intent(FragmentTabs.this, SettingsActivity.class);
					startActivity(intent);
					Snackbar snack;
					if (isDebug) {
						snack = Snackbar.make(findViewById(android.R.id.content),
								"This is DEBUG build (non-crashlytics)", Snackbar.LENGTH_LONG);
					} else {
						snack = Snackbar.make(findViewById(android.R.id.content),
								"This is Tester build (with-crashlytics)", Snackbar.LENGTH_LONG);
					}
					snack.g();
				}
			});
		}
	}

	private void setupToolbarButtons() {
		// On tablets the subtitle is centred; on other devices it is placed to the right of the
		// toolbar title image.
		if (FragmentTabs.isTablet2(activity)) {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) FragmentTabs.subtitleText.getLayoutParams();
			p.addRule(RelativeLayout.CENTER_IN_PARENT);
			FragmentTabs.subtitleText.setLayoutParams(p);
		} else {
			RelativeLayout.LayoutParams p = (RelativeLayout.LayoutParams) FragmentTabs.subtitleText.getLayoutParams();
			p.addRule(RelativeLayout.RIGHT_OF, R.id.toolbar_title);
			FragmentTabs.subtitleText.setLayoutParams(p);
		}
		// The badge shows pending items plus all items from the download queue, summed.
		int size = DownloadQueue.getInstance().getPendingItems().size();
		size += DownloadQueue.getInstance().getAllItems().size();
		showBadgeCount(size);

		final DownloadQueue.QueueChangeListener downloadBadgeListener = new DownloadQueue.QueueChangeListener() {

			@Override
			public void onQueueChanged() {
				int size = DownloadQueue.getInstance().getPendingItems().size();
				size += DownloadQueue.getInstance().getAllItems().size();
				showBadgeCount(size);
			}
		};

		// The listener is added on every setup and is not removed here, so the queue keeps a
		// reference to this activity.
		DownloadQueue.getInstance().addQueueListener(downloadBadgeListener);

		updateParentalControlVisibility(activity);
		parentalControlButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ParentalControlDialog passwordDialog = new ParentalControlDialog(activity,
						FragmentTabs.isTablet2(activity), true) {

					@Override
					public void update(Observable observable, Object data) {

					}

					@Override
					protected void restoreCore() {

					}

					@Override
					public void onPasswordResult(boolean isVerified) {
						// Only a failed verification closes the dialog here. A verified result
						// leaves it open.
						if (!isVerified) {
							dismiss();
						}
					}
				};

				passwordDialog.setOverlayColor(getResources().getColor(R.color.overlay_background));
				passwordDialog.show(getSupportFragmentManager(), "");
			}
		});
		downloadQueueButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				DownloadQueueFragment fragment = new DownloadQueueFragment(AppConfig.featureFlagA, true);
				fragment.setBackgroundColor(getResources().getColor(R.color.overlay_background));
				fragment.show(getSupportFragmentManager(), "");
			}
		});
	}

	/**
	 * Queue callbacks may come from other threads, so the view update is posted to the UI thread
	 * through the static activity. A count of zero or less hides the badge.
	 */
	public void showBadgeCount(final int count) {
		activity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (count > 0) {
					badgeLayout.setVisibility(View.VISIBLE);
					badgeText.setText("" + count);
				} else {
					badgeLayout.setVisibility(View.GONE);
				}

			}
		});

	}
}

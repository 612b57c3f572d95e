/*
 * Builds a navigation drawer as a sectioned ListView and turns taps on its rows into navigation
 * calls. buildMenu wraps fixed lists of MenuItem2 rows in ArrayAdapters, a cached RecyclerView
 * category grid, and a header adapter whose first header is a profile card, then joins them in a
 * new SectionedListAdapter set on the list. Per-row boolean flags, written by setItemEnabled from
 * resource booleans and the session's test-user status, are read only when bindMenuItem binds a
 * row, so flag changes show after the list redraws. Taps close the drawer at once and post the
 * actual action after ANIMATION_DELAY_MS on a lazily created Handler; the action goes to the
 * navigator callback, the current ScreenHolder screen, or a web view activity. selectedItemId is
 * shared by click handling, row binding and the grid, and decides which row is highlighted.
 */
package melnevex.libv3.ui.base;
import melnevex.libv3.R;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.AnalyticsApplication;
import melnevex.lib.adapter.SectionedListAdapter;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.account2.ProfileDetailInfo;
import melnevex.lib.ui.custom.AnchoredPopup;
import melnevex.lib.ui.list.CircleTransform;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.ui.base.dialog.PurchaseCartFragment;
import melnevex.libv3.ui.base.dialog.UserProfileDialog;
import melnevex.libv3.ui.base.fragments.RequestCodes;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.OpenWebView;

import org.apache.http.message.BasicNameValuePair;

/**
 * Holds the drawer, its list and the callbacks for one drawer. The constructor only wires tap
 * handling; the list has no adapter until refreshMenu runs buildMenu, and the flag fields below
 * are read each time a row is bound.
 */
public class DrawerMenu extends RequestCodes {

	public static String imageQuery = "?width=300&height=300";
	private Activity activity;
	private FragmentActivity fragmentActivity;
	/**
	 * Receives the actions this class does not handle itself, as an index, a label or a value, for
	 * example index 909 for the inbox row.
	 */
	private SelectionCallback navigator;
	private TabCallbacks callbacks;
	/**
	 * Recreated by setupProfileAdapter on every buildMenu call and null until the first one, so
	 * refreshMenuAdapter before refreshMenu throws a NullPointerException.
	 */
	private SectionedListAdapter menuAdapter;
	Context appContext;

	DrawerLayout drawerLayout;
	ListView menuList;
	/**
	 * Id of the highlighted row or grid cell. bindMenuItem and MenuGridAdapter.getView compare
	 * against it, and it changes on screen-type taps, grid taps and setSelectedItem.
	 */
	int selectedItemId;

	/**
	 * Built once by createCategoryAdapter and returned on every later build, so the grid's labels
	 * and enabled categories are fixed at the first buildMenu.
	 */
	private ArrayAdapter<MenuItem2> categoryAdapter;
	/**
	 * Overwritten by every createMenuAdapter call; buildMenu creates the categories6 adapter last,
	 * so after a build this holds the adapter of the section titled section_more.
	 */
	private ArrayAdapter<MenuItem2> mainAdapter;

	/**
	 * Shown in the profile header; the string "0" hides the count view instead of showing zero.
	 */
	private String pointsText = "0";
	private String ticketText = "0";

	// Show/hide flags for the menu items
	private boolean loginItemEnabled = true;
	private boolean profileItemEnabled = true;
	private boolean debugItemEnabled = true;

	private boolean homeItemEnabled = true;
	private boolean tourItemEnabled = true;
	private boolean categoryItem1Enabled = true;
	private boolean categoryItem2Enabled = true;
	private boolean categoryItem3Enabled = true;
	private boolean categoryItem4Enabled = true;

	private boolean newsItemEnabled = true;
	private boolean eventItemEnabled = true;
	private boolean inboxItemEnabled = true;

	private boolean rateItemEnabled = true;
	private boolean shareItemEnabled = true;
	/**
	 * Stored through setItemEnabled(99033), but bindMenuItem hides row 99033 without reading this
	 * flag.
	 */
	private boolean webLinkItemEnabled = false;

	private boolean termsItemEnabled = true;
	private boolean privacyItemEnabled = true;
	private boolean aboutItemEnabled = true;
	private boolean faqItemEnabled = true;
	/**
	 * Written through id 99036 in setItemEnabled and read when bindMenuItem binds row 99052, so
	 * the two ids share this one flag.
	 */
	private boolean supportItemEnabled = true;
	private boolean settingsItemEnabled = true;

	private boolean favoriteItemEnabled = true;
	private boolean historyItemEnabled = true;

	private boolean contactItemEnabled = true;

	private boolean logoutItemEnabled = true;

	private boolean spareItemEnabled = true;
	private boolean notificationItemEnabled = true;
	private boolean promoItemEnabled = true;

	/**
	 * Governs row 99019, the one labelled "Debug", while internalTestItemVisible governs row
	 * 99043, labelled "Internal Test".
	 */
	private boolean internalTestItemEnabled = true;
	private boolean internalTestItemVisible = true;

	private boolean rewardItemEnabled = true;
	private boolean spareItemEnabled2 = true;
	private boolean shopItemEnabled = true;
	private boolean unusedItemEnabled = true;

	/**
	 * Delay before a tapped action runs; every tap handler posts its action with this delay and
	 * then calls closeDrawer, so the drawer starts closing before the new screen or dialog is
	 * requested.
	 */
	private static final int ANIMATION_DELAY_MS = 350;

	/**
	 * Attached to the profile and reward rows by bindMenuItem. A tap on the row's action passes
	 * the tooltip text; null or empty text returns with no popup, otherwise popup_tooltip is
	 * inflated, filled with the text in Roboto loaded from assets on each tap, and shown by an
	 * AnchoredPopup anchored at the tapped view.
	 */
	private MenuItemView.ItemClickListener tooltipListener = new MenuItemView.ItemClickListener() {
		@Override
		public void onItemClick(View view, String text) {
			if (text == null || text.isEmpty()) {
				return;
			}
			View content = LayoutInflater.from(appContext)
					.inflate(R.layout.popup_tooltip, null);

			TextView tvTooltip = (TextView) content.findViewById(R.id.tv_tooltip);
			tvTooltip.setText(text);
			tvTooltip.setTypeface(Typeface.createFromAsset(appContext.getAssets(), "fonts/Roboto-Regular.ttf"));

			AnchoredPopup popup = new AnchoredPopup(view);
			popup.setContentView(content);
			popup.showAtAnchor();
		}
	};

	/**
	 * Created on first use by getHandler and shared by every delayed action here.
	 */
	private Handler handler;

	/**
	 * Only stores the references and wires the tap listener through init; the menu rows appear
	 * once refreshMenu is called.
	 */
	public DrawerMenu(Activity activity, Context appContext, DrawerLayout drawerLayout, ListView menuList,
					  SelectionCallback navigator, TabCallbacks callbacks, FragmentActivity fragmentActivity) {
		this.activity = activity;

		this.menuList = menuList;
		this.drawerLayout = drawerLayout;
		this.appContext = appContext;
		this.navigator = navigator;
		this.callbacks = callbacks;
		this.fragmentActivity = fragmentActivity;

		init();
	}

	/**
	 * Sets the drawer shadow and lock mode, then routes list taps. The tapped row is not read at
	 * tap time: the runnable calls onMenuItemSelected with the saved parent and position, so it
	 * reads the adapter as it stands 350 ms later.
	 */
	private void init() {
		drawerLayout.setDrawerShadow(R.drawable.drawer_shadow, 8388611);
		drawerLayout.setDrawerLockMode(0);

		menuList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(final AdapterView<?> parent, View view, final int position, long id) {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						onMenuItemSelected(parent, position);
					}
				}, ANIMATION_DELAY_MS);

				drawerLayout.closeDrawer(menuList);
			}
		});
	}

	/**
	 * new Handler() binds to the Looper of the calling thread. The first call comes from a tap
	 * listener, which runs on the main thread, so every posted action runs there too.
	 */
	final Handler getHandler() {
		if (handler == null) {
			handler = new Handler();
		}
		return handler;
	}

	/**
	 * Dispatches on the tapped row's id. Account rows 99020, 99044 and 99021 need a registered
	 * session: without one they show a toast, call setLoading(true) and return with the selection
	 * unchanged. Screen rows set selectedItemId and the subtitle, then ask the current
	 * ScreenHolder screen to showAlert(screen name, label). The remaining rows call the navigator,
	 * start OpenWebView, or only send analytics. An id with no branch does nothing beyond the
	 * drawer closing.
	 */
	private void onMenuItemSelected(AdapterView<?> arg0, final int position) {
		final MenuItem2 item = (MenuItem2) arg0.getItemAtPosition(position);

		// The reward and profile branches repeat this same registration guard before changing the
		// selection.
		if (item.getId() == 99020) {
			if (UserManager.getInstance().getSession().isRegistered() == false) {
				Toast.makeText(this.activity, "Please Login first.", Toast.LENGTH_SHORT).show();
				callbacks.setLoading(true);
				return;
			}
			selectedItemId = 99020;
			FragmentTabs.setSubtitle(this.appContext.getString(R.string.subtitle_account));

			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_login), this.activity.getResources().getString(R.string.menu_reward));

		} else if (item.getId() == 99044) {
			if (UserManager.getInstance().getSession().isRegistered() == false) {
				Toast.makeText(this.activity, "Please Login first.", Toast.LENGTH_SHORT).show();
				callbacks.setLoading(true);
				return;
			}
			selectedItemId = 99044;
			FragmentTabs.setSubtitle(this.appContext.getString(R.string.subtitle_account));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_reward), this.activity.getResources().getString(R.string.screen_reward));
		} else if (item.getId() == 99021) {
			if (UserManager.getInstance().getSession().isRegistered() == false) {
				Toast.makeText(this.activity, "Please Login first.", Toast.LENGTH_SHORT).show();
				callbacks.setLoading(true);
				return;
			}
			selectedItemId = 99021;
			FragmentTabs.setSubtitle(this.appContext.getString(R.string.subtitle_account));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_profile), this.activity.getResources().getString(R.string.menu_profile));
		} else if (item.getId() == 99022) {
			// Sends an analytics screen view named promotional-code, then shows the home screen
			// under the section_inbox subtitle.
			this.trackScreen(getPromotionalCodeSection());
			selectedItemId = 99022;

			FragmentTabs.setSubtitle(appContext.getString(R.string.section_inbox));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_home), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99023) {
			selectedItemId = 99023;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_tour));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_tour), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99024) {
			selectedItemId = 99024;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_category_1));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_category_1), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99025) {
			selectedItemId = 99025;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_category_2));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_category_2), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99026) {
			selectedItemId = 99026;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_category_3));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_category_3), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99027) {
			selectedItemId = 99027;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_category_4));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_category_4), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99028) {
			selectedItemId = 99028;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_news));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_news), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99029) {
			selectedItemId = 99029;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_event));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_event), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99038) {
			selectedItemId = 99038;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_favorite));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_favorite), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99039) {
			selectedItemId = 99039;

			FragmentTabs.setSubtitle(appContext.getString(R.string.subtitle_history));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_history), this.activity.getResources().getString(R.string.label_category_1));
		} else if (item.getId() == 99030) {
			// Navigation-only rows like this one leave selectedItemId unchanged, so the previously
			// highlighted row stays highlighted.
			navigator.setIndex(909);
		} else if (item.getId() == 99050) {
			navigator.setIndex(920);
		} else if (item.getId() == 99031) {
			// Only records the selection; no screen or callback is called, so the change shows
			// only when the rows are next bound.
			selectedItemId = 99031;
		} else if (item.getId() == 99032) {
			navigator.setLabel(appContext.getResources().getString(R.string.menu_share));
		} else if (item.getId() == 99040) {
			navigator.setLabel(appContext.getResources().getString(R.string.menu_contact));
		} else if (item.getId() == 99033) {
			// The link rows open OpenWebView with the url and title string resources as the "url"
			// and "title" extras.
			String url = this.activity.getResources().getString(R.string.url_web_link);
			Intent intent = new Intent(this.activity, OpenWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("title", this.activity.getApplicationContext().getResources().getString(R.string.menu_web_link));
			this.activity.startActivity(intent);
		} else if (item.getId() == 99045) {
			navigator.setLabel(appContext.getResources().getString(R.string.menu_terms));
		} else if (item.getId() == 99046) {
			String url = this.activity.getResources().getString(R.string.url_privacy);
			Intent intent = new Intent(this.activity, OpenWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("title", this.activity.getApplicationContext().getResources().getString(R.string.menu_privacy));
			this.activity.startActivity(intent);
		} else if (item.getId() == 99034) {
			String url = this.activity.getResources().getString(R.string.url_about);
			Intent intent = new Intent(this.activity, OpenWebView.class);
			intent.putExtra("url", url);
			intent.putExtra("title", this.activity.getApplicationContext().getResources().getString(R.string.menu_about));
			this.activity.startActivity(intent);
		} else if (item.getId() == 99042) {
			navigator.setIndex(918);
		} else if (item.getId() == 99035) {
			this.trackScreen(getFaqSection());

			// StorageManager.trialMode is a static flag read at tap time: in trial mode the
			// navigator gets index 916, otherwise it gets the url_faq string as a value.
			if (StorageManager.trialMode) {
				navigator.setIndex(916);
			} else {
				navigator.setValue(this.activity.getResources().getString(R.string.url_faq));
			}
		} else if (item.getId() == 99052) {
			this.trackScreen(getSupportSection());
			navigator.setIndex(917);
		} else if (item.getId() == 99037) {
			this.trackScreen(getSettingsSection());
			// Asks the current screen to show a message with empty text after sending the settings
			// screen view.
			ScreenHolder.getInstance().getScreen().showMessage("");
		} else if (item.getId() == 99013) {
			navigator.setIndex(912);
		} else if (item.getId() == 99019) {
			navigator.setIndex(911);
		} else if (item.getId() == 99043) {
			selectedItemId = 99043;
			FragmentTabs.setSubtitle(this.appContext.getString(R.string.title_internal_test));
			ScreenHolder.getInstance().getScreen().showAlert(appContext.getResources().getString(R.string.screen_internal_test), this.activity.getResources().getString(R.string.title_internal_test));
		} else if (item.getId() == 99003) {
			navigator.setIndex(902);
		} else if (item.getId() == 990041) {
			navigator.setIndex(919);
		}
	}

	/**
	 * Refreshes every visibility flag from boolean resources read through MelnevexConfig's
	 * context, and forces rows 99020, 99044, 99031, 99037 and 99003 on. It only writes fields, so
	 * rows already drawn change only after a redraw, for example through refreshMenuAdapter.
	 */
	public void updateItemVisibility() {
		setItemEnabled(99027, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_4));
		setItemEnabled(99024, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_1));
		setItemEnabled(99038, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_favorite));
		setItemEnabled(99039, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_history));
		setItemEnabled(99025, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_2));

		MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_extra_categories);

		setItemEnabled(99026, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_3));
		setItemEnabled(99023, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_tour));

		setItemEnabled(99028, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_news));

		setItemEnabled(99022, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_home));
		setItemEnabled(99029, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_event));

		setItemEnabled(99020, true);
		setItemEnabled(99021, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_profile));
		setItemEnabled(99044, true);

		setItemEnabled(99030, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_inbox));
		setItemEnabled(99050, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_shop));
		setItemEnabled(99031, true);
		setItemEnabled(99040, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_contact));
		setItemEnabled(99032, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_share));
		setItemEnabled(99033, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_web_link));

		setItemEnabled(99045, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_terms));
		setItemEnabled(99046, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_privacy));

		setItemEnabled(99034, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_about));
		setItemEnabled(99042, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_promo));
		setItemEnabled(99035, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_faq));
		// Id 99036 writes supportItemEnabled, which bindMenuItem reads for the support row 99052.
		setItemEnabled(99036, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_support));
		setItemEnabled(99037, true);

		setItemEnabled(99003, true);
		setItemEnabled(99013, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_notification));

		// Both values come from the same isTestUser call, so rows 99019, 99043 and 990041 are
		// shown together for a test account and hidden together otherwise.
		boolean isInternalTester = UserManager.getInstance().getSession().getAccount().isTestUser();
		boolean debug = UserManager.getInstance().getSession().getAccount().isTestUser();
		setItemEnabled(99019, debug);
		setItemEnabled(99043, isInternalTester);
		setItemEnabled(990041, debug);
	}

	/**
	 * Applies the same resource-driven flags as updateItemVisibility but turns the three test rows
	 * off without reading the session.
	 */
	public void hideConditionalItems() {
		setItemEnabled(99027, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_4));
		setItemEnabled(99024, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_1));
		setItemEnabled(99038, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_favorite));
		setItemEnabled(99039, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_history));
		setItemEnabled(99025, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_2));
		setItemEnabled(99026, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_3));
		setItemEnabled(99023, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_tour));
		setItemEnabled(99028, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_news));
		setItemEnabled(99022, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_home));
		setItemEnabled(99029, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_event));

		setItemEnabled(99020, true);
		setItemEnabled(99021, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_profile));
		setItemEnabled(99044, true);
		setItemEnabled(99030, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_inbox));
		setItemEnabled(99050, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_shop));
		setItemEnabled(99031, true);
		setItemEnabled(99040, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_contact));
		setItemEnabled(99032, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_share));
		setItemEnabled(99033, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_web_link));
		setItemEnabled(99045, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_terms));
		setItemEnabled(99046, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_privacy));

		setItemEnabled(99034, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_about));
		setItemEnabled(99042, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_promo));
		setItemEnabled(99035, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_faq));
		setItemEnabled(99036, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_support));
		setItemEnabled(99037, true);
		setItemEnabled(99003, true);
		setItemEnabled(99013, MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_notification));
		setItemEnabled(99019, false);
		setItemEnabled(99043, false);
		setItemEnabled(990041, false);
	}

	/**
	 * Maps a row id to its flag field. An id with no branch, 99052 for example, is ignored without
	 * error. Rows are re-checked only when they are bound again.
	 */
	public void setItemEnabled(int id, boolean enable) {
		if (id == 99020) {
			loginItemEnabled = enable;
		} else if (id == 99021) {
			profileItemEnabled = enable;
		} else if (id == 99044) {
			rewardItemEnabled = enable;
		} else if (id == 990041) {
			debugItemEnabled = enable;
		} else if (id == 99022) {
			homeItemEnabled = enable;
		} else if (id == 99023) {
			tourItemEnabled = enable;
		} else if (id == 99024) {
			categoryItem1Enabled = enable;
		} else if (id == 99025) {
			categoryItem2Enabled = enable;
		} else if (id == 99026) {
			categoryItem3Enabled = enable;
		} else if (id == 99027) {
			categoryItem4Enabled = enable;
		} else if (id == 99028) {
			newsItemEnabled = enable;
		} else if (id == 99029) {
			eventItemEnabled = enable;
		} else if (id == 99038) {
			favoriteItemEnabled = enable;
		} else if (id == 99039) {
			historyItemEnabled = enable;
		} else if (id == 99030) {
			inboxItemEnabled = enable;
		} else if (id == 99050) {
			shopItemEnabled = enable;
		} else if (id == 99031) {
			rateItemEnabled = enable;
		} else if (id == 99032) {
			shareItemEnabled = enable;
		} else if (id == 99040) {
			contactItemEnabled = enable;
		} else if (id == 99033) {
			webLinkItemEnabled = enable;
		} else if (id == 99045) {
			termsItemEnabled = enable;
		} else if (id == 99046) {
			privacyItemEnabled = enable;
		} else if (id == 99034) {
			aboutItemEnabled = enable;
		} else if (id == 99042) {
			promoItemEnabled = enable;
		} else if (id == 99035) {
			faqItemEnabled = enable;
		} else if (id == 99036) {
			supportItemEnabled = enable;
		} else if (id == 99037) {
			settingsItemEnabled = enable;
		} else if (id == 99013) {
			notificationItemEnabled = enable;
		} else if (id == 99003) {
			logoutItemEnabled = enable;
		} else if (id == 99019) {
			internalTestItemEnabled = enable;
		} else if (id == 99043) {
			internalTestItemVisible = enable;
		}
	}

	/**
	 * Rebuilds every section and sets a new SectionedListAdapter on the list; the category grid
	 * adapter is reused from the first build.
	 */
	public void refreshMenu() {
		buildMenu(this.activity, this.menuList, this.appContext);
	}

	/**
	 * Notifies only the adapter last created by createMenuAdapter, the section_more one after
	 * buildMenu; it throws a NullPointerException before the first build.
	 */
	public void refreshMainAdapter() {
		this.mainAdapter.notifyDataSetChanged();
	}

	/**
	 * Makes the list redraw, so bindMenuItem re-reads the flags, the selection and the cart count
	 * for each visible row.
	 */
	public void refreshMenuAdapter() {
		this.menuAdapter.notifyDataSetChanged();
	}

	/**
	 * Builds the row lists and adapters, then adds sections in this order after the profile
	 * header: account, categories grid, an untitled group, inbox, an optional about section, and
	 * more. The parameters shadow the fields of the same names, and the list passed in is returned
	 * after its adapter is set.
	 */
	@SuppressWarnings({"unused", "ConstantConditions"})
	private ListView buildMenu(Activity activity, ListView menuList, Context appContext) {

		List<MenuItem2> items = new ArrayList<>();
		// Reward comes before profile in the account section; both rows get a tooltip action in
		// bindMenuItem.
		items.add(new MenuItem2(99044, R.drawable.ic_menu_reward, appContext.getResources().getString(R.string.menu_reward), false));
		items.add(new MenuItem2(99021, R.drawable.ic_menu_profile, appContext.getResources().getString(R.string.menu_profile), false));

		List<MenuItem2> categories = new ArrayList<>();
		// One placeholder row with id 0 and empty text; MenuGridAdapter takes its count from this
		// list, so the whole grid fills a single list row.
		categories.add(new MenuItem2(0, R.drawable.ic_menu_category, "", false));

		List<MenuItem2> categories2 = new ArrayList<>();
		categories2.add(new MenuItem2(99022, R.drawable.ic_menu_home, appContext.getResources().getString(R.string.menu_home), false));
		categories2.add(new MenuItem2(99023, R.drawable.ic_menu_tour, appContext.getResources().getString(R.string.menu_tour), false));
		categories2.add(new MenuItem2(99028, R.drawable.ic_menu_news, appContext.getResources().getString(R.string.menu_news), false));
		categories2.add(new MenuItem2(99029, R.drawable.ic_menu_event, appContext.getResources().getString(R.string.menu_event), false));
		categories2.add(new MenuItem2(99039, R.drawable.ic_menu_history, appContext.getResources().getString(R.string.menu_history), false));
		categories2.add(new MenuItem2(99038, R.drawable.ic_menu_favorite, appContext.getResources().getString(R.string.menu_favorite), false));
		categories2.add(new MenuItem2(99013, R.drawable.ic_menu_notification, appContext.getResources().getString(R.string.menu_notification), true));
		categories2.add(new MenuItem2(99003, R.drawable.ic_menu_logout, appContext.getResources().getString(R.string.menu_logout), false));

		List<MenuItem2> categories3 = new ArrayList<>();
		categories3.add(new MenuItem2(99030, R.drawable.ic_menu_inbox, appContext.getResources().getString(R.string.menu_inbox), false));


		List<MenuItem2> categories5 = new ArrayList<>();
		categories5.add(new MenuItem2(99034, R.drawable.ic_menu_about, appContext.getResources().getString(R.string.menu_about), false));
		categories5.add(new MenuItem2(99040, R.drawable.ic_menu_contact, appContext.getResources().getString(R.string.menu_contact), false));
		categories5.add(new MenuItem2(99032, R.drawable.ic_menu_share, appContext.getResources().getString(R.string.menu_share), false));
		categories5.add(new MenuItem2(99033, R.drawable.ic_menu_web_link, appContext.getResources().getString(R.string.menu_web_link), false));
		categories5.add(new MenuItem2(99045, R.drawable.ic_menu_terms, appContext.getResources().getString(R.string.menu_terms), false));
		categories5.add(new MenuItem2(99046, R.drawable.ic_menu_privacy, appContext.getResources().getString(R.string.menu_privacy), false));


		List<MenuItem2> categories6 = new ArrayList<>();
		categories6.add(new MenuItem2(99042, R.drawable.ic_menu_promo, appContext.getResources().getString(R.string.menu_promo), false));
		// The FAQ row is added only when the url_faq string is non-empty, so the more section can
		// have one row fewer.
		if (!TextUtils.isEmpty(this.activity.getResources().getString(R.string.url_faq))) {
			categories6.add(new MenuItem2(99035, R.drawable.ic_menu_faq, appContext.getResources().getString(R.string.menu_faq), false));
		}

		categories6.add(new MenuItem2(99052, R.drawable.ic_menu_support, appContext.getResources().getString(R.string.menu_support), false));
		categories6.add(new MenuItem2(99037, R.drawable.ic_menu_settings, appContext.getResources().getString(R.string.menu_settings), false));
		// The two test rows have fixed English titles; whether they show depends on
		// internalTestItemVisible and internalTestItemEnabled.
		categories6.add(new MenuItem2(99043, R.drawable.ic_menu_settings, "Internal Test", false));
		categories6.add(new MenuItem2(99019, R.drawable.ic_menu_settings, "Debug", false));
		categories6.add(new MenuItem2(990041, R.drawable.ic_menu_profile, appContext.getResources().getString(R.string.menu_debug), false));

		// Each createMenuAdapter call also overwrites mainAdapter, so this order decides which
		// adapter refreshMainAdapter reaches.
		ArrayAdapter<MenuItem2> mainMenuAdapter = createMenuAdapter(activity, items);
		ArrayAdapter<MenuItem2> menuAdapter2= createMenuAdapter(activity, categories2);
		ArrayAdapter<MenuItem2> menuAdapter3 = createMenuAdapter(activity, categories3);
		ArrayAdapter<MenuItem2> menuAdapter5 = createMenuAdapter(activity, categories5);
		ArrayAdapter<MenuItem2> menuAdapter6 = createMenuAdapter(activity, categories6);
		ArrayAdapter<MenuItem2> menuAdapter1 = createCategoryAdapter(activity, categories);


		// Must run before the addSection calls, because it creates the SectionedListAdapter they
		// add to; moved below them, they would throw on the first build or add to the previous
		// build's adapter.
		setupProfileAdapter();

		this.menuAdapter.addSection(appContext.getResources().getString(R.string.section_account), mainMenuAdapter);
		this.menuAdapter.addSection(appContext.getResources().getString(R.string.section_categories), menuAdapter1);
		// An empty title reaches the header adapter's getView, which hides the header layout, so
		// these rows appear with no heading.
		this.menuAdapter.addSection("", menuAdapter2);
		this.menuAdapter.addSection(appContext.getResources().getString(R.string.section_inbox), menuAdapter3);

		// This flag is read from MelnevexConfig's context rather than appContext, and only when
		// the menu is built.
		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_about_section)) {
			this.menuAdapter.addSection(appContext.getResources().getString(R.string.section_about), menuAdapter5);
		}

		this.menuAdapter.addSection(appContext.getResources().getString(R.string.section_more), menuAdapter6);

		menuList.setAdapter(this.menuAdapter);

		return menuList;
	}

	public void setPointsText(String txt) {
		this.pointsText = txt;
	}

	public String getPointsText() {
		return this.pointsText;
	}

	/**
	 * Maps "-1" to "0", which the profile header treats as hidden; a null argument throws a
	 * NullPointerException on equals.
	 */
	public void setTicketText(String txt) {

		this.ticketText = txt.equals("-1") ? "0" : txt;
	}

	/**
	 * Creates the header adapter and wraps it in a new SectionedListAdapter stored in menuAdapter.
	 * Header position 0 is the profile card, which also carries that section's header text; other
	 * positions are plain section headers. Both kinds are inflated fresh on every call instead of
	 * reusing convertView.
	 */
	private void setupProfileAdapter() {
		ArrayAdapter<String> profileAdapter = new ArrayAdapter<String>(this.activity, R.layout.drawer_section_header) {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (position == 0) {
					convertView = View.inflate(this.getContext(), R.layout.drawer_profile_header, null);

					ImageView avatar = (ImageView) convertView.findViewById(R.id.iv_avatar);
					TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
					TextView tvEmail = (TextView) convertView.findViewById(R.id.tv_email);
					TextView tvPoints = (TextView) convertView.findViewById(R.id.tv_points);
					TextView tvTicket = (TextView) convertView.findViewById(R.id.tv_ticket);
					TextView tvGuest = (TextView) convertView.findViewById(R.id.tv_guest);
					TextView tvGuestEmail = (TextView) convertView.findViewById(R.id.tv_guest_email);
					LinearLayout profileLayout = (LinearLayout) convertView.findViewById(R.id.layout_profile);
					// Tapping the profile block closes the drawer at once; after the delay an
					// unregistered session gets navigator index 901, a registered one gets a
					// UserProfileDialog shown through fragmentActivity's support fragment manager.
					profileLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View view9) {
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									if (UserManager.getInstance().getSession().isRegistered() == false) {
										navigator.setIndex(901);
									} else {
										UserProfileDialog userProfileDialog = new UserProfileDialog(activity, callbacks, false);
										userProfileDialog.show(fragmentActivity.getSupportFragmentManager(), "USER_PROFILE_DIALOG_FRAGMENT_TAG");
									}
								}
							}, ANIMATION_DELAY_MS);

							drawerLayout.closeDrawer(menuList);
						}
					});

					RelativeLayout ticketLayout = (RelativeLayout) convertView.findViewById(R.id.layout_ticket);
					RelativeLayout pointsLayout = (RelativeLayout) convertView.findViewById(R.id.layout_points);

					// Ticket and points blocks follow the show_ticket and show_points resources
					// each time the header is drawn.
					if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_ticket)) {
						ticketLayout.setVisibility(View.VISIBLE);
					} else {
						ticketLayout.setVisibility(View.GONE);
					}

					if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_points)) {
						pointsLayout.setVisibility(View.VISIBLE);
					} else {
						pointsLayout.setVisibility(View.GONE);
					}
					// Both blocks share menuClickListener, which tells them apart by view id.
					ticketLayout.setOnClickListener(menuClickListener);
					pointsLayout.setOnClickListener(menuClickListener);

					// The text is set even when the count is hidden, so the view holds the current
					// value either way; ticketText follows the same "0" rule.
					if (pointsText.equals("0")) {
						tvPoints.setVisibility(View.GONE);
						tvPoints.setText(pointsText);
					} else {
						tvPoints.setVisibility(View.VISIBLE);
						tvPoints.setText(pointsText);
					}
					if (ticketText.equals("0")) {
						tvTicket.setVisibility(View.GONE);
						tvTicket.setText(ticketText);
					} else {
						tvTicket.setVisibility(View.VISIBLE);
						tvTicket.setText(ticketText);
					}

					// Only the exact, case-sensitive username "Guest" counts as a guest: the guest
					// label shows and both email views hide.
					String name = UserManager.getInstance().getSession().getAccount().getUsername();
					String email = "";
					if ("Guest".equals(name)) {
						tvEmail.setVisibility(View.GONE);
						tvGuest.setVisibility(View.VISIBLE);
						tvGuestEmail.setVisibility(View.GONE);
					} else {
						// For other accounts the full name and email come from the profile detail
						// when it exists; without it the name falls back to the username and the
						// email stays empty.
						if (UserManager.getInstance().getSession().getAccount().getProfileDetail() != null) {
							name = UserManager.getInstance().getSession().getAccount().getProfileDetail().getFullName();
						} else {
							name = UserManager.getInstance().getSession().getAccount().getUsername();
						}
						if (UserManager.getInstance().getSession().getAccount().getProfileDetail() != null) {
							email = UserManager.getInstance().getSession().getAccount().getProfileDetail().getEmailAddress();
						} else {
							email = "";
						}
						tvGuestEmail.setVisibility(View.VISIBLE);
						tvEmail.setVisibility(View.VISIBLE);
						tvGuest.setVisibility(View.GONE);
					}
					// The email string goes into tvGuestEmail; tvEmail is made visible but gets no
					// text here.
					tvGuestEmail.setText(email);
					tvName.setText(name);

					ProfileDetailInfo profile = UserManager.getInstance().getSession().getAccount().getProfileDetail();

					// A remote avatar is loaded, cropped by CircleTransform, only for a registered
					// session whose profile has a non-empty image URL; every other case shows the
					// default avatar drawable.
					if (UserManager.getInstance().getSession().isRegistered() && profile != null &&
							profile.getProfileImageUrl() != null && !profile.getProfileImageUrl().isEmpty()) {
						Glide.with(avatar.getContext()).load(profile.getProfileImageUrl())
								.transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new CircleTransform(avatar.getContext())}).into(avatar);
					} else {
						Glide.with(avatar.getContext()).load(Integer.valueOf(R.drawable.ic_default_avatar)).into(avatar);
					}
				} else {
					convertView = View.inflate(this.getContext(), R.layout.drawer_section_header, null);
				}

				// Runs for every header position, including the profile card, so both layouts must
				// contain tv_section_header and layout_section_header.
				String headerText = this.getItem(position);
				TextView tvHeader = (TextView) convertView.findViewById(R.id.tv_section_header);
				LinearLayout header = (LinearLayout) convertView.findViewById(R.id.layout_section_header);
				// Because each header view is newly inflated, hiding one for empty text never
				// leaks into another header.
				if (!headerText.isEmpty()) {
					tvHeader.setText(headerText);
				} else {
					header.setVisibility(View.GONE);
					tvHeader.setVisibility(View.GONE);
				}
				return convertView;
			}

		};

		// A new SectionedListAdapter each call means sections from an earlier build are not
		// carried over.
		menuAdapter = new SectionedListAdapter(activity, profileAdapter);
	}

	/**
	 * Instance field initializers run before the constructor body, so this listener exists by the
	 * time setupProfileAdapter attaches it. Points posts navigator index 914 and tickets index 915
	 * after the delay; any other view id only closes the drawer.
	 */
	private View.OnClickListener menuClickListener = new View.OnClickListener() {
		@Override
		public void onClick(View view) {
			if (view.getId() == R.id.layout_points) {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						navigator.setIndex(914);
					}
				}, ANIMATION_DELAY_MS);
			} else if (view.getId() == R.id.layout_ticket) {
				getHandler().postDelayed(new Runnable() {
					@Override
					public void run() {
						navigator.setIndex(915);
					}
				}, ANIMATION_DELAY_MS);
			}

			drawerLayout.closeDrawer(menuList);
		}
	};

	/**
	 * Applies one row's flag when the row is bound: enabled rows show their container and, for
	 * most, a content description, and disabled rows hide it. Profile and reward rows also get
	 * their tooltip action and tooltipListener. Ids with no branch are always shown. The row is
	 * then highlighted when its id equals selectedItemId.
	 */
	private void bindMenuItem(MenuItemView item, int id) {
		if (id == 99020) {
			if (loginItemEnabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99021) {
			if (profileItemEnabled) {
				item.showContainer();
				item.setActionVisible(true, this.appContext.getString(R.string.tooltip_profile));
				item.setListener(this.tooltipListener);
				item.setContentDescription(this.appContext.getString(R.string.desc_profile));
			} else {
				item.hideContainer();
			}
		} else if (id == 99044) {
			if (rewardItemEnabled) {
				item.showContainer();
				item.setActionVisible(true, this.appContext.getString(R.string.tooltip_reward));
				item.setListener(this.tooltipListener);
				item.setContentDescription(this.appContext.getString(R.string.desc_reward));
			} else {
				item.hideContainer();
			}
		} else if (id == 990041) {
			if (debugItemEnabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99022) {
			if (homeItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_home));
			} else {
				item.hideContainer();
			}
		} else if (id == 99023) {
			if (tourItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_tour));
			} else {
				item.hideContainer();
			}
		} else if (id == 99024) {
			if (categoryItem1Enabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99025) {
			if (categoryItem2Enabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99026) {
			if (categoryItem3Enabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99027) {
			if (categoryItem4Enabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99028) {
			if (newsItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_news));
			} else {
				item.hideContainer();
			}
		} else if (id == 99029) {
			if (eventItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_event));
			} else {
				item.hideContainer();
			}
		} else if (id == 99038) {
			if (favoriteItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_favorite));
			} else {
				item.hideContainer();
			}
		} else if (id == 99039) {
			if (historyItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_history));
			} else {
				item.hideContainer();
			}
		} else if (id == 99030) {
			if (inboxItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_inbox));
			} else {
				item.hideContainer();
			}
		} else if (id == 99050) {
			if (shopItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_shop));
			} else {
				item.hideContainer();
			}
		} else if (id == 99031) {
			if (rateItemEnabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99040) {
			if (contactItemEnabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99032) {
			if (shareItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_share));
			} else {
				item.hideContainer();
			}
		} else if (id == 99033) {
			// Row 99033 is hidden on every bind, whatever webLinkItemEnabled holds.
			item.hideContainer();
		} else if (id == 99045) {
			if (termsItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_terms));
			} else {
				item.hideContainer();
			}
		} else if (id == 99046) {
			if (privacyItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_privacy));
			} else {
				item.hideContainer();
			}
		} else if (id == 99034) {
			if (aboutItemEnabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99042) {
			if (promoItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_promo));
			} else {
				item.hideContainer();
			}
		} else if (id == 99035) {
			if (faqItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_faq));
			} else {
				item.hideContainer();
			}
		} else if (id == 99052) {
			if (supportItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_support));
			} else {
				item.hideContainer();
			}
		} else if (id == 99037) {
			if (settingsItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_settings));
			} else {
				item.hideContainer();
			}
		} else if (id == 99003) {
			if (logoutItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_logout));
			} else {
				item.hideContainer();
			}
		} else if (id == 99013) {
			if (notificationItemEnabled) {
				item.showContainer();
				item.setContentDescription(this.appContext.getString(R.string.desc_notification));
			} else {
				item.hideContainer();
			}
			// The subtitle shows the CartStore item count read at bind time, for example 3 items
			// give "3" and none hides the subtitle; this runs whether or not the row itself is
			// hidden.
			int cartCount = PurchaseCartFragment.CartStore.getItems().size();
			if (cartCount != 0) {
				item.setSubtitle(String.valueOf(cartCount));
			} else {
				item.hideSubtitle();
			}
		} else if (id == 99019) {
			if (internalTestItemEnabled) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else if (id == 99043) {
			if (internalTestItemVisible) {
				item.showContainer();
			} else {
				item.hideContainer();
			}
		} else {
			item.showContainer();
		}

		// Every other row gets its default backgrounds, so a recycled view drops an earlier
		// highlight.
		if (this.selectedItemId == id) {
			item.setContainerColor();
		} else {
			item.setBackgrounds();
		}

	}

	/**
	 * Takes effect only when rows are bound again, for example after refreshMenuAdapter.
	 */
	public void setSelectedItem(int value) {
		selectedItemId = value;
	}

	/**
	 * Creates an ArrayAdapter with no layout and no internal items whose count and items come from
	 * the captured list. A MenuItemView convertView is reused; otherwise a new one is made. The
	 * title is forced to white, and the action is turned off before bindMenuItem, so a recycled
	 * profile or reward view does not keep its tooltip on another row.
	 */
	private ArrayAdapter<MenuItem2> createMenuAdapter(final Context context, final List<MenuItem2> moreItems) {
		this.mainAdapter = new ArrayAdapter<MenuItem2>(context, 0) {
			@Override
			public MenuItem2 getItem(int i) {
				return getMenuItem(i);
			}

			@Override
			public View getView(final int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					convertView = new MenuItemView(this.getContext());
				}
				MenuItemView item = (MenuItemView) convertView;
				item.bind(this.getMenuItem(position));

				TextView tvTitle = (TextView) convertView.findViewById(R.id.menu_item_title);
				tvTitle.setTextColor(Color.parseColor("#ffffff"));

				item.setActionVisible(false, "");
				bindMenuItem(item, moreItems.get(position).getId());

				return item;
			}

			@Override
			public int getCount() {
				return moreItems.size();
			}

			public MenuItem2 getMenuItem(int index) {
				return moreItems.get(index);
			}
		};

		return mainAdapter;
	}

	/**
	 * Returns the cached grid adapter on later calls, ignoring the list passed in. On the first
	 * call it pairs each enabled category label with its icon's drawable id in the order 1 to 5,
	 * then 7, then 6. For example, with only categories 1, 2 and 7 enabled the pairs are label1,
	 * label2, label7, which makes three cells.
	 */
	private ArrayAdapter<MenuItem2> createCategoryAdapter(final Context context, List<MenuItem2> list) {
		if (this.categoryAdapter != null) {
			return this.categoryAdapter;
		}

		List<BasicNameValuePair> categories = new ArrayList<>();

		Resources res = this.activity.getResources();
		String label1 = res.getString(R.string.label_category_1);
		String label2 = res.getString(R.string.label_category_2);
		String label3 = res.getString(R.string.label_category_3);
		String label4 = res.getString(R.string.label_category_4);
		String label5 = res.getString(R.string.label_category_5);
		String label6 = res.getString(R.string.label_category_6);
		String label7 = res.getString(R.string.label_category_7);

		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_1)) {
			// The drawable id is stored as a decimal string because BasicNameValuePair holds
			// strings; bindHolder parses it back with Integer.parseInt.
			categories.add(new BasicNameValuePair(label1, String.valueOf(R.drawable.ic_category_1)));
		}
		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_2)) {
			categories.add(new BasicNameValuePair(label2, String.valueOf(R.drawable.ic_category_2)));
		}
		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_3)) {
			categories.add(new BasicNameValuePair(label3, String.valueOf(R.drawable.ic_category_3)));
		}
		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_4)) {
			categories.add(new BasicNameValuePair(label4, String.valueOf(R.drawable.ic_category_4)));
		}
		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_5)) {
			categories.add(new BasicNameValuePair(label5, String.valueOf(R.drawable.ic_category_5)));
		}

		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_7)) {
			categories.add(new BasicNameValuePair(label7, String.valueOf(R.drawable.ic_category_7)));
		}

		if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.show_category_6)) {
			categories.add(new BasicNameValuePair(label6, String.valueOf(R.drawable.ic_category_6)));
		}
		// The same list is passed as the ArrayAdapter's objects and as items, and items gives
		// getCount and getMenuItem their values.
		this.categoryAdapter = new MenuGridAdapter(context,
				R.layout.drawer_category_grid, R.id.tv_category_grid, list, categories, label1, label2, label3,
				label4, label5, label6, label7, list);

		return this.categoryAdapter;
	}

	public String getTicketText() {
		return this.ticketText;
	}

	/**
	 * setBackground exists from API 16; older releases fall back to setBackgroundDrawable.
	 */
	private void setBackgroundCompat(View view, Drawable drawable) {
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			view.setBackground(drawable);
		} else {
			view.setBackgroundDrawable(drawable);
		}
	}


	/**
	 * Sends a Google Analytics screen view through the application's APP_TRACKER; the cast
	 * requires the activity's application to be an AnalyticsApplication, otherwise it throws
	 * ClassCastException.
	 */
	private void trackScreen(String screen) {
		com.google.android.gms.analytics.Tracker tracker = ((AnalyticsApplication) activity
				.getApplication()).getTracker(AnalyticsApplication.TrackerName.APP_TRACKER);
		tracker.setScreenName(screen);
		tracker.send(new com.google.android.gms.analytics.HitBuilders.ScreenViewBuilder().build());
	}

	private String getFaqSection() {
		return "faq";
	}

	private String getSupportSection() {
		return "support";
	}

	private String getSettingsSection() {
		return "settings";
	}

	private String getPromotionalCodeSection() {
		return "promotional-code";
	}

	/**
	 * Hosts the category RecyclerView grid as a single ListView row. pairs holds label and icon
	 * per enabled category, label1 to label7 map a cell's label to a selection id, and items gives
	 * the row count and the row item.
	 */
	class MenuGridAdapter extends ArrayAdapter {
		private final List pairs;
		private final String label1;
		private final String label2;
		private final String label3;
		private final String label4;
		private final String label5;

		private final String label6;
		private final String label7;
		private final List items;

		MenuGridAdapter(Context context, int resource, int textViewResourceId, List objects, List pairs, String label1, String label2, String label3,
						String label4, String label5, String label6, String label7, List items) {
			super(context, resource, textViewResourceId, objects);
			this.pairs = pairs;
			this.label1 = label1;
			this.label2 = label2;
			this.label3 = label3;
			this.label4 = label4;
			this.label5 = label5;
			this.label6 = label6;
			this.label7 = label7;
			this.items = items;
		}

		/**
		 * Returns the MenuItem2 from items, so the list row reports the placeholder item, not a
		 * category pair.
		 */
		@Override
		public Object getItem(int i) {
			return this.getMenuItem(i);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The grid is created once and reused; later calls only refresh the selection
			if (this.contentView == null) {
				// On the first call the grid layout is inflated and wired to a two-column
				// GridLayoutManager and the grid adapter; later calls ignore convertView and
				// return the same cached view.
				this.contentView = super.getView(position, convertView, parent);
				this.recyclerView = this.contentView.findViewById(R.id.rv_categories);
				this.gridLayoutManager = new GridLayoutManager(this.getContext(), 2);
				this.applySpanSize(this.gridLayoutManager);
				this.recyclerView.setLayoutManager(this.gridLayoutManager);
				this.recyclerView.setAdapter(this.gridAdapterObserver);

			}

			// Each visible child gets the normal background, and at most one is picked for the
			// selected background. Child i is matched with pairs entry i, so with selectedItemId
			// 99025 and label2 at index 1, child 1 is highlighted.
			View selectedmenu = null;
			for (int i = 0; i < this.recyclerView.getChildCount(); i++) {
				View view = this.recyclerView.getChildAt(i);
				MenuViewHolder viewHolder = (MenuViewHolder) this.recyclerView.getChildViewHolder(view);
				String name = ((BasicNameValuePair) this.pairs.get(i)).getName();

				setBackgroundCompat(view, this.getContext().getResources().getDrawable(R.drawable.bg_category_normal));

				if (selectedItemId == 99024 && name.equals(this.label1)) {
					selectedmenu = viewHolder.itemView;
				} else if (selectedItemId == 99025 && name.equals(this.label2)) {
					selectedmenu = viewHolder.itemView;
				} else if (selectedItemId == 99026 && name.equals(this.label3)) {
					selectedmenu = viewHolder.itemView;
				} else if (selectedItemId == 99027 && name.equals(this.label4)) {
					selectedmenu = viewHolder.itemView;
				} else if (selectedItemId == 99047 && name.equals(this.label5)) {
					selectedmenu = viewHolder.itemView;
				} else if (selectedItemId == 99048 && name.equals(this.label6)) {
					selectedmenu = viewHolder.itemView;
				} else if (selectedItemId == 99049 && name.equals(this.label7)) {
					selectedmenu = viewHolder.itemView;
				}
			}

			// Stays null when the selection is not a category id or no visible cell matches, so
			// every cell keeps the normal background.
			if (selectedmenu != null) {
				setBackgroundCompat(selectedmenu, this.getContext().getResources().getDrawable(R.drawable.bg_category_selected));
			}

			return this.contentView;
		}

		private void applySpanSize(GridLayoutManager layoulayoutManager) {
			// An odd last cell spans both columns
			layoulayoutManager.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
				@Override
				public int getSpanSize(int position) {
					// With 5 pairs, position 4 spans 2 and positions 0 to 3 span 1 each; with 4
					// pairs every position spans 1.
					return pairs.size() % 2 != 0 && position == pairs.size() - 1 ? 2 : 1;
				}
			});
		}

		/**
		 * Null until the first getView; once set, the grid is never rebuilt for this adapter.
		 */
		private View contentView;
		/**
		 * Each bindHolder call appends its holder, so a rebound holder can appear more than once;
		 * click handling resets the background of every entry.
		 */
		List<MenuViewHolder> viewHolders = new ArrayList<>();
		private RecyclerView recyclerView;
		private GridLayoutManager gridLayoutManager;

		/**
		 * RecyclerView adapter over pairs; it creates cells from drawer_category_item and binds
		 * them through bindHolder.
		 */
		private RecyclerView.Adapter gridAdapterObserver = new RecyclerView.Adapter() {
			@Override
			public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
				bindHolder((MenuViewHolder) holder, position);
			}

			@Override
			public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
				return inflateHolder(parent, viewType);
			}

			@Override
			public int getItemViewType(int position) {
				return super.getItemViewType(position);
			}

			public MenuViewHolder inflateHolder(ViewGroup parent, int viewType) {
				View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.drawer_category_item, parent, false);
				return new MenuViewHolder(view);
			}

			// Loads the icon with Glide from the drawable id parsed out of the pair, sets the
			// label, and picks the content description by case-insensitive label match; only
			// label7 turns its badge visible. The holder is recorded in viewHolders for click-time
			// resets.
			public void bindHolder(final MenuViewHolder viewHolder, final int position) {
				Glide.with(getContext()).load(Integer.valueOf(Integer.parseInt(((BasicNameValuePair) pairs.get(position)).getValue())))
						.into(viewHolder.iconView);
				final String name = ((BasicNameValuePair) pairs.get(position)).getName();
				viewHolder.labelView.setText(name);
				viewHolders.add(viewHolder);

				String contentDesc = "";
				if (name.equalsIgnoreCase(label1)) {
					contentDesc = appContext.getString(R.string.desc_category_1);
				} else if (name.equalsIgnoreCase(label2)) {
					contentDesc = appContext.getString(R.string.desc_category_2);
				} else if (name.equalsIgnoreCase(label3)) {
					contentDesc = appContext.getString(R.string.desc_category_3);
				} else if (name.equalsIgnoreCase(label4)) {
					contentDesc = appContext.getString(R.string.desc_category_4);
				} else if (name.equalsIgnoreCase(label5)) {
					contentDesc = appContext.getString(R.string.desc_category_5);
				} else if (name.equalsIgnoreCase(label6)) {
					contentDesc = appContext.getString(R.string.desc_category_6);
				} else if (name.equalsIgnoreCase(label7)) {
					contentDesc = appContext.getString(R.string.desc_category_7);
					viewHolder.badgeView.setVisibility(View.VISIBLE);
				}
				viewHolder.itemView.setContentDescription(contentDesc);

				// A new listener is made on each bind, so its label and name fields start null for
				// that cell. On a tap every recorded cell is reset to normal, the cell's category
				// name picks the screen label, display name and selectedItemId; labels 5 to 7 map
				// to 99047 to 99049, which only the grid's own highlighting reads.
				viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
					String label = null;
					String name = null;

					@Override
					public void onClick(View view) {
						for (int i = 0; i < viewHolders.size(); i++) {
							MenuViewHolder vHolder = viewHolders.get(i);
							setBackgroundCompat(vHolder.itemView, getContext().getResources().getDrawable(R.drawable.bg_category_normal));
						}
						String categoryName = null;
						categoryName = ((BasicNameValuePair) pairs.get(position)).getName();

						Drawable selectedBg = getContext().getResources().getDrawable(R.drawable.bg_category_selected);

						if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label1)) {
							this.label = getContext().getString(R.string.screen_category_1);
							this.name = MenuGridAdapter.this.label1;
							selectedItemId = 99024;
						} else if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label2)) {
							this.label = getContext().getString(R.string.screen_category_2);
							this.name = MenuGridAdapter.this.label2;
							selectedItemId = 99025;
						} else if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label3)) {
							this.label = getContext().getString(R.string.screen_category_3);
							this.name = MenuGridAdapter.this.label3;
							selectedItemId = 99026;
						} else if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label4)) {
							this.label = getContext().getString(R.string.screen_category_4);
							this.name = MenuGridAdapter.this.label4;
							selectedItemId = 99027;
						} else if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label5)) {
							this.label = getContext().getString(R.string.screen_category_5);
							this.name = MenuGridAdapter.this.label5;
							selectedItemId = 99047;
						} else if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label6)) {
							this.label = getContext().getString(R.string.screen_category_6);
							this.name = MenuGridAdapter.this.label6;
							selectedItemId = 99048;
						} else if (categoryName.equalsIgnoreCase(MenuGridAdapter.this.label7)) {
							this.label = getContext().getString(R.string.screen_category_7);
							this.name = MenuGridAdapter.this.label7;
							selectedItemId = 99049;
						}

						// Nothing is posted, highlighted or closed unless the category name
						// matched one of the labels, which leaves every cell on the normal
						// background.
						if (!TextUtils.isEmpty(this.label) && !TextUtils.isEmpty(this.name)) {
							getHandler().postDelayed(new Runnable() {
								@Override
								public void run() {
									// Reads the listener's label and name fields when the runnable
									// runs, 350 ms after the tap.
									ScreenHolder.getInstance().getScreen().showAlert(label, name);
								}
							}, ANIMATION_DELAY_MS);

							setBackgroundCompat(view, selectedBg);
							drawerLayout.closeDrawer(menuList);
						}
					}

				});
			}

			@Override
			public int getItemCount() {
				return pairs.size();
			}
		};

		public MenuItem2 getMenuItem(int index) {
			return (MenuItem2) items.get(index);
		}

		/**
		 * The list row count comes from items, which buildMenu fills with a single placeholder, so
		 * the grid takes one list row.
		 */
		@Override
		public int getCount() {
			return items.size();
		}

		/**
		 * Caches the label, icon and badge views of one grid cell. The itemView field holds the
		 * same view that the superclass stores.
		 */
		class MenuViewHolder extends RecyclerView.ViewHolder {
			public TextView labelView;
			public ImageView iconView;
			public View itemView;
			public LinearLayout badgeView;

			public MenuViewHolder(View itemView) {
				super(itemView);
				this.itemView = itemView;
				this.labelView = itemView.findViewById(R.id.tv_category_label);
				this.iconView = itemView.findViewById(R.id.iv_category_icon);
				this.badgeView = itemView.findViewById(R.id.layout_category_badge);
			}
		}

	}
}

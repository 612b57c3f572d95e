/*
 * Shows a dialog fragment with two message lists, app-wide messages and the signed-in user's
 * inbox, loaded page by page through requests run on a spice manager and cached as JSON in shared
 * preferences. Scrolling drives both paging and reading: onScroll fetches the next page when the
 * last row is on screen and marks visible rows read, while onScrollStateChanged marks rows passed
 * over once scrolling stops. Each newly read message lowers the tab badges and the host's count
 * through the TabCallbacks handler, and is either submitted at once or queued as an id while
 * offline. Queued ids are written to preferences on dismiss and resubmitted when a later dialog
 * starts without a source. When the dialog opens automatically for a registered user, app and
 * inbox pages are fetched in a chain and merged into one date-sorted app list.
 */
package melnevex.libv3.ui.item;
import melnevex.libv3.R;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.Observable;
import java.util.TimeZone;

import melnevex.lib.DateFormatter;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.services.message.GetMessageCore;
import melnevex.lib.ookbeeme.services.message.ListMessageInfo;
import melnevex.lib.ookbeeme.services.message.MessageInfo;
import melnevex.lib.ookbeeme.services.message.MessageMappingInfo;
import melnevex.lib.ookbeeme.services.message.SubmitMessageReadCore;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.Utils;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.tabs.TabCallbacks;
import melnevex.libv3.utilities.DeepLinkRouter2;

import org.codehaus.jackson.map.util.StdDateFormat;

/**
 * Instances need the four-argument constructor: the spice manager and context it stores are used
 * by every request, preference access and adapter, and nothing else in the class sets them.
 */
public class MessageDialog extends AnalyticsFragment
{

	/**
	 * Argument key read in onCreateDialog; when arguments are present, its boolean replaces the
	 * autoDisplay given to the constructor, and it reads as false if the key is absent from the
	 * bundle.
	 */
	public static final String AUTO_DISPLAY_KEY = "auto_display";
	public static final String LIST_MESSAGE_INFO_KEY = "list_message_info";

	/**
	 * True when the dialog opens on its own rather than from a user action: it hides the inbox
	 * tab, routes app paging through loadFirstAppPage for registered users, and changes what
	 * onDismiss saves.
	 */
	private boolean autoDisplay;
	private ListView appListView;
	private ListView userListView;
	private ArrayAdapter<MessageInfo> appAdapter;
	private ArrayAdapter<MessageInfo> userAdapter;
	private ImageLoader imageLoader;
	private DisplayImageOptions options;
	/**
	 * Backing lists read by the adapters on every getCount and getView call. Because the adapters
	 * read the field each time, replacing the list object, as the cache fallbacks do, is picked up
	 * after notifyDataSetChanged.
	 */
	private List<MessageInfo> appAdapterItems;
	private List<MessageInfo> userAdapterItems;
	private Comparator<MessageInfo> dateComparator;
	/**
	 * Latch for the single-message source load: set to true after the first request for sourceId
	 * and never reset in this class, so that message is requested once per dialog, and while set,
	 * the progress row is no longer shown when the list end is reached.
	 */
	private boolean loadingMore;
	/**
	 * Set to true before each page request so repeated onScroll calls at the list end don't fire
	 * it again. A non-empty page sets it back to false, as does a failure inside loadFirstAppPage;
	 * an empty page or a cache fallback leaves paging stopped.
	 */
	private boolean noMoreAppMessages;
	private boolean noMoreUserMessages;
	private RelativeLayout appProgress;
	private RelativeLayout userProgress;
	private ViewSwitcher tabSwitcher;
	/**
	 * Tracks which ViewSwitcher child is shown. The tab handlers check it before showNext or
	 * showPrevious so a repeated tap doesn't move the switcher twice, and readClickListener uses
	 * it to pick the app or inbox read endpoint.
	 */
	private boolean onAppTab = true;
	private ImageView closeButton;
	/**
	 * Unread totals for each tab: raised for every unread item in a loaded page and lowered for
	 * each item marked read. They feed the tab badges and the sum sent to the handler.
	 */
	private int unreadApp = 0;
	private int unreadUser = 0;

	/**
	 * Visible window from the latest onScroll, where last is first plus visible count minus one,
	 * plus the first row seen at the last idle. The idle handler uses the gap to mark rows
	 * scrolled past. Example: idle at first 0, then scrolling to first 8 with 6 rows visible marks
	 * rows 0 to 7, then 8 to 13.
	 */
	private int lastVisibleApp = 0;
	private int previousFirstApp = 0;
	private int firstVisibleApp = 0;
	private int lastVisibleUser = 0;
	private int previousFirstUser = 0;
	private int firstVisibleUser = 0;
	/**
	 * firstAppLoad is cleared by markFirstLoadDone once any app page returns rows, and
	 * firstUserLoad is cleared in the inbox onScroll. While the app flag is set, onScroll keeps
	 * asking for the page after id "n" instead of after the last loaded row.
	 */
	private boolean firstAppLoad = true;
	private boolean firstUserLoad = true;

	/**
	 * Ids marked read while the network was down. onDismiss writes them to preferences, replacing
	 * what was stored before, and submitOfflineReads sends the stored ids on a later start.
	 */
	private List<Integer> offlineAppReadIds = new ArrayList<>();
	private List<Integer> offlineUserReadIds = new ArrayList<>();

	private RadioButton appTab;
	private RadioButton userTab;
	private TextView appBadge;
	private TextView userBadge;
	protected SwipeRefreshLayout appRefresh;
	protected SwipeRefreshLayout userRefresh;

	private TabCallbacks badgeHandler;
	/**
	 * Rows requested per page in ordinary paging; source loads request one.
	 */
	public static final int PAGE_SIZE = 25;
	/**
	 * Passed as the cursor argument of every paged request and never reassigned in this class.
	 */
	private String cursorId = "0";
	/**
	 * Shared by the static formatMessageDate, which sets both formatters to UTC before formatting
	 * the value read by the parser.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
	private static SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
	private static StdDateFormat dateParser = new StdDateFormat();

	/**
	 * Set only by the four-argument constructor, together with the badge handler whose absence
	 * makes onCreate dismiss.
	 */
	private Context context;
	private SpiceManager spiceManager;
	/**
	 * When non-null, the dialog was opened for one message: onStart skips resubmitting queued
	 * reads, paging loads only this id on the matching tab, and sourceIsUser picks that tab. The
	 * value "0" means nothing to load.
	 */
	private String sourceId;
	private boolean sourceIsUser;

	/**
	 * Opens a tapped row's link as a book item through the handler, then closes the dialog; rows
	 * without a link do nothing.
	 */
	private android.widget.AdapterView.OnItemClickListener linkClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			String link = ((MessageInfo) parent.getItemAtPosition(position)).getLinkUrl();
			if (link != null) {
				badgeHandler.showItem(ContentType.BOOK.getIntValue(), link, ((MessageInfo) parent.getItemAtPosition(position)).getTitle(), null);
				dismiss();
			}
		}
	};

	/**
	 * Raw pages fetched by loadFirstAppPage on the automatic path. rebuildMergedList copies both
	 * into appAdapterItems, and markAppReadAndSync checks membership here to pick the app or inbox
	 * endpoint.
	 */
	private List<MessageInfo> appMessages = new ArrayList<>();
	private List<MessageInfo> userMessages = new ArrayList<>();

	/**
	 * Submits a read for an unread tapped row to the endpoint of the tab being shown; it doesn't
	 * set the item read or change any badge.
	 */
	private android.widget.AdapterView.OnItemClickListener readClickListener = new android.widget.AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
			MessageInfo newItem = (MessageInfo) parent.getItemAtPosition(position);
			if (!newItem.isRead()) {
				if (onAppTab)
					submitAppRead(newItem.getId());
				else {
					submitUserRead(newItem.getId());
				}
			}
		}
	};

	/**
	 * Used by the framework to recreate the fragment. It sets up image loading and empty lists but
	 * leaves the handler, spice manager and context null.
	 */
	public MessageDialog() {
		imageLoader = ImageLoader.getInstance();
		options = ImageOptionsFactory.createDefault();

		appAdapterItems = new ArrayList<>();
		userAdapterItems = new ArrayList<>();
	}

	@SuppressLint("ValidFragment")
	public MessageDialog(boolean autoDisplay, TabCallbacks badgeHandler, SpiceManager spiceManager, Context context) {
		// Chains to the empty constructor so the image options and lists exist before the
		// collaborators are stored.
		this();
		this.badgeHandler = badgeHandler;
		this.autoDisplay = autoDisplay;
		this.spiceManager = spiceManager;
		this.context = context;
	}

	/**
	 * The system makes the dialog again with the empty constructor, without its badge handler, spice
	 * manager and context, and then it closes.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (badgeHandler == null) {
			dismiss();
		}
	}

	/**
	 * Must be called before the view is created: onCreateView reads sourceIsUser to open on the
	 * inbox tab, and onStart reads sourceId.
	 */
	public void setSource(boolean showUserTab, String id) {
		sourceId = id;
		sourceIsUser = showUserTab;
	}

	@Override
	public void onStart() {
		super.onStart();
		sendGoogleAnalytics();
		if (sourceId == null)
		    submitOfflineReads();
	}

	@NonNull
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		Dialog dialog = super.onCreateDialog(savedInstanceState);
		// When arguments are given, they decide autoDisplay before onCreateView reads it.
		if (getArguments() != null) autoDisplay = getArguments().getBoolean(AUTO_DISPLAY_KEY);
			// The no-title feature has to be requested before the dialog's content is set.
			dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
			dialog.getWindow().getAttributes().windowAnimations = R.style.dialog_animation;
		return dialog;
	}

	/**
	 * Sends every id stored by an earlier dismiss to the matching read endpoint. Inbox ids are
	 * read and sent only for a registered session, since their preferences are keyed by user id.
	 * The stored lists stay as they are until onDismiss overwrites them.
	 */
	private void submitOfflineReads() {
		List<Integer> appReads = loadOfflineAppIds();
		if (appReads.size() > 0)
			for (Integer readId : appReads) {
				submitAppRead(readId);
			}
		if (UserManager.getInstance().getSession().isRegistered()) {
			List<Integer> userReads = loadOfflineUserIds();
			if (userReads.size() > 0)
				for (Integer readId : userReads) {
					submitUserRead(readId);
				}
		}
	}

	@Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
		// The layout holds both tab lists inside a ViewSwitcher; the adapters are built before the
		// list views receive them.
		View view = inflater.inflate(R.layout.dialog_message, container);

		getDialog().getWindow().requestFeature(Window.FEATURE_NO_TITLE);
		tabSwitcher = (ViewSwitcher) view.findViewById(R.id.message_switcher);
		appProgress = (RelativeLayout) view.findViewById(R.id.app_message_progress);
		userProgress = (RelativeLayout) view.findViewById(R.id.user_message_progress);
		appBadge = (TextView) view.findViewById(R.id.app_unread_badge);
		userBadge = (TextView) view.findViewById(R.id.user_unread_badge);

		createAppAdapter();
		createUserAdapter();

		appListView = (ListView) view.findViewById(R.id.app_message_list);
		userListView = (ListView) view.findViewById(R.id.user_message_list);

		closeButton = (ImageView) view.findViewById(R.id.close_button);

        appListView.setAdapter(appAdapter);
        userListView.setAdapter(userAdapter);

		closeButton = (ImageView) view.findViewById(R.id.close_button);

		appRefresh = (SwipeRefreshLayout) view.findViewById(R.id.app_message_refresh);
		appRefresh.setColorSchemeResources(android.R.color.holo_red_light);
		// Pull-to-refresh only redraws the current rows and stops the spinner; it issues no
		// request.
		appRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				appAdapter.notifyDataSetChanged();
				appRefresh.setRefreshing(false);
			}
		});

		userRefresh = (SwipeRefreshLayout) view.findViewById(R.id.user_message_refresh);
		userRefresh.setColorSchemeResources(android.R.color.holo_red_light);
		userRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				appAdapter.notifyDataSetChanged();
				userRefresh.setRefreshing(false);
			}
		});


		appListView.setOnItemClickListener(readClickListener);
		userListView.setOnItemClickListener(readClickListener);

		RelativeLayout userTabLayout = (RelativeLayout) view.findViewById(R.id.user_tab_layout);

		// An automatic open shows only the app tab, whose merged list already holds inbox messages
		// for registered users.
		if (autoDisplay) {
            userTabLayout.setVisibility(View.GONE);
		}
		if (!autoDisplay) {
			createUserAdapter();
			userListView.setAdapter(userAdapter);
            userListView.setOnItemClickListener(readClickListener);
		}

        // Runs on every scroll frame and when the adapter is attached, so it both marks rows read
        // and starts paging. fromId stays "n" until the first app page has rows, then becomes the
        // id of the last row so the next page follows it.
        appListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                String fromId = "n";
                if (!firstAppLoad) {
                    if (appAdapterItems.size() < 1)
                        return;
                    fromId = String.valueOf(appAdapter.getItem(appAdapterItems.size() - 1).getId());
                    Log.d("scroll", "FromID : "+fromId);
                    if (appAdapterItems.size() > 0) {
                        // Marks rows from the first row seen earlier up to first plus visible
                        // count. That bound is one past the last visible row and is skipped when
                        // it equals the list size. Example: first 0, 5 visible, 5 items: rows 0 to
                        // 4 are marked and 5 is skipped. Registered automatic opens also sync each
                        // read.
                        for (int i = firstVisibleApp; i <= firstVisibleItem + visibleItemCount; i++) {
							if (i != appAdapterItems.size()) {
								if (autoDisplay) {
									if (UserManager.getInstance().getSession().isRegistered()) {
										markAppReadAndSync(i);
									} else {
										markAppItemRead(i);
									}
								} else {
									markAppItemRead(i);
								}
							}
                        }
                    }
                } else {
                    // Before the first page has rows, the same marking runs on whatever rows are
                    // already present, with fromId left as "n".
                    if (appAdapterItems.size() > 0)
                        for (int i = firstVisibleApp; i <= firstVisibleItem + visibleItemCount; i++) {
							if (i != appAdapterItems.size()) {
								if (autoDisplay) {
									if (UserManager.getInstance().getSession().isRegistered()) {
										markAppReadAndSync(i);
									} else {
										markAppItemRead(i);
									}
								} else {
									markAppItemRead(i);
								}
							}
                        }
                }

                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                // The list end is on screen, so more is requested unless paging is stopped.
                if(lastVisibleItem == totalItemCount && !noMoreAppMessages){
                    if (!loadingMore) {
                        appProgress.setVisibility(View.VISIBLE);
                    }
                    // Ordinary opens page normally: through the chained app-and-inbox loader for
                    // registered automatic opens, otherwise through app messages after fromId.
                    if (sourceId == null) {
						if (autoDisplay && UserManager.getInstance().getSession().isRegistered())
							loadFirstAppPage();
						else
							loadAppMessages(fromId, cursorId, PAGE_SIZE);
                    }
					else if (!sourceIsUser) {
						// A source app message is fetched once, by its own id with a page size of
						// one; an inbox source hides the app spinner instead.
						if (sourceId.equals("0") || loadingMore) return;
						loadAppMessages(sourceId, "0", 1);
						loadingMore = true;
					}
					else
						appProgress.setVisibility(View.GONE);
                    Log.d("scroll", "load");
                }

                // Saved for the idle handler, which marks the rows passed during a fling.
                firstVisibleApp = firstVisibleItem;
                lastVisibleApp = lastVisibleItem - 1;
                Log.d("scroll", "mCurrentFirstVisiblePosition :"+firstVisibleApp);
                Log.d("scroll", "mLastInScreenPosition :"+lastVisibleApp);
            }

            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Once scrolling stops, if the list moved down since the last idle, rows from the
                // old first up to the current last are marked. The app list is then written to
                // preferences.
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (previousFirstApp < firstVisibleApp) {
                        for (int i = previousFirstApp; i < firstVisibleApp; i++) {
                            markAppItemRead(i);
                        }
                        for(int k = firstVisibleApp; k <= lastVisibleApp; k++) {
                            markAppItemRead(k);
                        }

                    }

                    previousFirstApp = firstVisibleApp;

                    Log.d("scroll", "mPreviousFirstVisiblePosition :"+previousFirstApp);
                    Log.d("scroll", "idle");

					//save
					saveMessages(appAdapterItems, true);

                }
            }
        });

        userListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            // Inbox twin of the app idle handler; its second loop stops before lastVisibleUser, so
            // the last visible row is left to onScroll.
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == SCROLL_STATE_IDLE) {
                    if (previousFirstUser < firstVisibleUser) {
                        for (int i = previousFirstUser; i < firstVisibleUser; i++) {
                            markUserItemRead(i);
                        }
                        for(int k = firstVisibleUser; k < lastVisibleUser; k++) {
                            markUserItemRead(k);
                        }
                    }

                    previousFirstUser = firstVisibleUser;

                    Log.d("scroll", "mPreviousFirstVisiblePositionInbox :"+previousFirstUser);
                    Log.d("scroll", "idle");

					//save
					saveMessages(userAdapterItems, false);
                }
            }

            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                String fromId = "n";
                // After the first load, the next page follows the last inbox row. Before it,
                // visible rows are marked read once items exist.
                if (!firstUserLoad) {
                    if (userAdapterItems.size() < 1)
                        return;
                    fromId = String.valueOf(userAdapter.getItem(userAdapterItems.size() - 1).getId());
                } else if (userAdapterItems.size() > 0) {
                    for (int i = firstVisibleUser; i <= firstVisibleItem + visibleItemCount; i++) {
                        if (i != userAdapterItems.size())
                            markUserItemRead(i);
                    }
                    // The inbox first-load flag is cleared here, after marking the first visible
                    // rows, unlike the app flag, which is cleared by the loaders; the next page
                    // starts after the last row.
                    firstUserLoad = false;
                    fromId = String.valueOf(userAdapter.getItem(userAdapterItems.size() - 1).getId());
                }

                int lastVisibleItem = firstVisibleItem + visibleItemCount;
                if(lastVisibleItem == totalItemCount && !noMoreUserMessages){
                    if (!loadingMore) {
                        userProgress.setVisibility(View.VISIBLE);
                    }
                    // Inbox pages load only for registered sessions. A source inbox message is
                    // fetched once by id, and an app source hides the inbox spinner.
                    if (sourceId == null) {
						if (UserManager.getInstance().getSession().isRegistered())
							loadUserMessages(fromId, "0", PAGE_SIZE, false);
                    }
					else {
						if (sourceIsUser) {
							if (sourceId.equals("0") || loadingMore) return;
							loadUserMessages(sourceId, "0", 1, false);
							loadingMore = true;
						}
						else
							userProgress.setVisibility(View.GONE);
					}
                    Log.d("scroll", "loadInbox");
                }

                firstVisibleUser = firstVisibleItem;
                lastVisibleUser = lastVisibleItem - 1;
                Log.d("scroll", "mCurrentFirstVisiblePositionInbox :"+firstVisibleUser);
                Log.d("scroll", "mLastInScreenPositionInbox :"+lastVisibleUser);
            }
        });
		// The app tab starts selected, and each tap sets both checked states and text colors
		// itself.
		appTab = (RadioButton) view.findViewById(R.id.app_tab_button);
		userTab = (RadioButton) view.findViewById(R.id.user_tab_button);
		appTab.setTextColor(getResources().getColor(R.color.tab_selected_text));
		userTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
		appTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				appTab.setChecked(true);
				userTab.setChecked(false);
				appTab.setTextColor(getResources().getColor(R.color.tab_selected_text));
				userTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
    			if (!onAppTab) {
    				tabSwitcher.showPrevious();
    				onAppTab = true;
    			}
			}
		});
		// Unregistered users get a toast, and the switcher stays on the app tab.
		userTab.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				userTab.setChecked(true);
				appTab.setChecked(false);
				userTab.setTextColor(getResources().getColor(R.color.tab_selected_text));
				appTab.setTextColor(getResources().getColor(R.color.tab_normal_text));
    			if (onAppTab) {
    				if (!UserManager.getInstance().getSession().isRegistered()) {
    					Toast.makeText(context, "Please login for this action.", Toast.LENGTH_SHORT).show();
    					return;
    				}
    	        	tabSwitcher.showNext();
    	        	onAppTab = false;
    			}
			}
		});

        // A list view holds one item click listener, so these replace the read listeners set
        // above: a tap opens the row's link rather than submitting a read.
        appListView.setOnItemClickListener(linkClickListener);
        userListView.setOnItemClickListener(linkClickListener);

		// Opens on the inbox for an inbox source; this runs after the tab views exist, since
		// switchToUserTab uses them.
		if (sourceIsUser) {
			switchToUserTab();
		}

        closeButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
            	view.startAnimation(AnimationUtils.loadAnimation(getActivity(), android.R.anim.fade_out));
            	dismiss();
            }
        });
        return view;
	}

	/**
	 * Same login guard as the inbox tab button, but it sets the text colors directly and leaves
	 * the radio buttons' checked state as it is.
	 */
	private void switchToUserTab() {
		if (onAppTab) {
			if (!UserManager.getInstance().getSession().isRegistered()) {
				Toast.makeText(context, "Please login for this action.", Toast.LENGTH_SHORT).show();
				return;
			}
			appTab.setTextColor(Color.parseColor("#000000"));
			userTab.setTextColor(Color.parseColor("#ffff3b30"));
			tabSwitcher.showNext();
			onAppTab = false;
		}
	}

	/**
	 * Marks a row of the merged list read for a registered automatic open. Because that list mixes
	 * both sources, membership in appMessages, judged by MessageInfo.equals, picks the app save
	 * and endpoint, otherwise the inbox ones. When offline, the id is queued instead of sent.
	 * Unlike markAppItemRead, it leaves unreadApp and the tab badge alone and lowers only the
	 * handler's count.
	 */
	private void markAppReadAndSync(int position) {
        int appId = (appAdapter.getItem(position).getId());
        boolean isRead = appAdapter.getItem(position).isRead();
        if (!isRead) {
            appAdapter.getItem(position).setRead(true);
            decrementBadge();
            Log.d("scroll", "Auto msg read " + position + " :" + isRead);
            if (appMessages.contains(appAdapter.getItem(position))) {
            	saveMessages(appMessages, true);   
            	if (!Utils.isNetworkConnected(context)) {
                	offlineAppReadIds.add(appId);
                }
    	        else {
    	        	submitAppRead(appId);
                }
            }
            else {
            	saveMessages(userMessages, false);
            	if (!Utils.isNetworkConnected(context)) {
                	offlineUserReadIds.add(appId);
                }
    	        else {
    	        	submitUserRead(appId);
                }
            }
        }
    }

	// Loads the next page of app messages, then the user's inbox, and merges both into the app list
	private void loadFirstAppPage() {
		String appFromId = "n";

		// The next app page follows the last fetched app message, or "n" when none has been
		// fetched yet.
		if (appMessages.size() != 0) appFromId = String.valueOf(appMessages.get(appMessages.size() - 1).getId());
		// Blocks repeat requests from onScroll until the inbox reply decides whether paging
		// continues.
		noMoreAppMessages = true;
		SpringAndroidSpiceRequest appRequest = ObServiceContext
				.getInstance()
				.requestMessageInfo(MelnevexConfig.getInstance().getAppcode(), appFromId, cursorId, PAGE_SIZE, autoDisplay);
		spiceManager.execute(appRequest, new RequestListener<GetMessageCore>() {
			@Override
			public void onRequestSuccess(GetMessageCore result) {
				onMessagesLoaded(result);
			}
			public void onMessagesLoaded(GetMessageCore result) {
				markFirstLoadDone(result);

				// Unread app messages are counted before the page is appended. The inbox request
				// starts only after this page arrives, so both pages are merged together.
				for(MessageInfo messageInfo: result.getData().getList()){
					if(!messageInfo.isRead()) {
						unreadApp ++;
					}
				}
				appMessages.addAll(result.getData().getList());
				final int appPageSize = result.getData().getList().size();

				String userFromId = "n";

				if (userMessages.size() != 0) userFromId = String.valueOf(userMessages.get(userMessages.size() - 1).getId());

				// The inbox request needs a signed-in account for the user id; this path runs only
				// when the session is registered.
				SpringAndroidSpiceRequest userRequest = ObServiceContext
						.getInstance()
						.requestUserMessageInfo(MelnevexConfig.getInstance().getAppcode(), "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId(), userFromId, cursorId, PAGE_SIZE, autoDisplay);
				spiceManager.execute(userRequest, new RequestListener<GetMessageCore>() {
					@Override
					public void onRequestSuccess(GetMessageCore result) {
						onUserMessagesLoaded(result);
					}
					public void onUserMessagesLoaded(GetMessageCore result) {
						markFirstLoadDone(result);

						// Paging continues while either the app page or the inbox page is
						// non-empty.
						if (result.getData().getList().size() > 0 || appPageSize > 0)
							noMoreAppMessages = false;
						else
							noMoreAppMessages = true;
						for (MessageInfo msg: result.getData().getList()) {
							if (!msg.isRead())
								unreadUser++;
						}
						userMessages.addAll(result.getData().getList());
						rebuildMergedList();
					}

					@Override
					public void onRequestFailure(SpiceException spiceException) {
						// A failure of either request reopens paging, so the next scroll to the
						// end retries.
						noMoreAppMessages = false;
						appProgress.setVisibility(View.GONE);
					}
				});
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				noMoreAppMessages = false;
				appProgress.setVisibility(View.GONE);
			}
		});
	}

	/**
	 * Clears firstAppLoad after the first non-empty result; used by both app loaders and by the
	 * inbox step of the chained load.
	 */
	private void markFirstLoadDone(GetMessageCore result) {
		if (firstAppLoad && result.getData() != null && result.getData().getList().size() > 0)
			firstAppLoad = false;
	}

	/**
	 * Replaces the app list with all fetched app and inbox messages, newest first, and hides the
	 * spinner. The rows are the same objects kept in appMessages and userMessages, so read flags
	 * already set on them carry over.
	 */
	private void rebuildMergedList() {
		appAdapterItems.clear();
		appAdapterItems.addAll(appMessages);
		appAdapterItems.addAll(userMessages);
		sortByDate(appAdapterItems);
		appProgress.setVisibility(View.GONE);
	}

	/**
	 * Sorts in place by reverse order of the date strings, comparing rhs to lhs, so of "b" and
	 * "a", "b" comes first; a null date throws NullPointerException. Invalidating the adapter
	 * makes the list redraw every row.
	 */
	private void sortByDate(List<MessageInfo> appList) {
		dateComparator = new Comparator() {
			@Override
			public int compare(Object lhs, Object rhs) {
				return compareByDate((MessageInfo) lhs, (MessageInfo) rhs);
			}
			public int compareByDate(MessageInfo lhs, MessageInfo rhs) {
				return ((rhs.getDate()).compareTo(lhs.getDate()));
			}
		};
		Collections.sort(appList, dateComparator);
		appAdapter.notifyDataSetInvalidated();
	}

	/**
	 * A position at or past the list size
	 * throws IndexOutOfBoundsException from the backing list.
	 */
	private void markAppItemRead(int position) {
		Log.d("scrollpos", "Pos : " + position+"\nID : " + appAdapter.getItem(position).getId());
    	if (!appAdapter.getItem(position).isRead()) {
        	appAdapter.getItem(position).setRead(true);
        	Log.d("scroll", "app " + position + " :" + appAdapter.getItem(position).isRead());
        	// Lowers the tab count and hides the badge at zero; the handler's count is lowered
        	// separately by decrementBadge.
        	unreadApp --;
        	appBadge.setText("" + unreadApp);
	        if (unreadApp == 0) {
	        	appBadge.setVisibility(View.INVISIBLE);
	        }
	        else {
	        	appBadge.setVisibility(View.VISIBLE);
	        }
			decrementBadge();
        	
            // When offline, the id waits in the queue that onDismiss saves.
            if (!AppConfig.isNetworkAvailable(context)) {
            	offlineAppReadIds.add(appAdapter.getItem(position).getId());
            }
	        else {
	        	submitAppRead(appAdapter.getItem(position).getId());
            }
        }
	}

	/**
	 * Inbox counterpart of markAppItemRead with the same rules, including the exception for a
	 * position past the end of the list.
	 */
	private void markUserItemRead(int position) {
		if (!userAdapter.getItem(position).isRead()) {
        	userAdapter.getItem(position).setRead(true);
        	Log.d("scroll", "inbox " + position + " :" + userAdapter.getItem(position).isRead());
        	unreadUser --;
        	userBadge.setText("" + unreadUser);
	        if (unreadUser == 0) {
	        	userBadge.setVisibility(View.INVISIBLE);
	        }
	        else {
	        	userBadge.setVisibility(View.VISIBLE);
	        }
	        decrementBadge();
        	
            if (!AppConfig.isNetworkAvailable(context)) {
            	offlineUserReadIds.add(userAdapter.getItem(position).getId());
            }
	        else {
	        	submitUserRead(userAdapter.getItem(position).getId());
            }
        }
	}

	/**
	 * Treats the handler's getName value as the current total: "5" becomes "4", passed to openUrl.
	 * A non-numeric value throws NumberFormatException.
	 */
	private void decrementBadge() {
		int newCount = Integer.parseInt(badgeHandler.getName()) - 1;
		badgeHandler.openUrl(newCount + "");
	}

	private void createAppAdapter() {
		// The item count and rows come from appAdapterItems, not from the ArrayAdapter's own
		// storage, which stays empty; getItem is overridden so callers get rows from that list.
		appAdapter = new ArrayAdapter<MessageInfo>(context, 0) {
			@Override
			public MessageInfo getItem(int position) { return getMessageAt(position); }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_message, null);
				}
				MessageInfo info = getMessageAt(position);
				bindMessageRow(convertView, info);
				return convertView;
			}

			@Override
			public int getCount() {
				return appAdapterItems.size();
			}

			public MessageInfo getMessageAt(int index) {
				return appAdapterItems.get(index);
			}
		};
	}

	/**
	 * Fills a row: the image view or its placeholder is shown depending on whether the message has
	 * an image URL, and the date text goes through formatMessageDate.
	 */
	private void bindMessageRow(View convertView, final MessageInfo info) {
		final ImageView icon = (ImageView) convertView.findViewById(R.id.message_image);
		final FrameLayout linksLayout = (FrameLayout) convertView.findViewById(R.id.message_links_layout);
		ImageView noIcon = (ImageView) convertView.findViewById(R.id.message_no_image);
		TextView title = (TextView) convertView.findViewById(R.id.message_title);
		TextView subtitle = (TextView) convertView.findViewById(R.id.message_subtitle);
		TextView body = (TextView) convertView.findViewById(R.id.message_body);
		TextView date = (TextView) convertView.findViewById(R.id.message_date);

		if (info.getImageUrl() == null) {
			noIcon.setVisibility(View.VISIBLE);
			icon.setVisibility(View.GONE);
			if (info.getTitle() != null) {
				title.setText(info.getTitle());
			}
		}
		else {
			icon.setVisibility(View.VISIBLE);
			noIcon.setVisibility(View.GONE);
			if (info.getTitle() != null) {
				title.setText(info.getTitle());
			}
			imageLoader.displayImage(info.getImageUrl(), icon, options, new ImageLoadingListener() {
	            @Override
	            public void onLoadingComplete(String imageUri, final View view, final Bitmap loadedImage) {
					if (loadedImage == null || loadedImage.getWidth() == 0) {
						return;
					}
					// Scales the view height to keep the bitmap's aspect ratio at the view's
					// width: a 600-wide view and a 300 by 200 bitmap give a ratio of 2 and a
					// height of 400.
					float ratio = (float)view.getWidth() / loadedImage.getWidth();
					int height = (int)(ratio * loadedImage.getHeight());
					view.getLayoutParams().height = height;
					view.invalidate();

					if (info != null && info.getImageLinks() != null && info.getImageLinks().size() >= 0) {
						ViewTreeObserver viewTreeObserver = view.getViewTreeObserver();
						if (viewTreeObserver != null) {
							// place the link areas once the resized image has been measured
							viewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {
								@Override
								public boolean onPreDraw() {
									// The listener removes itself first, so the links are laid out
									// once per loaded image.
									view.getViewTreeObserver().removeOnPreDrawListener(this);
									if (view.getMeasuredHeight() > 0 && view.getMeasuredWidth() > 0)
										layoutImageLinks(loadedImage, view.getMeasuredHeight(), view.getMeasuredWidth(), linksLayout, icon, info);
									return true;
								}
							});
						}
					}
	            }

	            @Override
	            public void onLoadingCancelled(String imageUri, View view) {
	            }

	            @Override
	            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
	            }

	            @Override
	            public void onLoadingStarted(String imageUri, View view) {
	            }
	        });
		}

		if (info.getSubtitle() != null) {
			subtitle.setText(info.getSubtitle());
		}
		if (info.getBody() != null) {
			body.setText(info.getBody());
		}
		if (info.getDate() != null) {
			date.setText(formatMessageDate(info.getDate()));
		}
	}

	/**
	 * Clears the frame, puts the image back, and adds one clickable view per mapped area, scaling
	 * each area from bitmap pixels to view pixels. Example: a bitmap 300 wide shown 600 wide gives
	 * ratioX 2, so an area at left 50 with width 100 becomes x 100 with width 200. A tap opens the
	 * area's link through DeepLinkRouter2.
	 */
	private void layoutImageLinks(Bitmap bitmap, int imageViewHeight, int imageViewWidth, FrameLayout linksLayout, ImageView icon, MessageInfo info) {
		linksLayout.removeAllViews();
		linksLayout.addView(icon);
		int bitmapWidth = bitmap.getWidth();
		int bitmapHeight = bitmap.getHeight();
		float ratioX = (float) (imageViewWidth) / (float) bitmapWidth;
		float ratioY = (float) (imageViewHeight) / (float) bitmapHeight;
		for (final MessageMappingInfo link: info.getImageLinks()) {
			View view = new View(getActivity());
			float desiredWidth = link.getWidth();
			float desiredHeight = link.getHeight();

			view.setVisibility(View.VISIBLE);
			// Alpha 0 keeps the area invisible but still clickable.
			view.setAlpha(0.f);
			FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams((int) (desiredWidth * ratioX), (int) (desiredHeight * ratioY));
			view.setLayoutParams(lp);
			float x = link.getLeft() * ratioX;
			float y = link.getTop() * ratioY;
			view.setX(x);
			view.setY(y);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DeepLinkRouter2.openLink(link.getLinkUrl(), null, 0, getActivity(), spiceManager, ContentType.BOOK.getIntValue(), false);
				}
			});
			linksLayout.addView(view);
		}
	}

	/**
	 * Parses the message's date text and formats it as dd/MM/yyyy HH:mm:ss in UTC; on a
	 * ParseException, the input string is returned unchanged.
	 */
	public static String formatMessageDate(String dateString) {
		Date date = null;
		try {
			date = dateParser.parse(dateString);
			dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			timeFormat.setTimeZone(TimeZone.getTimeZone("GMT+0"));
			dateString = dateFormat.format(date) + " " + timeFormat.format(date);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		return dateString;
	}

	/**
	 * Returns the days, hours, minutes and seconds of pastDate minus currentDate, both in
	 * dd/MM/yyyy HH:mm:ss. Example: a difference of 90061000 ms gives 1, 1, 1, 1. On any parse
	 * failure, the list comes back empty.
	 */
	public static List<Long> elapsedTime(String currentDate, String pastDate) {
		List<Long> times = new ArrayList<Long>();
		SimpleDateFormat format = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");

		try {
			Date date1 = format.parse(currentDate);
			Date date2 = format.parse(pastDate);
			long difference = date2.getTime() - date1.getTime();

			// Each unit is the whole count of that unit modulo the next larger one, and days are
			// not reduced. A negative difference gives negative parts, since Java division
			// truncates toward zero.
			long days = difference / (1000 * 60 * 60 * 24);
			long hours = difference / (1000 * 60 * 60) % 24;
			long minutes = difference / (1000 * 60) % 60;
			long seconds = difference / 1000 % 60;
			System.out.print(days + " days, ");
			System.out.print(hours + " hours, ");
			System.out.print(minutes + " minutes, ");
			System.out.print(seconds + " seconds.");

			times.add(0, days);
			times.add(1, hours);
			times.add(2, minutes);
			times.add(3, seconds);
			return times;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return times;
	}

	/**
	 * Inbox adapter, reading userAdapterItems the same way the app adapter reads appAdapterItems.
	 */
	private void createUserAdapter() {
		userAdapter = new ArrayAdapter<MessageInfo>(context, 0) {
			@Override
			public MessageInfo getItem(int position) { return getMessageAt(position); }

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				if (convertView == null) {
					LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
					convertView = inflater.inflate(R.layout.item_message, null);
				}
				MessageInfo info = getMessageAt(position);
				bindMessageRow(convertView, info);
				return convertView;
			}

			@Override
			public int getCount() {
				return userAdapterItems.size();
			}

			public MessageInfo getMessageAt(int index) {
				return userAdapterItems.get(index);
			}
		};
	}

	/**
	 * Reads the inbox list cached by saveMessages from the signed-in user's preferences; an empty
	 * stored string or JSON that fails to parse yields an empty list.
	 */
	private List<MessageInfo> loadUserMessagesCache() {
		List<MessageInfo> messages = null;
		String messagesString = DateFormatter.getPreferences(context, UserManager.getInstance().getSession().getAccount().getProfile().getUserId() + "").getString("key_user_message", "");
		messages = new ArrayList<>();
		if (!messagesString.isEmpty()) {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<MessageInfo>>(){}.getType();
			try {
				messages = gson.fromJson(messagesString, type);
			}
			catch (Exception e) {
				//do nothing
			}
			Log.d("database", "get user message from SharedPreferences in dialog");
		}
		return messages;
	}

	/**
	 * Reads the app list cache from the app-wide preferences, with the same empty results as the
	 * inbox cache.
	 */
	private List<MessageInfo> loadAppMessagesCache() {
		List<MessageInfo> messages = null;
		String messagesString = DateFormatter.getAppPreferences(context).getString("key_app_message", "");
		messages = new ArrayList<>();
		if (!messagesString.isEmpty()) {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<MessageInfo>>(){}.getType();
			try {
				messages = gson.fromJson(messagesString, type);
			}
			catch (Exception e) {
				//do nothing
			}
			Log.d("database", "get app message from SharedPreferences in dialog");
		}
		return messages;
	}

	/**
	 * Reads the offline read ids saved by onDismiss; the result is empty when nothing is stored or
	 * parsing fails.
	 */
	private List<Integer> loadOfflineAppIds() {
		List<Integer> ids = null;
		String messagesString = DateFormatter.getAppPreferences(context).getString("key_offline_app_message", "");
		ids = new ArrayList<>();
		if (!messagesString.isEmpty()) {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<Integer>>(){}.getType();
			try {
				ids = gson.fromJson(messagesString, type);
			}
			catch (Exception e) {
				//do nothing
			}
			Log.d("database", "get offline app message from SharedPreferences in dialog");
		}
		return ids;
	}

	private List<Integer> loadOfflineUserIds() {
		List<Integer> ids = null;
		String messagesString = DateFormatter.getPreferences(context, UserManager.getInstance().getSession().getAccount().getProfile().getUserId() + "").getString("key_offline_user_message", "");
		ids = new ArrayList<>();
		if (!messagesString.isEmpty()) {
			Gson gson = new Gson();
			java.lang.reflect.Type type = new TypeToken<List<Integer>>(){}.getType();
			try {
				ids = gson.fromJson(messagesString, type);
			}
			catch (Exception e) {
				//do nothing
			}
			Log.d("database", "get offline user message from SharedPreferences in dialog");
		}
		return ids;
	}

	/**
	 * Requests one page of app messages after fromId using StorageManager.folderName, whereas
	 * loadFirstAppPage uses the configured app code.
	 */
	private void loadAppMessages(String fromId, String cursorId, int size) {
			noMoreAppMessages = true;
			SpringAndroidSpiceRequest request = ObServiceContext
					.getInstance()
					.requestMessageInfo(StorageManager.folderName, fromId, cursorId, size, autoDisplay);
			spiceManager.execute(request, new RequestListener<GetMessageCore>() {
				@Override
				public void onRequestSuccess(GetMessageCore result) {
					onMessagesLoaded(result);
				}
				@Override
				public void onRequestFailure(SpiceException spiceException) {
					// On failure, the cached list replaces the displayed one and paging stops.
					appAdapterItems = loadAppMessagesCache();
					appAdapter.notifyDataSetChanged();
					noMoreAppMessages = true;
					appProgress.setVisibility(View.GONE);
				}
				public void onMessagesLoaded(GetMessageCore result) {
					markFirstLoadDone(result);

					// Only a non-empty page reopens paging. The rows are then appended, counted
					// and shown, and the whole list is cached.
					if (result.getData().getList().size() > 0)
                        noMoreAppMessages = false;
					appProgress.setVisibility(View.GONE);
					appAdapterItems.addAll(result.getData().getList());
					appAdapter.notifyDataSetChanged();

					for(MessageInfo messageInfo: result.getData().getList()){
						if(!messageInfo.isRead()) {
                            unreadApp ++;
						}
					}
					appBadge.setText("" + unreadApp);
					if (unreadApp == 0) {
						appBadge.setVisibility(View.INVISIBLE);
					}
					else {
						appBadge.setVisibility(View.VISIBLE);
					}
					// The handler receives the combined unread count of both tabs.
					badgeHandler.openUrl("" + (unreadApp + unreadUser));
					saveMessages(appAdapterItems, true);
				}
			});
	}

	/**
	 * Inbox paging. The autoDisplay parameter hides the field and is passed to the request as
	 * given; every call in this class passes false.
	 */
	private void loadUserMessages(String fromId, String cursorId, int size, boolean autoDisplay) {
		String userId = "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
		noMoreUserMessages = true;
		SpringAndroidSpiceRequest request = ObServiceContext
				.getInstance()
				.requestUserMessageInfo(StorageManager.folderName, userId, fromId, cursorId, size, autoDisplay);
		spiceManager.execute(request, new RequestListener<GetMessageCore>() {
			@Override
			public void onRequestSuccess(GetMessageCore result) {
				onMessagesLoaded(result);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				// As with the app list, a failure shows the cached inbox and stops paging.
				userAdapterItems = loadUserMessagesCache();
				userAdapter.notifyDataSetChanged();
				noMoreUserMessages = true;
				userProgress.setVisibility(View.GONE);
			}

			public void onMessagesLoaded(GetMessageCore result) {
				if (result.getData().getList().size() > 0)
					noMoreUserMessages = false;
				else
					noMoreUserMessages = true;
				userProgress.setVisibility(View.GONE);
				userAdapterItems.addAll(result.getData().getList());
				saveMessages(userAdapterItems, false);
				userAdapter.notifyDataSetChanged();

				for (MessageInfo messageInfo : result.getData().getList()) {
					if (!messageInfo.isRead()) {
						unreadUser++;
					}
				}
				badgeHandler.openUrl("" + (unreadApp + unreadUser));
				userBadge.setText("" + unreadUser);
				if (unreadUser == 0) {
					userBadge.setVisibility(View.INVISIBLE);
				}
				else {
					userBadge.setVisibility(View.VISIBLE);
				}

			}
		});
	}

	public void setBadgeHandler(TabCallbacks badgeHandler) {
		this.badgeHandler = badgeHandler;
    }
	
	/**
	 * Failures are dropped, and the id isn't queued again.
	 */
	private void submitAppRead(int messageId) {
		SpringAndroidSpiceRequest request = ObServiceContext
				.getInstance()
				.requestSubmitAppMessageRead(StorageManager.folderName, messageId);
		spiceManager.execute(request, new RequestListener<SubmitMessageReadCore>() {
			@Override
			public void onRequestSuccess(SubmitMessageReadCore result) {
				onSubmitted(result);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				//do nothing
			}

			public void onSubmitted(SubmitMessageReadCore result) {
				//do nothing
			}
		});
	}
	
	/**
	 * Inbox read endpoint, which also sends the signed-in user's id; failures are dropped, as for
	 * app reads.
	 */
	private void submitUserRead(int messageId) {
		String userId = "" + UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
		SpringAndroidSpiceRequest request = ObServiceContext
				.getInstance()
				.requestSubmitUserMessageRead(StorageManager.folderName, userId, messageId);
		spiceManager.execute(request, new RequestListener<SubmitMessageReadCore>() {
			@Override
			public void onRequestSuccess(SubmitMessageReadCore result) {
				onSubmitted(result);
			}

			@Override
			public void onRequestFailure(SpiceException spiceException) {
				//do nothing
			}

			public void onSubmitted(SubmitMessageReadCore result) {
				//do nothing
			}
		});
	}

	/**
	 * Stores the list as JSON: app messages in the app-wide preferences, inbox messages in the
	 * preferences for the user id. commit writes synchronously before returning.
	 */
	private void saveMessages(List<MessageInfo> messages, boolean isAppAdapter) {
		Gson gson = new Gson();
		
		
		String messagesString = gson.toJson(messages);
		if (isAppAdapter){
            DateFormatter.getAppPreferences(context).edit().putString("key_app_message", messagesString).commit();
		}
		else{
            DateFormatter.getPreferences(context, UserManager.getInstance().getSession().getAccount().getProfile().getUserId() + "").edit().putString("key_user_message", messagesString).commit();
		}
		Log.d("database", "save messageInfo in dialog");
	}

	/**
	 * Stores an id queue as JSON, replacing any queue stored earlier; the inbox queue needs a
	 * signed-in account for its key.
	 */
	private void saveOfflineIds(List<Integer> ids, boolean isAppAdapter) {
		Gson gson = new Gson();
		String messagesString = gson.toJson(ids);
		if (isAppAdapter){
            DateFormatter.getAppPreferences(context).edit().putString("key_offline_app_message", messagesString).commit();
		}
		else {
            DateFormatter.getPreferences(context, UserManager.getInstance().getSession().getAccount().getProfile().getUserId() + "").edit().putString("key_offline_user_message", messagesString).commit();
		}
		Log.d("database", "save offline id message in dialog");
	}

	@Override public void onDismiss(DialogInterface dialog) {
		Log.d("msg_dissmiss","dismiss");
		// Lists are saved only when the dialog was opened by the user; the automatic path saves
		// while marking items instead. Offline queues are saved in both cases.
		if(!autoDisplay){
			saveMessages(appAdapterItems, true);
			saveMessages(userAdapterItems, false);
		}
		saveOfflineIds(offlineAppReadIds, true);
		if (!autoDisplay || UserManager.getInstance().getSession().isRegistered())
			saveOfflineIds(offlineUserReadIds, false);
		super.onDismiss(dialog);
	}

	/**
	 * Unless disabled in AppConfig, the dialog shows fullscreen without a frame; the style has to
	 * be set before the dialog is created, so it is set here before super.show.
	 */
	@Override
	public int show(FragmentTransaction transaction, String tag) {
		if (!AppConfig.disableFullscreenDialog) {
			setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar_Fullscreen);
		}
		return super.show(transaction, tag);
	}

	@Override
	public void show(FragmentManager manager, String tag) {
		if (!AppConfig.disableFullscreenDialog) {
			setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar_Fullscreen);
		}
		super.show(manager, tag);
	}

	/**
	 * Observer updates are ignored.
	 */
	@Override
	public void update(Observable observable, Object o) {

	}

	@Override
	protected void restoreCore() {

	}

	@Override
	protected String getGoogleAnalyticsScreenName() {
		return "messages";
	}

	protected SwipeRefreshLayout.OnRefreshListener refreshListener;
}

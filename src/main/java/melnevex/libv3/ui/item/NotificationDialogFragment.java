/*
 * Shows the user's notifications in a list dialog that pages them in 25 at a time, marks rows read
 * as they scroll into view, and keeps the host's unread count in step through
 * NotificationListener. The list starts from the one passed to newInstance or, if that is absent,
 * from a JSON copy in shared preferences. Each network page is merged in, saved back to that copy
 * and counted for unread rows. lastId holds the paging point, with "n" meaning the first page, and
 * loading stops scroll events from asking twice. The list goes back to the listener whenever
 * scrolling stops and when the fragment is destroyed.
 */
package melnevex.libv3.ui.item;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.appconfig.AppConfig;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.DateFormatter;
import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.services.message.GetNotificationsCore;
import melnevex.lib.ookbeeme.services.message.ListNotificationInfo;
import melnevex.lib.ookbeeme.services.message.NotificationsInfo;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObServiceContext;

public class NotificationDialogFragment extends AnalyticsFragment {
    private static final String NOTIFICATION_INFO_KEY = "list_notification_info";

    private RelativeLayout loadingFooter;
    private ListView listView;
    private ArrayAdapter<NotificationsInfo> adapter;
    /**
     * The adapter reads this field at every call, so the field may be replaced, as it is with
     * loadOffline results, and the list still shows the current rows.
     */
    private List<NotificationsInfo> notifications =  new ArrayList<>();
    private DisplayImageOptions displayOptions = MelnevexConfig.getInstance().getUIConfig().getDisplayDefualt();
    private com.octo.android.robospice.SpiceManager spiceManager = new com.octo.android.robospice.SpiceManager(JacksonSpringAndroidSpiceService.class);
    /**
     * True from a request's start until a non-empty page arrives. An empty page or a failure
     * leaves it true, which stops scroll paging until a refresh brings rows.
     */
    private boolean loading;
    private NotificationListener listener;
    private ImageView closeButton;
    /**
     * These positions trail the list: onScroll marks the range saved by the previous callback
     * before storing the new one, and previousFirstVisiblePosition is the first row at the last
     * idle.
     */
    private int lastVisiblePosition = 0;
    private int previousFirstVisiblePosition = 0;
    private int firstVisiblePosition;
    /**
     * "n" asks for the first page; otherwise this is the id of the last held row, sent as the
     * paging point.
     */
    private String lastId = "n";
    private String categoryId = "0";
    /**
     * Filled from the session in onStart; it selects the preferences of the offline copy and is
     * sent with each request.
     */
    private long userId = 0;

    protected SwipeRefreshLayout refreshLayout;
    protected SwipeRefreshLayout.OnRefreshListener refreshListener;

    public static final int PAGE_SIZE = 25;

    public NotificationDialogFragment() {
    }

    /**
     * The host that receives opened links, the unread count and the saved list; without it the
     * fragment dismisses itself in onCreate.
     */
    public NotificationDialogFragment(final NotificationListener _listener) {
        super();

        listener = _listener;
    }

    public static NotificationDialogFragment newInstance(ListNotificationInfo list, final NotificationListener _listener) {
        NotificationDialogFragment frag = new NotificationDialogFragment(_listener);
        Bundle args = new Bundle();

        args.putSerializable(NOTIFICATION_INFO_KEY, list);
        frag.setArguments(args);

        return frag;
    }

    @Override
    public void onStart() {
        super.onStart();

        sendGoogleAnalytics();
        spiceManager.start(getActivity());
        userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();
    }

    @Override
    public void onStop() {
        spiceManager.shouldStop();

        super.onStop();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Reads the list from the arguments, which assumes arguments were set, as newInstance
        // does.
        ListNotificationInfo list = (ListNotificationInfo)getArguments().getSerializable(NOTIFICATION_INFO_KEY);

        if(list != null) {
            notifications = list.getList();
        }else{
            // onStart has not run yet on first creation, so userId is still 0 when this copy is
            // read.
            notifications = loadOffline();
        }

        // Retaining the instance keeps the listener and the held list across configuration
        // changes, since the listener is not in the arguments.
        setRetainInstance(true);
        super.onCreate(savedInstanceState);
        // The system makes the fragment again with the empty constructor, for example after the
        // process ended, without its listener, and then it closes.
        if (listener == null) {
            dismiss();
        }
    }

    private void saveOffline(List<NotificationsInfo> listInfo){
        // The copy is kept per user through DateFormatter.getPreferences with userId, and commit
        // writes it synchronously.
        SharedPreferences pref = DateFormatter.getPreferences(getActivity(), String.valueOf(userId));
        String json = new Gson().toJson(listInfo);
        Log.d("database","save notification in dialog");
        pref.edit().putString("key_offline_notification",json).commit();
    }

    private List<NotificationsInfo> loadOffline(){
        SharedPreferences pref = DateFormatter.getPreferences(getActivity(), String.valueOf(userId));
        String notification =  pref.getString("key_offline_notification","");
        List<NotificationsInfo> list = new ArrayList<>();
        // No saved copy, or JSON that Gson can't parse, gives an empty list.
        if(!notification.isEmpty()) {
            Gson gson = new Gson();
            Type type = new TypeToken<List<NotificationsInfo>>(){}.getType();
            try {
                list = gson.fromJson(notification, type);
            }catch (Exception e){

            }
            Log.d("database","get data from SharedPreferences in dialog");
        }
        return list;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);

        // Requesting no title has to happen before the dialog gets its content, which is why it is
        // done here rather than in onCreateView.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().getAttributes().windowAnimations = R.style.dialogAnimation;

        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.notificationDialog, container);

        loadingFooter = (RelativeLayout)v.findViewById(R.id.loadingFooter);
        listView = (ListView)v.findViewById(R.id.notificationList);
        listView.setBackgroundColor(Color.WHITE);
        closeButton = (ImageView) v.findViewById(R.id.closeButton);

        refreshLayout = (SwipeRefreshLayout)v.findViewById(R.id.swipeRefresh);
        refreshLayout.setColorSchemeResources(new int[]{android.R.color.holo_red_light});

        adapter = createAdapter();
        listView.setAdapter(adapter);

        refreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Reloads the list from the first page, which replaces the rows held when it
                // arrives.
                lastId = "n";
                adapter.notifyDataSetChanged();
                loadNotifications(lastId, categoryId, PAGE_SIZE);
                // The spinner is hidden at once while the request runs on; the rows change only
                // when the response returns.
                refreshLayout.setRefreshing(false);
            }
        });

        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                // When scrolling stops after moving down, every row from the previous stop's first
                // row to the last visible row is marked read, so rows flicked past still count.
                // For example, previous first 2, first 10 and last 14 mark rows 2 to 13. Scrolling
                // up marks nothing here.
                if(scrollState == SCROLL_STATE_IDLE) {
                    if(previousFirstVisiblePosition < firstVisiblePosition) {
                        for(int i = previousFirstVisiblePosition; i < firstVisiblePosition; i++ ) {
                            markRead(i);
                        }

                        for(int i = firstVisiblePosition; i < lastVisiblePosition; i++ ) {
                            markRead(i);
                        }
                    }

                    previousFirstVisiblePosition = firstVisiblePosition;

                    Log.d("scroll", "mPreviousFirstVisiblePosition :" + previousFirstVisiblePosition);
                    Log.d("scroll", "idle");

                    // Each stop hands the list to the listener and saves the offline copy.
                    saveState();
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Uses the range from the previous callback, inclusive at both ends, so first 3
                // and last 7 mark rows 3 to 7; the size check keeps getItem away from an empty
                // list.
                for(int i = firstVisiblePosition; i <= lastVisiblePosition; i++) {
                    if(notifications.size() > 0) {
                        markRead(i);
                    }
                }
                int lastInScreen = firstVisibleItem + visibleItemCount;

                // Reaching the bottom shows the footer and asks for the page after the last held
                // row; loading blocks repeats until a non-empty page clears it.
                if (lastInScreen == totalItemCount && !loading) {
                    loadingFooter.setVisibility(View.VISIBLE);

                    // An empty list keeps the current lastId, "n" at the start, so the first page
                    // is requested.
                    if(notifications.size() != 0) {
                        lastId = String.valueOf(adapter.getItem(notifications.size() - 1).getId());
                    }

                    loadNotifications(lastId, categoryId, PAGE_SIZE);

                    Log.d("scroll", "load");
                }

                firstVisiblePosition = firstVisibleItem;
                // lastInScreen counts rows, so subtracting one gives the index of the last visible
                // row: first 3 with 5 visible gives 7.
                lastVisiblePosition = lastInScreen - 1;
                Log.d("scroll", "mCurrentFirstVisiblePosition :" + firstVisiblePosition);
                Log.d("scroll", "mLastInScreenPosition :"+lastVisiblePosition);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Rows without a link do nothing and the dialog stays open. With a link, the
                // content opens as a book with no audio info and the dialog closes.
                String link = ((NotificationsInfo) parent.getItemAtPosition(position)).getLinkUrl();
                if (link != null) {
                    listener.openContent(
                        ContentType.BOOK.getIntValue(),
                        link,
                        ((NotificationsInfo) parent.getItemAtPosition(position)).getTitle(),null);

                    dismiss();

                }
            }
        });

        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                view.startAnimation(AnimationUtils.loadAnimation(getActivity(), R.anim.clickAnimation));
                dismiss();
            }
        });

        return v;
    }

    /**
     * Marks an unread row read and lowers the listener's count by one, so each row is counted once
     * however often it scrolls past; the count comes back as a String and must parse as an int.
     */
    private void markRead(int position) {
        if(!adapter.getItem(position).isRead()) {
            adapter.getItem(position).setRead(true);
            Log.d("scroll", "i " + position + " :" + adapter.getItem(position).isRead());
            int count = Integer.parseInt(listener.getUnreadCount()) - 1;
            listener.setUnreadCount(count+"");
        }
    }

    private ArrayAdapter<NotificationsInfo> createAdapter() {
        // Built with resource 0 and no list, so the ArrayAdapter holds nothing itself; getCount,
        // getItem and getView all read the fragment's notifications field.
        return new ArrayAdapter<NotificationsInfo>(getActivity(), 0) {

            @Override
            public int getCount() {
                return notifications.size();
            }

            @Override
            public NotificationsInfo getItem(int position) {
                return getNotificationAt(position);
            }

            @Override
            public View getView(int position, View v, ViewGroup parent) {
                if (v == null) {
                    LayoutInflater inflater = (LayoutInflater) getContext()
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                    v = inflater.inflate(R.layout.notificationRow, null);
                }

                final NotificationsInfo info = getNotificationAt(position);

                ImageView imageView = (ImageView) v.findViewById(R.id.notificationImage);


                TextView textTitle = (TextView) v.findViewById(R.id.title);
                textTitle.setText(info.getTitle());


                TextView detail = (TextView) v.findViewById(R.id.notificationDetail);
                detail.setText(info.getDetail());

                TextView time = (TextView) v.findViewById(R.id.sendDate);
                // A null send date leaves the time text untouched.
                if(info.getSendDate() != null) {
                    time.setText(formatTimeAgo(info.getSendDate()));
                }
                return v;
            }

            public NotificationsInfo getNotificationAt(int position) {
                return notifications.get(position);
            }

        };
    }

    /**
     * Turns the time from date to now into a short label, reading element 0 of elapsedTime as
     * days, 1 as hours and 2 as minutes. Traces: 800 days gives "2 year ago", 400 gives "Last
     * year", 65 gives "2 month ago", 45 gives "Last month" and 10 gives "10 day ago". With 0 days,
     * 3 hours gives "3 hour ago", and 0 hours falls to the minutes.
     */
    private String formatTimeAgo (String date){
        java.util.Calendar rightNow = java.util.Calendar.getInstance();
        // Now goes to elapsedTime as text in this pattern, beside the parsed send date.
        SimpleDateFormat sdf = new SimpleDateFormat ("dd/MM/yyyy HH:mm:ss");
        String today = sdf.format (rightNow.getTime ());

        System.out.print ("\n"+today+" time ");

        List<Long> differenceDate = DateFormatter.elapsedTime(DateFormatter.parseDate (date), today);

        String finalDate = "";

        System.out.print("\n"+differenceDate.get(0)/30+" month ");
        if (differenceDate.get(0) >= 365 && differenceDate.get(0)/365 >= 2) {
            finalDate = differenceDate.get(0)/365+" year ago";
        }else if(differenceDate.get(0) >= 365 && differenceDate.get(0)/365 < 2){
            finalDate = " Last year ";
        }else if (differenceDate.get(0)/30 >= 2) {
            finalDate = differenceDate.get(0)/30+" month ago";
        }else if(differenceDate.get(0) < 30 && differenceDate.get(0) != 0){
            finalDate = differenceDate.get(0) + " day ago";
        }else if(differenceDate.get(0)/30 < 2 && differenceDate.get(0) != 0){
            finalDate = " Last month";
        }else if(differenceDate.get(0)== 0 && differenceDate.get(1)!= 0){
            finalDate = differenceDate.get(1) + " hour ago";
        }else if(differenceDate.get(1) == 0){
            finalDate = differenceDate.get(2) + " minute ago";
        }

        return finalDate;
    }

    private void loadNotifications(final String id, final String categoryId, final int limit) {
        String token = UserManager.getInstance().getSession().getAccount().getToken().getAccessToken();

        // Set before the request, so scroll events ask for nothing more until it settles.
        loading = true;

        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest<GetNotificationsCore> reqNotificationsMelnevexMe = ObServiceContext.getInstance().requestGetUserNotificationInfo(StorageManager.folderName,token, id, categoryId, limit, userId);

        spiceManager.execute(reqNotificationsMelnevexMe, new RequestListener<GetNotificationsCore>() {

            @Override
            public void onRequestSuccess(final GetNotificationsCore response) {
                handleNotificationsResult(response);
            }

            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // On failure the held rows give way to the offline copy, and loading stays true,
                // so scrolling pages no further until a refresh tries again.
                notifications = loadOffline();
                adapter.notifyDataSetChanged();
                loading = true;
                loadingFooter.setVisibility(View.GONE);
            }

            public void handleNotificationsResult(final GetNotificationsCore result) {

                // An empty page leaves loading set, which ends paging once the server has no more
                // rows.
                if (result.getData().getList().size() > 0){
                    loading = false;
                }

                loadingFooter.setVisibility(View.GONE);
                // A first page replaces the rows held; a row read here stays read.
                if ("n".equals(id)) {
                    for (NotificationsInfo info : result.getData().getList()) {
                        for (NotificationsInfo held : notifications) {
                            if (held.getId() == info.getId() && held.isRead()) {
                                info.setRead(true);
                            }
                        }
                    }
                    notifications.clear();
                }
                notifications.addAll(result.getData().getList());

                // The unread count is the number of unread rows across all loaded pages.
                int unread = 0;
                for (NotificationsInfo info : notifications) {
                    if (!info.isRead()) {
                        unread++;
                    }
                }
                listener.setUnreadCount("" + unread);

                // The merged list becomes the offline copy after every page.
                saveOffline(notifications);

                adapter.notifyDataSetChanged();
            }
        });
    }

    /**
     * Hands the list to the listener and caches it; called when scrolling stops and on destroy,
     * unless the fragment closed at its creation for want of a listener.
     */
    private void saveState() {
        ListNotificationInfo list = new ListNotificationInfo();
        list.setList(notifications);
        listener.saveNotifications(list);
        saveOffline(notifications);
    }

    @Override
    public void onDestroy() {
        // A fragment that closed at creation for want of a listener saves nothing.
        if (listener != null) {
            saveState();
        }

        super.onDestroy();
    }

    @Override
    public int show(FragmentTransaction transaction, String tag) {
        // Full screen without a frame unless AppConfig.isDialogMode. The style is set before
        // super.show because a DialogFragment reads its style when it builds the dialog, and both
        // show overloads do this so that either entry point gets the same look.
        if (!AppConfig.isDialogMode) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }
        return super.show(transaction, tag);
    }

    @Override
    public void show(FragmentManager manager, String tag) {
        if (!AppConfig.isDialogMode) {
            setStyle(STYLE_NO_FRAME, android.R.style.Theme_Material_NoActionBar_Fullscreen);
        }
        super.show(manager, tag);
    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return "notifications";
    }

    @Override
    protected void restoreCore() {

    }
}

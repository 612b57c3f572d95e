/*
 * Keeps one in-memory list of followed items and a widget tree whose entries carry a follow flag,
 * and keeps the two in step. fetchFollowInfo loads the list through RoboSpice and replaces it when
 * the request succeeds. followByCode and followWidget each build a GetUserFollowInfo from a dotted
 * code and pass it to setFollowState, which edits the list and then flags the matching widget
 * entry. Type codes map 1 to book category, 2 to magazine category, 3 to author and 4 to
 * publisher. The widget tree is changed only after setWidget has stored a root widget.
 */
package melnevex.libv3.utilities;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.analytic.AnalyticEvents;
import melnevex.lib.analytic.AnalyticsEvent;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.service.shop.GetUserFollowRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.WidgetInfo;

public class FollowManager {

    /**
     * Created on the first getInstance call and kept from then on, so the list and widget are
     * shared by every caller.
     */
    private static FollowManager instance;
    /**
     * Starts empty; setFollowList replaces this reference, so later edits go into the list object
     * taken from the server result.
     */
    private List<GetUserFollowInfo> followList = new ArrayList<>();
    /**
     * Root widget whose sub-widgets 0 and 1 each hold a list of entries; while it is null,
     * setFollowState changes only followList.
     */
    private WidgetInfo widget = null;
    private FragmentActivity activity;

    private FollowManager() {

    }

    public static FollowManager getInstance() {
        if(instance == null) {
            instance = new FollowManager();
        }

        return instance;
    }

    public void setActivity(FragmentActivity activity) {
        this.activity = activity;
    }

    public void fetchFollowInfo(SpiceManager spiceManager) {

        // Asks for type codes 1 to 4, the same codes that setFollowState and
        // updateWidgetFollowState use, giving the list [1, 2, 3, 4].
        List<Byte> types = new ArrayList<>();
        types.add(0, (byte) 1);
        types.add(1, (byte) 2);
        types.add(2, (byte) 3);
        types.add(3, (byte) 4);
        // The request runs asynchronously, so followList still holds its old content when this
        // method returns.
        spiceManager.execute(ObServiceContext.getInstance().requestGetUserFollowInfo(types),
                new RequestListener<GetUserFollowRequestResult>() {
                    @Override
                    public void onRequestSuccess(GetUserFollowRequestResult getUserFollowRequestResult) {
                        handleResult(getUserFollowRequestResult);
                    }

                    // A null result or a null inner list leaves the current follow list as it is
                    // instead of clearing it.
                    public void handleResult(GetUserFollowRequestResult getUserFollowRequestResult) {
                        if (getUserFollowRequestResult == null || getUserFollowRequestResult.getResult() == null) {
                            return;
                        }

                        setFollowList(getUserFollowRequestResult.getResult());
                    }

                    // A failed request leaves the previous list in place.
                    @Override
                    public void onRequestFailure(SpiceException spiceException) {
                    }
                });
    }

    /**
     * Stores the given reference, not a copy; a null argument makes the loops in setFollowState
     * throw.
     */
    public void setFollowList(List<GetUserFollowInfo> followList) {
        this.followList = followList;
    }

    public List<GetUserFollowInfo> getFollowList() {
        return followList;
    }

    public void setWidget(WidgetInfo widget) {
        this.widget = widget;
    }

    public WidgetInfo getWidget() {
        return this.widget;
    }

    /*
    *   Method for follow/unfollow an item identified by its code.
    * */
    public void followByCode(int type, int bookOrMagazine, String code,
                             String name, boolean follow) {
        // The part of code before the first dot must be a number; it becomes the id and the prefix
        // of the rebuilt code. For example, "12.Anything" with type 4 gives "12.Publisher" and id
        // 12. A code with no dot makes substring throw, and a type outside 1 to 4 keeps the code
        // as given.
        GetUserFollowInfo followInfo = new GetUserFollowInfo();
        String prefix = code.substring(0, code.indexOf("."));
        int id = 0;
        if (type == 1) {
            code = prefix + ".BookCategory";
        } else if (type == 2) {
            code = prefix + ".MagazineCategory";
        } else if (type == 4) {
            code = prefix + ".Publisher";
        } else if (type == 3) {
            code = prefix + ".Author";
        }
        followInfo.setCode(code);
        // The id is parsed before anything is stored, so a non-numeric prefix returns without
        // changing the list or the widget.
        try {
            id = Integer.parseInt(prefix);
        } catch (NumberFormatException e) {
            return;
        }
        followInfo.setId(id);
        followInfo.setName(name);
        followInfo.setType(type);
        setFollowState(followInfo, bookOrMagazine, follow);
    }

    /*
    *   Method for follow/unfollow a publisher or a category of a widget.
    * */
    public void followWidget(WidgetInfo widgetInfo, int bookOrMagazine, boolean followType,
                             boolean follow, int position) {
        // Checks the stored widget, not the widgetInfo argument; without a stored widget not even
        // followList changes.
        if (widget == null) {
            return;
        }
        GetUserFollowInfo followInfo = new GetUserFollowInfo();
        // For example, id "7.x" with followType true becomes "7.Publisher" with type 4 and id 7.
        String code = widgetInfo.getId();
        code = code.substring(0, code.indexOf("."));
        int type = 0;
        if (followType) {
            //Follow a publisher.
            code = code + ".Publisher";
            type = 4;
        } else {
            //Follow a category.
            if (bookOrMagazine == ContentType.BOOK.getIntValue()) {
                code = code + ".BookCategory";
                type = 1;
            } else {
                code = code + ".MagazineCategory";
                type = 2;
            }
        }
        followInfo.setCode(code);
        // A non-numeric prefix throws NumberFormatException here, whereas followByCode returns
        // quietly in that case.
        followInfo.setId(Integer.parseInt(code.substring(0, code.indexOf("."))));
        followInfo.setName(widgetInfo.getTitle());
        followInfo.setType(type);

        setFollowState(followInfo, bookOrMagazine, follow);
    }

    public void setFollowState(GetUserFollowInfo followInfo, int bookOrMagazine, boolean follow) {
        // Unfollow removes only the first entry with a matching code. Follow appends without
        // checking for duplicates, so following twice leaves two entries and one unfollow removes
        // only one of them.
        if (!follow) { //In case of unfollow.
            for (int i = 0; i < followList.size(); i++) {
                if (followList.get(i).getCode().equals(followInfo.getCode())) {
                    followList.remove(i);
                    break;
                }
            }
        } else {
            followList.add(followInfo);
        }

        if (widget == null) {
            return;
        }

        // A publisher may sit in either sub-list, so list 1 is searched only when nothing matched
        // in list 0. A category goes straight to list 0 for books and to list 1 otherwise. The
        // widget needs at least two sub-widgets, or get(1) throws.
        if (followInfo.getType() == 4) { //Following a publisher type.
            if (!updateWidgetFollowState(
                    widget.getSubListSubwidgets().get(0).getSubListSubwidgets(), followInfo, follow)) {
                updateWidgetFollowState(
                        widget.getSubListSubwidgets().get(1).getSubListSubwidgets(), followInfo, follow);
            }
        } else {
            if (bookOrMagazine == ContentType.BOOK.getIntValue()) { //Following a book category type.
                updateWidgetFollowState(
                        widget.getSubListSubwidgets().get(0).getSubListSubwidgets(), followInfo, follow);
            } else {
                updateWidgetFollowState(
                        widget.getSubListSubwidgets().get(1).getSubListSubwidgets(), followInfo, follow);
            }
        }
    }

    /**
     * Finds the first entry whose id prefix before the dot equals the follow id and whose id
     * contains the type word, sets its follow flag and returns true. It searches the given list
     * first, then the sub-list of the list's first entry. For example, id 7 of type 4 matches an
     * entry id "7.publisher".
     */
    private boolean updateWidgetFollowState(List<WidgetInfo> list, GetUserFollowInfo followInfo,
                                            boolean follow) {
        String followId = String.valueOf(followInfo.getId());
        // A type outside 1 to 4 leaves an empty string, which every id contains, so the numeric
        // prefix alone decides the match.
        String followType = "";
        if (followInfo.getType() == 3) {
            followType = "author";
        } else if (followInfo.getType() == 4) {
            followType = "publisher";
        } else if (followInfo.getType() == 1) {
            followType = "categories_book";
        } else if (followInfo.getType() == 2) {
            followType = "categories_magazine";
        }
        boolean isFound = false;
        // Every entry id must contain a dot, or substring throws.
        for (int i = 0; i < list.size(); i++) {
            String code = list.get(i).getId();
            code = code.substring(0, code.indexOf("."));
            if (code.equals(followId) && list.get(i).getId().contains(followType)) {
                isFound = true;
                list.get(i).setIsFollow(follow);
                break;
            }
        }

        // The second pass looks only one level deeper, under the first entry; an empty list throws
        // at get(0).
        if (!isFound) {
            List<WidgetInfo> listAllBookOrMagazine =
                    list.get(0).getSubListSubwidgets();
            for (int i = 0; i < listAllBookOrMagazine.size(); i++) {
                String code = listAllBookOrMagazine.get(i).getId();
                code = code.substring(0, code.indexOf("."));
                if (code.equals(followId) && listAllBookOrMagazine.get(i).getId().contains(followType)) {
                    isFound = true;
                    listAllBookOrMagazine.get(i).setIsFollow(follow);
                    break;
                }
            }
        }

        return isFound;
    }

    /**
     * Empties the list in place, so callers that already hold the list from getFollowList also see
     * it empty.
     */
    public void clearFollowList() {
        if (followList != null) {
            followList.clear();
        }
    }

    /**
     * Only registered sessions publish the event; for other sessions nothing is sent.
     */
    public void trackFollowEvent() {

        if (UserManager.getInstance().getSession().isRegistered()) {
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.FOLLOW, null));
        }

    }

    public void trackUnfollowEvent() {
        if (UserManager.getInstance().getSession().isRegistered()) {
            AnalyticEvents.getInstance().publish(new AnalyticsEvent(AnalyticsEvent.FOLLOW, null));
        }
    }
}

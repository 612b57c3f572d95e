/*
 * Turns a deep-link URI into navigation. handleUri reads the URI's "url" and "hint" query
 * parameters, picks a content type and a route from the hint, and passes them to navigate.
 * navigate may first show a content warning and wait for the user's answer. dispatchRoute then
 * either opens a detail page or shows a list DialogFragment. A detail page is an activity for
 * SkillLane and a DetailPageLoader for other types. All members are static and no state is kept
 * between calls.
 */
package melnevex.libv3.utilities;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

import app.log.DebugLog;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.utils.ApplicationSetting;
import melnevex.libv3.ui.skilllane.SkillLaneDetailActivity;
import melnevex.libv3.ui.v4.contentlist.ContentTypeListFragment;
import melnevex.libv3.ui.v4.contentlist.CourseListFragment;
import melnevex.libv3.ui.v4.detail.DetailPageLoader;

/**
 * Routes deep-link URIs to content detail pages or content list dialogs.
 *
 * Route keys:
 *   801 = Open content detail page
 *   802 = Show content list dialog
 */
public final class DeepLinkRouter {

    /**
     * Tag used for this class's debug logging, built from the class by DebugLog.
     */
    public static final String LOG_TAG = DebugLog.classTag(DeepLinkRouter.class);

    /**
     * Negative sentinel for a hint that matched nothing; navigate returns on it before any warning
     * or dispatch.
     */
    public static final int NO_ROUTE = -404;
    public static final int ROUTE_DETAIL = 801;
    public static final int ROUTE_DIALOG = 802;

    /**
     * Source-only marker on route parameters. It lists no allowed values, so the compiler accepts
     * any int.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface RouteFlag {}

    /**
     * Parses the given link URI and dispatches appropriate navigation.
     * @param linkUrl The full deep-link URI carrying "url" and "hint" query parameters
     * @param activity The current FragmentActivity context
     */
    public static void handleUri(String linkUrl, FragmentActivity activity) {
        // Uri.parse does not validate, so a malformed string simply yields null query parameters
        // and returns below.
        Uri uri = Uri.parse(linkUrl);
        // Both parameters must be present. An empty "url" still passes here; an empty hint is
        // caught on the next check.
        if (uri.getQueryParameter("url") == null || uri.getQueryParameter("hint") == null) {
            return;
        }

        String urlHint = uri.getQueryParameter("hint");
        if (TextUtils.isEmpty(urlHint)) return;

        // The type is parsed from the full hint, so "widget.book" still yields BOOK for the dialog
        // route.
        final ContentType type = parseContentType(urlHint);
        // A "widget." hint ("widget.skilllane", "widget.book") opens the list dialog of its type;
        // a hint that names a type ("skilllane", "book", "magazine") opens the detail page; any
        // other hint gives NO_ROUTE and nothing opens.
        int route = urlHint.startsWith("widget.")
                ? ROUTE_DIALOG
                : type != ContentType.NONE ? ROUTE_DETAIL : NO_ROUTE;

        final String finalUrl = uri.getQueryParameter("url");
        // handleUri always passes an empty linkUrl. SkillLane detail pages therefore get an empty
        // DETAIL_TITLE_KEY, and list dialogs get "" as their fragment tag.
        final String finalHint = "";

        // showWarning is false, so deep links never show the content warning.
        navigate(activity, route, finalUrl, finalHint, type.getIntValue(), false);
    }

    /**
     * Navigates based on a known route and parameters.
     */
    public static void navigate(FragmentActivity activity, @RouteFlag int route,
                                String url, String linkUrl, int contentTypeValue, boolean showWarning) {
        // Checked before the warning so an unmatched link never shows the dialog.
        if (route == NO_ROUTE) return;

        if (!showWarning) {
            dispatchRoute(activity, route, url, linkUrl, contentTypeValue);
            return;
        }

        // With the warning setting on, dispatch waits for the user's choice; a negative answer
        // drops the navigation.
        if (ApplicationSetting.isShowContentWarning(activity)) {
            DialogHelper.showContentWarning(activity, new com.arasthel.asyncjob.AsyncJob.AsyncResultAction<Boolean>() {
                @Override
                public void onResult(Boolean isOk) {
                    if (isOk) {
                        dispatchRoute(activity, route, url, linkUrl, contentTypeValue);
                    }
                }
            });
        } else {
            dispatchRoute(activity, route, url, linkUrl, contentTypeValue);
        }
    }

    /**
     * First match wins, so order matters: "audiobook" contains "book" and yields BOOK before the
     * "audio" test is reached. Matching uses substrings, so any prefix such as "widget." is
     * ignored.
     */
    private static ContentType parseContentType(String hint) {
        if (hint.contains("skilllane")) return ContentType.SKILLLANE;
        if (hint.contains("book")) return ContentType.BOOK;
        if (hint.contains("magazine")) return ContentType.MAGAZINE;
        if (hint.contains("newspaper")) return ContentType.NEWSPAPER;
        if (hint.contains("audio")) return ContentType.AUDIO;
        if (hint.contains("novel")) return ContentType.NOVEL;
        if (hint.contains("disney")) return ContentType.DISNEYBOOK;
        return ContentType.NONE;
    }

    private static void dispatchRoute(FragmentActivity activity, @RouteFlag int route,
                                       String url, String linkUrl, int contentTypeValue) {
        switch (route) {
            case ROUTE_DETAIL:
                openDetail(activity, url, linkUrl, contentTypeValue);
                break;
            case ROUTE_DIALOG:
                showDialog(activity, url, linkUrl, contentTypeValue);
                break;
            case NO_ROUTE:
            default:
                break;
        }
    }

    /**
     * The int is converted back with ContentType.parseType, so callers of navigate pass
     * type.getIntValue() rather than the enum.
     */
    private static void openDetail(FragmentActivity activity, String url, String linkUrl, int contentTypeValue) {
        if (ContentType.parseType(contentTypeValue) == ContentType.SKILLLANE) {
            Intent intent = new Intent(activity, SkillLaneDetailActivity.class);
            intent.putExtra("LINK_URL_KEY", url);
            intent.putExtra("DETAIL_TITLE_KEY", linkUrl);
            activity.startActivity(intent);
        } else {
            // the application-wide manager starts with its first user, as AutoDownloadHelper starts it
            ErrorHandlingSpiceManager spiceManager = MelnevexConfig.getInstance().getServiceConfig().getLibrarySpiceManagerApplication();
            // Started with the application context so the shared manager is not bound to this
            // activity's lifetime.
            if (!spiceManager.isStarted()) {
                spiceManager.start(activity.getApplicationContext());
            }
            DetailPageLoader.create(ContentType.parseType(contentTypeValue), spiceManager, activity)
                    .byLinkUrl(url, ContentType.parseType(contentTypeValue))
                    .load(linkUrl);
        }
    }

    private static void showDialog(FragmentActivity activity, String url, String linkUrl, int contentTypeValue) {
        DialogFragment dialog = null;
        // SkillLane uses a course list; every other type, including NONE, goes to the generic type
        // list.
        if(contentTypeValue == ContentType.SKILLLANE.getIntValue()){
            dialog = CourseListFragment.newInstance(url, linkUrl);
        }else {
            dialog = ContentTypeListFragment.newInstance(url, linkUrl, ContentType.parseType(contentTypeValue));
        }
        if (dialog != null) {
            // linkUrl doubles as the fragment manager tag.
            dialog.show(activity.getSupportFragmentManager(), linkUrl);
        } else {
            DebugLog.debug(LOG_TAG, "DialogFragment is null maybe type not matched");
        }
    }
}

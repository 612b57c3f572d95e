package melnevex.libv3.utilities;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.octo.android.robospice.SpiceManager;

import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.ui.v4.contentlist.ContentTypeListFragment;
import melnevex.libv3.ui.v4.detail.DetailPageLoader;

/**
 * Opens what a shop link points at. The links come in these forms:
 * <ul>
 * <li>{@code <appTag>://navigate?url=..&hint=..}: handed to {@link DeepLinkRouter};</li>
 * <li>{@code <appTag>://shop/<type path>/issue?id=<id>}: the detail page of that item;</li>
 * <li>{@code <appTag>://widget/list?id=<id>} and other widget links: a list of the widget's items;</li>
 * <li>{@code <appTag>://u/r/<code>}: a redeem code, handed to the listener;</li>
 * <li>http(s) links of the shop service: the detail page read from that link; other web links
 * open in the browser.</li>
 * </ul>
 * The list and index that callers pass are the items beside the tapped one; the pages opened here
 * load their own data, so they are not used.
 */
public class DeepLinkRouter2 {

    /**
     * Told of links that the host screen handles itself.
     */
    public interface Listener {
        void onRedeem(String code);
    }

    private static Listener listener;

    private final FragmentActivity activity;
    private final SpiceManager spiceManager;

    public DeepLinkRouter2(FragmentActivity activity, SpiceManager spiceManager) {
        this.activity = activity;
        this.spiceManager = spiceManager;
    }

    public static void setListener(Listener deepLinkListener) {
        listener = deepLinkListener;
    }

    /**
     * Opens the link as a {@code contentType} item (a ContentType int value); the first path
     * segment of a shop link overrides it. Nothing happens for an empty link or a missing activity.
     */
    public static void openLink(String link, List<?> items, int index, FragmentActivity activity,
                                SpiceManager spiceManager, int contentType, boolean isMature) {
        openLinkWithSublist(link, "", items, index, activity, spiceManager, contentType, isMature);
    }

    public static void openLinkWithSublist(String link, String title, List<?> items, int index,
                                           FragmentActivity activity, SpiceManager spiceManager,
                                           int contentType, boolean isMature) {
        if (TextUtils.isEmpty(link) || activity == null || activity.isFinishing()) {
            return;
        }
        Uri uri = Uri.parse(link);
        String scheme = uri.getScheme();
        String host = uri.getHost();
        List<String> segments = uri.getPathSegments();
        ContentType type = ContentType.parseType(contentType);

        if (scheme == null || "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
            if (isShopLink(link)) {
                if (isWidgetLink(link)) {
                    showList(activity, link, title, type);
                } else {
                    DetailPageLoader.create(type, spiceManager, activity).byLinkUrl(link, type).load(title);
                }
            } else {
                Intent browser = new Intent(Intent.ACTION_VIEW, uri);
                try {
                    activity.startActivity(browser);
                } catch (ActivityNotFoundException ignored) {
                    // no app on the device opens this link
                }
            }
            return;
        }

        if (TextUtils.equals(host, "navigate")) {
            DeepLinkRouter.handleUri(link, activity);
        } else if (TextUtils.equals(host, "u")) {
            // u/r/<code>: a redeem code
            if (segments.size() > 1 && TextUtils.equals(segments.get(0), "r") && listener != null) {
                listener.onRedeem(segments.get(1));
            }
        } else if (TextUtils.equals(host, "widget")) {
            showList(activity, link, title, type);
        } else {
            // shop/<type>/issue?id=<id>, or <type>/<id>
            String id = uri.getQueryParameter("id");
            if (TextUtils.equals(host, "shop") && segments.size() > 0) {
                type = parseShopType(segments.get(0), type);
            } else if (host != null) {
                ContentType hostType = ContentType.parseType(host);
                if (hostType != ContentType.NONE) {
                    type = hostType;
                }
                if (id == null && segments.size() > 0) {
                    id = segments.get(segments.size() - 1);
                }
            }
            if (!TextUtils.isEmpty(id)) {
                DetailPageLoader.create(type, spiceManager, activity).byId(id).load(title);
            }
        }
    }

    /**
     * Opens the detail page of an audio book, titled with the screen it was opened from.
     */
    public void openAudioBook(AudioBookInfo item, String source) {
        if (item == null || activity == null || activity.isFinishing()) {
            return;
        }
        if (!TextUtils.isEmpty(item.getLinkUrl()) && Uri.parse(item.getLinkUrl()).isAbsolute()) {
            DetailPageLoader.create(ContentType.AUDIO, spiceManager, activity)
                    .byLinkUrl(item.getLinkUrl(), ContentType.AUDIO).load(source);
        } else {
            // A shop path ("/app/<code>/audio/<id>", as the rows build it) names the audiobook by its last segment.
            DetailPageLoader.create(ContentType.AUDIO, spiceManager, activity).byId(TextUtils.isEmpty(item.getLinkUrl())
                    ? String.valueOf(item.getAudioId()) : Uri.parse(item.getLinkUrl()).getLastPathSegment()).load(source);
        }
    }

    /**
     * Opens an audio widget link as a list of audio books titled {@code title}.
     */
    public void openAudioWidget(String link, String title) {
        if (TextUtils.isEmpty(link) || activity == null || activity.isFinishing()) {
            return;
        }
        openLinkWithSublist(link, title, null, 0, activity, spiceManager, ContentType.AUDIO.getIntValue(), false);
    }

    private static void showList(FragmentActivity activity, String link, String title, ContentType type) {
        ContentTypeListFragment.newInstance(link, title, type)
                .show(activity.getSupportFragmentManager(), title);
    }

    private static boolean isShopLink(String link) {
        return link.contains("shop-service-dev.example") || link.contains("shop-api.example")
                || link.contains("/app/");
    }

    private static boolean isWidgetLink(String link) {
        return link.contains("/widget");
    }

    /**
     * Maps a shop path (the shop_path_* strings) to a content type; unknown paths keep {@code fallback}.
     */
    private static ContentType parseShopType(String path, ContentType fallback) {
        if (path.contains("disney")) return ContentType.DISNEYBOOK;
        if (path.contains("book")) return ContentType.BOOK;
        if (path.contains("magazine")) return ContentType.MAGAZINE;
        if (path.contains("newspaper")) return ContentType.NEWSPAPER;
        if (path.contains("audio")) return ContentType.AUDIO;
        if (path.contains("novel")) return ContentType.NOVEL;
        return fallback;
    }
}

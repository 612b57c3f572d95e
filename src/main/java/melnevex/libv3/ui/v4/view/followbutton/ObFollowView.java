/*
 * Shows a follow or following toggle for a bound FollowTarget and sends follow or unfollow
 * requests for it. bind stores the target, paints the button from whether FollowManager's follow
 * list holds the target's computed code, and installs a click handler that lets registered users
 * go on to refreshFollowState. refreshFollowState picks one of eight storage calls by kind and
 * content type. Each call reports back through onFollowResult, which hides the progress bar and,
 * on success, repaints the button and records the change in FollowManager. The progress bar's
 * visibility is the shared in-flight marker that blocks a second request until the first returns.
 */
package melnevex.libv3.ui.v4.view.followbutton;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.List;

import melnevex.lib.data.UserFollowInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.Result;
import melnevex.lib.request.UserSession;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.GetUserFollowInfo;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.v4.view.followbutton.model.FollowTarget;
import melnevex.libv3.utilities.FollowManager;

/**
 * For all objects that the user can follow.
 */
public class ObFollowView extends RelativeLayout {

    /**
     * Compared against FollowTarget.getKind(). The request sent for a kind carries a different
     * constant: BOOK targets send PUBLISHER, MAGAZINE targets send AUTHOR, and AUTHOR or PUBLISHER
     * targets send BOOK or MAGAZINE (see refreshFollowState).
     */
    public static final int KIND_BOOK = 1;
    public static final int KIND_MAGAZINE = 2;
    public static final int KIND_AUTHOR = 3;
    public static final int KIND_PUBLISHER = 4;

    private TextView statusText;
    /**
     * Its visibility doubles as the in-flight flag: VISIBLE from the moment a request starts until
     * onFollowResult hides it.
     */
    private ProgressBar progressBar;
    private RelativeLayout followButton;
    /**
     * Set only by bind. The code lookups, the click handler and onFollowResult all read it, so
     * bind must run before any of them.
     */
    private FollowTarget followInfo;

    /**
     * Every constructor inflates the child views, so followButton, statusText and progressBar
     * exist before bind paints them.
     */
    public ObFollowView(Context context) {
        super(context);
        initViews();
    }

    public ObFollowView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public ObFollowView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    @TargetApi(21)
    public ObFollowView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initViews();
    }

    /**
     * Calling bind again replaces the target and the click listener. A reply still pending for the
     * old target then reads the new target's content type in onFollowResult.
     */
    public void bind(FollowTarget followInfo) {
        this.followInfo = followInfo;

        // Update button
        updateButton(isFollowed(), followButton, statusText);

        // Catch follow click
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Unregistered users get a toast and the screen's login flag instead of a request,
                // so refreshFollowState can rely on a registered session's profile.
                if (UserManager.getInstance().getSession().isRegistered()) {
                    refreshFollowState(ObFollowView.this.followInfo.getKind());
                } else {
                    Toast.makeText(v.getContext(), R.string.login_required, Toast.LENGTH_LONG).show();
                    ScreenHolder.getInstance().getScreen().setLoginRequired(false);
                }
            }
        });
    }

    private void initViews() {
        // Inflates the layout into this view itself, so the ids below are looked up among this
        // view's own children.
        inflate(getContext(), R.layout.view_follow, this);
        followButton = (RelativeLayout) findViewById(R.id.follow_button);
        statusText = (TextView) findViewById(R.id.follow_status);
        progressBar = (ProgressBar) findViewById(R.id.follow_progress);
    }

    /**
     * Linear, case-insensitive scan of FollowManager's cached follow list, recomputing
     * getFollowCode for the bound target on each entry.
     */
    private boolean isFollowed() {
        List<GetUserFollowInfo> followList = FollowManager.getInstance().getFollowList();
        for (GetUserFollowInfo follow : followList) {
            if (getFollowCode().equalsIgnoreCase(follow.getCode()))
                return true;
        }
        return false;
    }

    /**
     * Builds the code matched against the follow list. Example: id 42 with KIND_AUTHOR and content
     * MAGAZINE gives "42.MagazineCategory", while with content BOOK it gives "42.BookCategory".
     * Any other kind leaves the initial value.
     */
    private String getFollowCode() {
        String followCode = "";
        int kind = followInfo.getKind();
        if (kind == KIND_BOOK)
            followCode = followInfo.getId() + ".Publisher";
        else if (kind == KIND_MAGAZINE)
            followCode = followInfo.getId() + ".Author";
        else if ((kind == KIND_AUTHOR) || (kind == KIND_PUBLISHER)) {
            if ((followInfo.getContentType() == ContentType.MAGAZINE) || (followInfo.getContentType() == ContentType.NEWSPAPER)) {
                followCode = followInfo.getId() + ".MagazineCategory";
            } else {
                followCode = followInfo.getId() + ".BookCategory";
            }
        }
        return followCode;
    }

    /**
     * Each follow/unfollow helper passes the code and user id to its storage call and forwards the
     * reply, with the same kind, code, name and target state, to onFollowResult.
     */
    private void followBook(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().followBookCategory(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void followMagazine(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().followMagazineCategory(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void followAuthor(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().followAuthor(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void followPublisherBook(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().followPublisher(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void unfollowBook(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().unfollowBookCategory(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void unfollowMagazine(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().unfollowMagazineCategory(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void unfollowAuthor(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().unfollowAuthor(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    private void unfollowPublisherBook(final int kind, final String code, final String name, final boolean followed, int me) {
        AppSession.getInstance().getStorage().unfollowPublisher(getContext(), new UserSession.AccountListener<UserFollowInfo>() {
            @Override
            public void onResult(Result<UserFollowInfo> result) {
                onFollowResult(result, code, name, followed, kind);
            }
        }, code, me);
    }

    /**
     * isFollow is the state requested, true for follow and false for unfollow. On success it
     * becomes the button state and is stored in FollowManager. A failure with a message shows a
     * toast, and a failure without one only hides the progress bar, leaving the button unchanged.
     */
    private void onFollowResult(Result<UserFollowInfo> result, String followCode, String followName, boolean isFollow, int kind) {
        progressBar.setVisibility(View.GONE);
        if (result.isSuccess()) {
            updateButton(isFollow, followButton, statusText);
            // Reads the content type from the currently bound target at reply time, not at request
            // time.
            FollowManager.getInstance().followByCode(kind, followInfo.getContentType().getIntValue(), followCode, followName, isFollow);
            FollowManager.getInstance().trackFollowEvent();
        } else if (result.getMessage() != null) {
            Toast.makeText(getContext(), result.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Paints label and background for either state. The SDK 16 check picks setBackground where it
     * exists and the older setBackgroundDrawable below it.
     */
    private void updateButton(boolean isFollowed, RelativeLayout button, TextView status) {
        if (isFollowed) {
            status.setText(status.getContext().getString(R.string.following));
            if (Build.VERSION.SDK_INT >= 16)
                button.setBackground(ContextCompat.getDrawable(button.getContext(), R.drawable.bg_following));
            else
                button.setBackgroundDrawable(ContextCompat.getDrawable(button.getContext(), R.drawable.bg_following));
        } else {
            status.setText(status.getContext().getString(R.string.follow));
            if (Build.VERSION.SDK_INT >= 16)
                button.setBackground(ContextCompat.getDrawable(button.getContext(), R.drawable.bg_follow));
            else
                button.setBackgroundDrawable(ContextCompat.getDrawable(button.getContext(), R.drawable.bg_follow));
        }
    }

    private void refreshFollowState(int kind) {

        // Multi-click prevention
        if (progressBar.getVisibility() == VISIBLE)
            return;

        // Cleared only in onFollowResult, so a click arriving while a reply is pending returns
        // early.
        progressBar.setVisibility(View.VISIBLE);
        // Safe to dereference only because the click handler checked isRegistered first.
        int userId = UserManager.getInstance().getSession().getAccount().getProfile().getUserId();

        // Example: id 7, KIND_AUTHOR, content BOOK, not yet followed gives followBook(KIND_BOOK,
        // "7.item_of_categories_book", name, true, userId). Any content type other than BOOK or
        // DISNEYBOOK takes the magazine branch.
        if ((kind == KIND_PUBLISHER) || (kind == KIND_AUTHOR)) {
            if ((followInfo.getContentType() == ContentType.BOOK) || (followInfo.getContentType() == ContentType.DISNEYBOOK)) {
                if (isFollowed())
                    unfollowBook(KIND_BOOK, followInfo.getId() + ".item_of_categories_book", followInfo.getName(), false, userId);
                else
                    followBook(KIND_BOOK, followInfo.getId() + ".item_of_categories_book", followInfo.getName(), true, userId);
            } else {
                if (isFollowed())
                    unfollowMagazine(KIND_MAGAZINE, followInfo.getId() + ".item_of_categories_magazine", followInfo.getName(), false, userId);
                else
                    followMagazine(KIND_MAGAZINE, followInfo.getId() + ".item_of_categories_magazine", followInfo.getName(), true, userId);
            }
        } else if (kind == KIND_BOOK) {
            // KIND_BOOK targets are sent as KIND_PUBLISHER. A non-book content type reuses the
            // magazine-category calls with a publishermagazine code.
            if ((followInfo.getContentType() == ContentType.BOOK) || (followInfo.getContentType() == ContentType.DISNEYBOOK)) {
                if (isFollowed())
                    unfollowPublisherBook(KIND_PUBLISHER, followInfo.getId() + ".item_of_categories_fake.publisherbook.sub", followInfo.getName(), false, userId);
                else
                    followPublisherBook(KIND_PUBLISHER, followInfo.getId() + ".item_of_categories_fake.publisherbook.sub", followInfo.getName(), true, userId);
            } else {
                if (isFollowed())
                    unfollowMagazine(KIND_PUBLISHER, followInfo.getId() + ".item_of_categories_fake.publishermagazine.sub", followInfo.getName(), false, userId);
                else
                    followMagazine(KIND_PUBLISHER, followInfo.getId() + ".item_of_categories_fake.publishermagazine.sub", followInfo.getName(), true, userId);
            }
        } else if (kind == KIND_MAGAZINE) {
            // KIND_MAGAZINE targets are sent as author follows with KIND_AUTHOR. Any kind outside
            // the four constants sends nothing, and the progress bar stays visible.
            if (isFollowed())
                unfollowAuthor(KIND_AUTHOR, followInfo.getId() + ".item_of_categories_fake.author.sub", followInfo.getName(), false, userId);
            else
                followAuthor(KIND_AUTHOR, followInfo.getId() + ".item_of_categories_fake.author.sub", followInfo.getName(), true, userId);
        }
    }


    /**
     * Same scan as isFollowed(), but for a target passed in rather than the bound one.
     */
    private boolean isFollowed(FollowTarget info) {
        List<GetUserFollowInfo> followList = FollowManager.getInstance().getFollowList();
        for (GetUserFollowInfo follow : followList) {
            if (getFollowCode(info).equalsIgnoreCase(follow.getCode()))
                return true;
        }
        return false;
    }

    /**
     * Same mapping as getFollowCode(), applied to the given target instead of followInfo.
     */
    private String getFollowCode(FollowTarget info) {
        String followCode = "";
        int kind = info.getKind();
        if (kind == KIND_BOOK)
            followCode = info.getId() + ".Publisher";
        else if (kind == KIND_MAGAZINE)
            followCode = info.getId() + ".Author";
        else if ((kind == KIND_AUTHOR) || (kind == KIND_PUBLISHER)) {
            if ((info.getContentType() == ContentType.MAGAZINE) || (info.getContentType() == ContentType.NEWSPAPER)) {
                followCode = info.getId() + ".MagazineCategory";
            } else {
                followCode = info.getId() + ".BookCategory";
            }
        }
        return followCode;
    }

    /**
     * Source-only marker with no members, so it has no effect at run time.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface FollowKind {

    }
}

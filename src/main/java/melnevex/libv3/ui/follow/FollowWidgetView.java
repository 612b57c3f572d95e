/*
 * Renders one WidgetInfo as a list row with title, description, image and a follow/following
 * control, plus a progress indicator and a badge placeholder. The constructor inflates the layout,
 * and refresh caches the child views. bind fills them and resets the follow styling and the
 * loading state. Callers drive loading with showLoading and hideLoading and read it with getState,
 * while setContentType hides the follow control for Disney books and novels.
 */
package melnevex.libv3.ui.follow;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.WidgetInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class FollowWidgetView extends BaseItemView<WidgetInfo> {

    /**
     * Only IDLE_STATE is assigned, so LOADING_STATE holds the int default 0, keeping the two
     * states distinct (0 versus -1).
     */
    public static int LOADING_STATE;
    public static int IDLE_STATE;

    static {
        FollowWidgetView.IDLE_STATE = -1;
    }

    private ImageView badgeView;
    private TextView followText;
    private RelativeLayout followLayout;
    private int state;
    private ProgressBar progressBar;
    private DisplayImageOptions imageOptions;
    private ImageLoader imageLoader;
    private ImageView imageView;
    private TextView descriptionView;
    private TextView titleView;
    /**
     * Stays 0 until setContentType is called; hidePlaceholder checks it to decide whether the
     * follow control may reappear.
     */
    private int contentType;

    public FollowWidgetView(final Context context) {
        super(context);
        this.state = FollowWidgetView.IDLE_STATE;
        this.imageLoader = ImageLoader.getInstance();
        this.imageOptions = ImageOptionsFactory.create(10, R.drawable.default_image);
        ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.widget_item, this, true);
        // Must follow the inflate so the child views exist when refresh looks them up.
        this.refresh();
    }

    @Override
    protected void refresh() {
        this.titleView = (TextView) this.findViewById(R.id.title);
        this.descriptionView = (TextView) this.findViewById(R.id.description);
        this.imageView = (ImageView) this.findViewById(R.id.image);
        this.badgeView = (ImageView) this.findViewById(R.id.badge);
        this.followText = (TextView) this.findViewById(R.id.follow_text);
        this.followLayout = (RelativeLayout) this.findViewById(R.id.follow_layout);
        this.progressBar = (ProgressBar) this.findViewById(R.id.progress);
    }

    @Override
    public void bind(final WidgetInfo widgetInfo) {
        this.titleView.setText(widgetInfo.getTitle());
        this.descriptionView.setText(widgetInfo.getDescription());
        // Rebinding a recycled row clears any spinner left from a previous item, because
        // updateFollowState calls hideLoading.
        this.updateFollowState(widgetInfo);
        // A null URL shows the default drawable directly; otherwise ImageLoader loads the image
        // asynchronously with the options built in the constructor.
        if (widgetInfo.getImageUrl() == null) {
            this.imageView.setImageResource(R.drawable.default_image);
        } else {
            this.imageLoader.displayImage(widgetInfo.getImageUrl(), this.imageView, this.imageOptions);
        }
    }

    public void showPlaceholder() {
        this.badgeView.setVisibility(View.VISIBLE);
        this.followLayout.setVisibility(View.INVISIBLE);
    }

    public void hidePlaceholder() {
        this.badgeView.setVisibility(View.INVISIBLE);
        // Disney books and novels never get the follow control back here, matching setContentType.
        if (this.contentType != ContentType.DISNEYBOOK.getIntValue() && this.contentType != ContentType.NOVEL.getIntValue()) {
            this.followLayout.setVisibility(View.VISIBLE);
        }
    }

    public void showLoading() {
        this.state = FollowWidgetView.LOADING_STATE;
        this.progressBar.setVisibility(View.VISIBLE);
    }

    public int getState() {
        return this.state;
    }

    public void hideLoading() {
        this.state = FollowWidgetView.IDLE_STATE;
        this.progressBar.setVisibility(View.GONE);
    }

    public void setContentType(final int contentType) {
        this.contentType = contentType;
        // Only hides; setting another type later does not show the control again until
        // hidePlaceholder runs.
        if (this.contentType == ContentType.DISNEYBOOK.getIntValue() || this.contentType == ContentType.NOVEL.getIntValue()) {
            this.followLayout.setVisibility(View.INVISIBLE);
        }
    }

    private void updateFollowState(final WidgetInfo widgetInfo) {
        this.hideLoading();
        if (widgetInfo.getIsFollow()) {
            this.setBackgroundCompat(this.followLayout, this.getResources().getDrawable(R.drawable.bg_following));
            this.followText.setText(this.getContext().getResources().getString(R.string.label_following));
        } else {
            this.setBackgroundCompat(this.followLayout, this.getResources().getDrawable(R.drawable.bg_not_following));
            this.followText.setText(this.getContext().getResources().getString(R.string.label_follow));
        }
    }

    private void setBackgroundCompat(final View view, final Drawable backgroundDrawable) {
        // View.setBackground exists only from API 16, so older versions fall back to
        // setBackgroundDrawable.
        if (Build.VERSION.SDK_INT >= 16) {
            view.setBackground(backgroundDrawable);
        } else {
            view.setBackgroundDrawable(backgroundDrawable);
        }
    }
}

/*
 * Binds one WidgetItem to a row: it sets the title, loads the icon into the cover image and, when
 * the followEnabled resource is true, sets up the follow button for leaf book and magazine items.
 * The follow target reads the item's id, title and depth only when asked, taking the id from the
 * link url, and takes the content type from the value stored by the latest bind. Because holders
 * are reused, bind resets the cover and, when following is enabled, the follow button for each
 * item.
 */
package melnevex.libv3.ui.v4.widget.list;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.Transformation;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import jp.wasabeef.glide.transformations.RoundedCornersTransformation;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;
import melnevex.libv3.ui.v4.view.followbutton.model.FollowTarget;
import melnevex.libv3.ui.v4.widget.WidgetItem;

public class WidgetViewHolder
        extends RecyclerView.ViewHolder {

    private ImageLoader imageLoader = ImageLoader.getInstance();
    private DisplayImageOptions displayOptions = ImageOptionsFactory.create(10, R.drawable.placeholderCover);

    private View itemView;
    private TextView titleView;
    private TextView subtitleView;
    private ImageView coverView;
    private ImageView badgeView;
    private ObFollowView followView;
    private Context context;

    private int contentType;

    public static int getLayoutResId() {
        return R.layout.widgetItem;
    }

    public WidgetViewHolder(View itemView, Context context) {
        super(itemView);
        this.itemView = itemView;
        this.context = context;
        titleView = (TextView) itemView.findViewById(R.id.titleText);
        subtitleView = (TextView) itemView.findViewById(R.id.subtitleText);
        coverView = (ImageView) itemView.findViewById(R.id.coverImage);
        badgeView = (ImageView) itemView.findViewById(R.id.badgeImage);
        followView = (ObFollowView) itemView.findViewById(R.id.followButton);
        // When following is disabled the button is hidden once here, and bind never touches it
        // again.
        if (!MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.
                followEnabled)) {
            followView.setVisibility(View.GONE);
        }

    }

    public View getItemView() {
        return this.itemView;
    }

    public void bind(final WidgetItem item, ContentType contentType) {
        this.contentType = contentType.getIntValue();
        this.titleView.setText(item.getTitle());

        // An empty url cancels pending work from both image loaders on the cover, so an earlier
        // item's image cannot land after the placeholder is set.
        if (TextUtils.isEmpty(item.getIconUrl())) {
            imageLoader.cancelDisplayTask(coverView);
            Glide.clear(coverView);
            coverView.setImageResource(R.drawable.placeholderCover);
        } else {
            imageLoader.displayImage(item.getIconUrl(), coverView, displayOptions);
            Glide
                    .with(context)
                    .load(item.getIconUrl())
                    .asBitmap()
                    .transform(new Transformation[]{new RoundedCornersTransformation(context, 10, 0)})
                    .placeholder(R.drawable.placeholderCover)
                    .animate(android.R.anim.fade_in)
                    .into(coverView);
        }

        if (MelnevexConfig.getInstance().getContext().getResources().getBoolean(R.bool.
                followEnabled)) {
            // Only leaves of BOOK or MAGAZINE get a follow button. Other rows use INVISIBLE rather
            // than GONE, so the button's space is kept and the layout does not shift between rows.
            if (contentType == ContentType.BOOK || contentType == ContentType.MAGAZINE) {
                if (!item.isExpandable()) {
                    followView.setVisibility(View.VISIBLE);
                    followView.bind(new FollowTarget() {
                        @Override
                        public int getId() {
                            // the id is the last path segment of the link url
                            return Integer.parseInt(item.getLinkUrl().replaceFirst(".*/(\\w+).*", "$1"));
                        }

                        @Override
                        public String getTitle() {
                            return item.getTitle();
                        }

                        @Override
                        public int getDepth() {
                            return item.getDepth();
                        }

                        @Override
                        public ContentType getContentType() {
                            // Reads the holder field rather than the bind argument, so it reflects
                            // this holder's latest bind.
                            return ContentType.parseType(WidgetViewHolder.this.contentType);
                        }
                    });
                } else {
                    followView.setVisibility(View.INVISIBLE);
                }
            } else {
                followView.setVisibility(View.INVISIBLE);
            }
        }

        // The badge is made visible on every bind.
        if (this.badgeView.getVisibility() != View.VISIBLE) {
            this.badgeView.setVisibility(View.VISIBLE);
        }
    }
}

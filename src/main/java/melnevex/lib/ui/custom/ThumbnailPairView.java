/*
 * Shows two page thumbnails side by side, each with an image and a label, inflated from
 * thumbnail_pair into this LinearLayout. setThumbnails stores the two ThumbnailInfo objects, hides
 * a slot whose info is null and otherwise starts an asynchronous load of its image through the
 * shared ImageLoader. findViewAt maps a screen point to whichever image contains it, and the
 * getters return the infos last set.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Rect;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.R;
import melnevex.lib.ImageCacheManager;
import melnevex.lib.data.ui.ThumbnailInfo;

public class ThumbnailPairView extends LinearLayout {
    private Handler handler;
    private ViewHolder holder;
    private ThumbnailInfo firstThumbnail;
    private ThumbnailInfo secondThumbnail;

    public ThumbnailPairView(final Context context) {
        super(context);
        this.handler = new Handler();
        ((LayoutInflater) this.getContext().getSystemService("layout_inflater")).inflate(R.layout.thumbnail_pair, this, true);
        // On a new instance the holder field is still null, so this branch builds it and stores it
        // as the view's tag.
        if (this.holder == null) {
            final SharedPreferences sharedPreferences = this.getContext().getSharedPreferences("reader_pdf_preference", 0);
            this.holder = new ViewHolder();
            StringBuilder sb = new StringBuilder();
            sb.append("isInverting");
            // Only logs the stored invert preference from reader_pdf_preference; the value does
            // not affect the thumbnails.
            sb.append(sharedPreferences.getBoolean("isInver", false) ? "Yes" : "No");
            Log.d("checkInvert_Thumbnail", sb.toString());
            this.holder.leftContainer = (RelativeLayout) this.findViewById(R.id.thumbnail_left_container);
            this.holder.rightContainer = (RelativeLayout) this.findViewById(R.id.thumbnail_right_container);
            this.holder.leftImage = (ImageView) this.holder.leftContainer.findViewById(R.id.thumbnail_left_image);
            this.holder.leftLabel = (TextView) this.holder.leftContainer.findViewById(R.id.thumbnail_left_label);
            this.holder.rightImage = (ImageView) this.holder.rightContainer.findViewById(R.id.thumbnail_right_image);
            this.holder.rightLabel = (TextView) this.holder.rightContainer.findViewById(R.id.thumbnail_right_label);
            this.setTag(this.holder);
        }
        else {
            this.holder = (ViewHolder) this.getTag();
        }
    }

    public ThumbnailInfo getFirstThumbnail() {
        return this.firstThumbnail;
    }

    public ThumbnailInfo getSecondThumbnail() {
        return this.secondThumbnail;
    }

    public void clearImages() {
        this.holder.leftImage.setImageBitmap(null);
        this.holder.rightImage.setImageBitmap(null);
    }

    /**
     * x and y must be in the screen coordinates that getGlobalVisibleRect reports, such as a
     * touch's raw position. The left image is tested first and the rect is reused; a point in
     * neither image returns this view. Example: left rect (0,100)-(200,400) and point (50,150)
     * give the left image.
     */
    public View findViewAt(final int x, final int y) {
        final Rect rect = new Rect();
        this.holder.leftImage.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            return this.holder.leftImage;
        }
        this.holder.rightImage.getGlobalVisibleRect(rect);
        if (rect.contains(x, y)) {
            return this.holder.rightImage;
        }
        return this;
    }

    public void setThumbnails(final ThumbnailInfo firstThumbnail, final ThumbnailInfo secondThumbnail) {
        this.firstThumbnail = firstThumbnail;
        if (this.firstThumbnail == null) {
            // Visibility 4 is INVISIBLE, which keeps the slot's space so the other thumbnail stays
            // on its own side; 0 is VISIBLE. The checks skip calls that would change nothing.
            if (this.holder.leftContainer.getVisibility() != 4) {
                this.holder.leftContainer.setVisibility(4);
            }
        }
        else {
            if (this.holder.leftContainer.getVisibility() != 0) {
                this.holder.leftContainer.setVisibility(0);
            }
            // Clearing first keeps a reused view from showing the previous page's image while the
            // new one loads.
            this.holder.leftImage.setImageBitmap(null);
            ImageLoader.getInstance().displayImage("enfile://" + this.firstThumbnail.getPath(), this.holder.leftImage, ImageCacheManager.getInstance().getPlaceholderOptions());
            this.holder.leftLabel.setText(firstThumbnail.getPageName());
        }
        this.secondThumbnail = secondThumbnail;
        if (this.secondThumbnail == null) {
            if (this.holder.rightContainer.getVisibility() != 4) {
                this.holder.rightContainer.setVisibility(4);
            }
        }
        else {
            if (this.holder.rightContainer.getVisibility() != 0) {
                this.holder.rightContainer.setVisibility(0);
            }
            this.holder.rightImage.setImageBitmap(null);
            ImageLoader.getInstance().displayImage("enfile://" + this.secondThumbnail.getPath(), this.holder.rightImage, ImageCacheManager.getInstance().getPlaceholderOptions());
            this.holder.rightLabel.setText(secondThumbnail.getPageName());
        }
    }

    static class ViewHolder {
        private RelativeLayout leftContainer;
        private RelativeLayout rightContainer;
        private ImageView leftImage;
        private ImageView rightImage;
        private TextView leftLabel;
        private TextView rightLabel;
    }
}

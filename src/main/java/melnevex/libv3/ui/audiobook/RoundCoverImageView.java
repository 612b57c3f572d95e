/*
 * Follows the same flow as CoverImageView, but with the roundCoverImage layout and display options
 * built around the roundCoverPlaceholder drawable. The constructor inflates the layout and refresh
 * finds the image view. bind then cancels any pending load on that view, clears it and starts the
 * load for the new item.
 */
package melnevex.libv3.ui.audiobook;
import melnevex.libv3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.ui.base.BaseItemView;

public class RoundCoverImageView extends BaseItemView<AudioBookInfo> {

    private ImageView coverImage;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per view and used for every load from bind.
     */
    private DisplayImageOptions displayOptions = ImageOptionsFactory.create(20, R.drawable.roundCoverPlaceholder);

    public RoundCoverImageView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.roundCoverImage, this, true);

        this.refresh();
    }

    @Override
    protected void refresh() {
        coverImage = (ImageView) this.findViewById(R.id.cover);
    }

    @Override
    public void bind(AudioBookInfo book) {
        // Stop currently loading image if any
        imageLoader.cancelDisplayTask(coverImage);
        // Clearing first keeps a reused view from showing the previous item's image while the next
        // one loads.
        coverImage.setImageBitmap(null);

        // Async-load the image
        imageLoader.displayImage(book.getImageUrl(), coverImage, displayOptions);
    }
}

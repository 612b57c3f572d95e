/*
 * Displays one book row with a title and a cover icon loaded by Universal Image Loader, plus an
 * overlay icon that the owner switches on and off. The constructor inflates the layout and calls
 * refresh to look up the child views, and bind then fills them. showOverlay and hideOverlay only
 * change the overlay's visibility.
 */
package melnevex.libv3.ui.audiobook;
import melnevex.libv3.R;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;
import melnevex.libv3.ImageOptionsFactory;
import melnevex.libv3.ui.base.BaseItemView;

public class BookItemView extends BaseItemView<AudioBookInfo> {

    private TextView titleView, summaryView;
    private TextView authorView;
    private ImageView coverImage;
    private ImageView overlayIcon;
    private RelativeLayout emptyContainer;
    private ProgressBar loadingBar;
    private int position;

    private ImageLoader imageLoader = ImageLoader.getInstance();
    /**
     * Built once per view around the coverPlaceholder drawable and used for every display call
     * from bind.
     */
    private DisplayImageOptions displayOptions = ImageOptionsFactory.create(10, R.drawable.coverPlaceholder);

    /**
     * Instantiates a new Book item view.
     *
     * @param context the context
     */
    public BookItemView(Context context) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.bookItem, this, true);

        this.refresh();
    }

    @Override
    protected void refresh() {
        titleView = (TextView) this.findViewById(R.id.title);
        summaryView = (TextView) this.findViewById(R.id.subtitle);
        coverImage = (ImageView) this.findViewById(R.id.cover);
        overlayIcon = (ImageView) this.findViewById(R.id.overlayIcon);
        authorView = (TextView) this.findViewById(R.id.author);
        emptyContainer = (RelativeLayout) this.findViewById(R.id.emptyContainer);
        // The empty-state container starts invisible, and nothing in this class makes it visible.
        emptyContainer.setVisibility(View.INVISIBLE);
        loadingBar = (ProgressBar) this.findViewById(R.id.loadingBar);
    }

    @Override
    public void bind(AudioBookInfo book) {
        titleView.setText(book.getTitle());
        // The subtitle is cleared so a reused row keeps no earlier text.
        summaryView.setText("");

        // A null icon URL shows the placeholder resource directly instead of starting a load.
        if (book.getIconImageUrl() == null)
            coverImage.setImageResource(R.drawable.coverPlaceholder);
        else
            imageLoader.displayImage(book.getIconImageUrl(), coverImage, displayOptions);
    }

    public void showOverlay() {
        overlayIcon.setVisibility(View.VISIBLE);
    }

    public void hideOverlay() {
        // INVISIBLE keeps the icon's space in the layout, unlike GONE.
        overlayIcon.setVisibility(View.INVISIBLE);
    }

    public void setPosition(int position) {
        this.position = position;
    }
}

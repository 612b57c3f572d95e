/*
 * One row of the download queue, built from the shelf_item layout: it shows a ContentItem's cover,
 * two text lines, percent, progress bar and download state, with a remove button behind a
 * confirmation dialog and a pause/download toggle. bind must run first, since it sets the item
 * that both click listeners read when tapped; the listeners use the most recently bound item. The
 * toggle's current mode lives only in actionButton's content description, kept in step with the
 * icon by showPauseIcon and showDownloadIcon.
 */
package melnevex.lib.ui.downloadqueue;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

import melnevex.lib.R;
import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.download.ContentItem;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.config.MelnevexConfig;

public class ShelfItemView extends LinearLayout {

    /**
     * Null until the first bind; the button listeners dereference it when clicked.
     */
    private ContentItem item;

    private ImageView coverView;
    private TextView titleView, authorView, percentView, stateView;
    private ProgressBar progressBar;
    private ImageButton actionButton;
    private ImageButton removeButton;

    public ShelfItemView(Context context) {
        super(context);

        LayoutInflater.from(getContext()).inflate(R.layout.shelf_item, this, true);
        initViews();
    }

    private void initViews() {
        coverView = (ImageView) findViewById(R.id.cover_image);
        titleView = (TextView) findViewById(R.id.title_text);
        authorView = (TextView) findViewById(R.id.author_text);
        percentView = (TextView) findViewById(R.id.percent_text);
        progressBar = (ProgressBar) findViewById(R.id.progress_bar);
        actionButton = (ImageButton) findViewById(R.id.action_button);
        // The remove button's listener asks before removing the item from the queue.
        removeButton = (ImageButton) findViewById(R.id.remove_button);
        stateView=(TextView)findViewById(R.id.state_text);
        removeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // OK (the positive button) removes the item; Cancel leaves it.
                DialogHelper.showAlertDialog(getContext(), true, getContext().getString(R.string.remove_dialog_title),
                        getContext().getString(R.string.remove_dialog_message), getContext().getString(R.string.remove_dialog_positive),
                        getContext().getString(R.string.remove_dialog_negative), true, false, new DialogHelper.PositiveClickListener() {
                            @Override
                            public void clickPositive() {
                                DownloadQueue.getInstance().removeItem(item);
                            }
                        }, new DialogHelper.NegativeClickListener() {
                            @Override
                            public void clickNegative() {
                            }
                        });
            }
        });
        actionButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                // Compares text instead of keeping a flag: a description equal to
                // pause_description means the row is in its queued mode. The two show methods must
                // therefore stay the only writers of the description.
                if (actionButton.getContentDescription().toString().equals(getContext().getString(R.string.pause_description))) {
                    // Stops the source's work before taking the item out of the queue, then the
                    // icon switches to download.
                    item.getSource().stopAllProcress();
                    DownloadQueue.getInstance().removeItem(item);
                    showDownloadIcon();
                } else {
                    // Queues the item again.
                    DownloadQueue.getInstance().addToQueue(item, false);
                    showPauseIcon();
                }
            }
        });
    }

    public void bind(ContentItem item, boolean itemDefaultDownload) {
        this.item = item;

        // Blanks the image view before the load starts, so a cover from the previously bound item
        // does not stay while the new one is fetched.
        coverView.setImageBitmap(null);
        IssueItem info = this.item.getSource().getInfo();

        ImageLoader.getInstance().displayImage(info.getCoverUrl(), coverView, MelnevexConfig.getInstance().getUIConfig().getDisplayDefualt());

        // A magazineIssueType of 1 puts title and author in the two lines; every other value uses
        // the magazine name, then the issue name.
        if (info.getMagazineIssueType() == 1) {
            titleView.setText(info.getTitle());
            authorView.setText(info.getAuthor());
        } else {
            titleView.setText(info.getMagazineName());
            authorView.setText(info.getName());
        }


        // The percent is used directly as progress against a max of 100; for example, 75 shows
        // "75%" and a three-quarter bar.
        percentView.setText(info.getCurrentContentPercent() + "%");
        progressBar.setMax(100);
        progressBar.setProgress(info.getCurrentContentPercent());
        // When itemDefaultDownload is false, a queue hit shows pause and a miss shows download.
        // The hit is found by List.contains, so it depends on ContentItem's equals.
        if (itemDefaultDownload) {
            showDownloadIcon();
        } else {
            List<ContentItem> list = DownloadQueue.getInstance().getAllItems();
            if (list.contains(this.item)) {
                showPauseIcon();
            } else {
                showDownloadIcon();
            }
        }
        // Only the LoadInteractive state gets the counts appended, joined without a space: 2 of 5
        // adds "2/5" to the state's toString text.
        String downloadState = item.getSource().getState().toString();
        if (item.getSource().getState() == BaseIssue.DownloadState.LoadInteractive) {

            downloadState +=  item.getSource().getCurentInteractiveSuccess() + "/" + item.getSource().getInteractiveSize();
        }



        stateView.setText(downloadState);


    }

    private void showPauseIcon() {
        actionButton.setImageResource(R.drawable.ic_pause);
        actionButton.setContentDescription(getContext().getString(R.string.pause_description));
    }

    private void showDownloadIcon() {
        actionButton.setImageResource(R.drawable.ic_download);
        actionButton.setContentDescription(getContext().getString(R.string.download_description));
    }

    public ContentItem getItem() {
        return item;
    }

}

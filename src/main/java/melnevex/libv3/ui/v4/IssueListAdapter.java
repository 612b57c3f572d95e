/*
 * Shows a list of ShopItem in a RecyclerView and picks a holder class per item by content type:
 * SkillLane items get a BookViewHolder, audio items an AudioViewHolder, and all others a
 * ContentViewHolder. setItems and addItems put items into the adapter's own list and then start a
 * PaysbuyPriceFetcher over them, whose callback redraws the whole list. Grid mode is read when
 * holders are created and bound, so it only affects rows made or bound after it changes. The
 * ContentAction builder and Glide bitmap request made in the constructor are shared by the
 * holders.
 */
package melnevex.libv3.ui.v4;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;

import java.util.ArrayList;
import java.util.List;

import app.log.DebugLog;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.R;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.ui.contentitem.AudioViewHolder;
import melnevex.libv3.ui.contentitem.BookViewHolder;
import melnevex.libv3.ui.contentitem.ContentViewHolder;
import melnevex.libv3.ui.shopitem.ShopItem;

public class IssueListAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private static final String logTag = DebugLog.classTag(IssueListAdapter.class);
    /**
     * Built once from the activity and passed to every audio and default holder, so they all use
     * this one Glide bitmap request.
     */
    private final com.bumptech.glide.BitmapTypeRequest<String> thumbnailRequest;
    /**
     * Action builder tied to the spice service and activity. BookViewHolder receives it at
     * creation, and the audio and default holders receive it at bind time.
     */
    private ContentAction.ActionBuilder priceInfo;
    protected ErrorHandlingSpiceManager service;
    protected FragmentActivity activity;
    /**
     * Owned by the adapter: setItems copies into it and does not keep the caller's list.
     */
    private List<ShopItem> items = new ArrayList<>();
    private OnItemClickListener listener;

    /**
     * The three view type ids must stay distinct, because getItemViewType, onCreateViewHolder and
     * onViewRecycled all branch on them, and any other value takes the ContentViewHolder branch.
     */
    private int defaultViewType = 3;
    private int skillLaneViewType = 5;
    private int audioViewType = 6;

    /**
     * Changes which layout new audio and default holders inflate, and whether default rows show a
     * rating when bound.
     */
    private boolean gridMode = false;

    public IssueListAdapter(FragmentActivity activity, ErrorHandlingSpiceManager service) {
        this.activity = activity;
        this.service = service;
        this.priceInfo = ContentAction.newBuilder(service, activity);
        thumbnailRequest = Glide.with(activity).from(String.class).asBitmap();
    }

    /**
     * Keeps its own copy of the items and notifies at once. The view refreshes again when the
     * price fetch calls back.
     */
    public void setItems(List<ShopItem> items) {
        this.items.clear();
        this.items.addAll(items);
        notifyDataSetChanged();
        // Prices are fetched for the adapter's copy, which is the list actually shown.
        loadPrices(this.items);
    }

    /**
     * When isNotify is false the list is emptied silently, so the caller must notify the adapter
     * before the RecyclerView lays out again.
     */
    public void clearItems(boolean isNotify) {
        this.items.clear();
        if (isNotify) {
            notifyDataSetChanged();
        }
    }

    /**
     * Returns the live internal list, not a copy; edits to it appear only after the next notify.
     */
    public List<ShopItem> getItems() {
        return this.items;
    }

    /**
     * Nothing is notified here. The new rows appear when the price fetch for just these items
     * calls back with notifyDataSetChanged. An empty batch starts no fetch, so it is never
     * announced.
     */
    public void addItems(List<ShopItem> items) {
        this.items.addAll(items);
        loadPrices(items);
    }

    public void setGridMode(boolean gridMode) {
        this.gridMode = gridMode;
    }

    public boolean isGridMode() {
        return this.gridMode;
    }

    public void setListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        // Each pool holds twice the maxRecycledViews resource. For example, a resource value of 5
        // keeps up to 10 spare holders each for the default and SkillLane types, while the audio
        // type keeps the pool's default size.
        int bottomSpace = recyclerView.getContext().getResources().getInteger(R.integer.maxRecycledViews) * 2;
        recyclerView.getRecycledViewPool().setMaxRecycledViews(defaultViewType, bottomSpace);
        recyclerView.getRecycledViewPool().setMaxRecycledViews(skillLaneViewType, bottomSpace);
    }

    @Override
    public void onViewRecycled(RecyclerView.ViewHolder holder) {
        super.onViewRecycled(holder);
        // Clears the pending Glide load on the recycled holder's image so it cannot later receive
        // the image of the item it used to show. Each cast matches the class onCreateViewHolder
        // makes for that type.
        int viewType = holder.getItemViewType();
        if (viewType == skillLaneViewType) {
            View view = ((BookViewHolder) holder).getCoverImage();
            Glide.clear(view);
        } else if (viewType == audioViewType) {
            View view = ((AudioViewHolder) holder).getImageView();
            Glide.clear(view);
        } else {
            View view = ((ContentViewHolder) holder).getImageView();
            Glide.clear(view);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == skillLaneViewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.skillLaneItem, parent, false);
            return new BookViewHolder(view, service, priceInfo, ContentType.SKILLLANE.getIntValue());
        } else if (viewType == audioViewType) {
            // The grid layout is used only when grid mode is on and featureFlagA is off; otherwise
            // the list layout is used.
            View view = gridMode && !AppConfig.featureFlagA ? LayoutInflater.from(parent.getContext()).inflate(R.layout.contentGridItem, parent, false) :
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.contentListItem, parent, false);
            return new AudioViewHolder(view, activity, service, ContentType.AUDIO, thumbnailRequest);
        } else

        {
            View view = gridMode && !AppConfig.featureFlagA ? LayoutInflater.from(parent.getContext()).inflate(R.layout.contentGridItem, parent, false) :
                    LayoutInflater.from(parent.getContext()).inflate(R.layout.contentListItem, parent, false);
            return new ContentViewHolder(view, service, ContentType.NONE, thumbnailRequest);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        ShopItem item = items.get(position);
        int vt = holder.getItemViewType();
        if (vt == skillLaneViewType) {
            BookViewHolder h = (BookViewHolder) holder;
            h.setTabIndex(position);
            h.bindItem(item);
        } else if (vt == audioViewType) {
            AudioViewHolder h = (AudioViewHolder) holder;
            h.setPosition(position);
            h.setActionListener(priceInfo);
            h.bind(item);
            h.setSubtitleVisible(true);
            h.setRatingVisible(false);
        } else {
            ContentViewHolder h = (ContentViewHolder) holder;
            h.setActionListener(priceInfo);
            h.setPosition(position);
            h.bind(item);
            // Default rows show a rating only in grid mode; audio rows never show one.
            h.setRatingVisible(gridMode);
            h.setSubtitleVisible(true);
        }
        // The click listener is attached only if a listener exists at bind time, so a listener set
        // later reaches a row only after that row is rebound.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Reads the position at click time rather than the bound one, so it stays
                    // correct after moves. It is RecyclerView.NO_POSITION (-1) while the row is
                    // being removed.
                    listener.onItemClick(holder.getAdapterPosition());
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        ShopItem item = items.get(position);

        // Only SKILLLANE and AUDIO get their own types; every other content type maps to the
        // default type.
        if (item.getContentType() == ContentType.SKILLLANE) {
            return skillLaneViewType;
        } else if (item.getContentType() == ContentType.AUDIO) {
            return audioViewType;
        }
        return defaultViewType;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    private void loadPrices(final List<ShopItem> items) {
        // An empty list starts no fetch, so no callback and no second refresh follow.
        if (items.size() == 0) {
            return;
        }
        // The callback gets no positions back, so it redraws every row rather than just the ones
        // whose prices were fetched.
        PaysbuyPriceFetcher
                .with(service)
                .init(items, new AsyncResultAction<Void>() {
                    @Override
                    public void onResult(Void aVoid) {
                        notifyDataSetChanged();
                    }
                })
                .start();
    }
}

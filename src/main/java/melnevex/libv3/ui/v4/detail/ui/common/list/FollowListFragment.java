/*
 * Shows a vertical list of linked items, each with a cover image, a name and a follow button.
 * newInstance stores a copy of the items and the content type's int value in the arguments.
 * onCreate reads the items back into the fragment's list, and onViewCreated then builds the
 * RecyclerView with an adapter that copies that list again. Binding a row loads the cover with
 * Glide, sets the name, and gives the follow button a target whose id, name and type come from the
 * row and whose content type comes from the fragment's arguments.
 */
package melnevex.libv3.ui.v4.detail.ui.common.list;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.detail.ui.common.list.item.LinkItem;
import melnevex.libv3.ui.v4.view.followbutton.ObFollowView;
import melnevex.libv3.ui.v4.view.followbutton.model.FollowTarget;

public class FollowListFragment extends AnalyticsFragment {

    /**
     * Keys into the arguments bundle: newInstance writes both, onCreate reads the items, and
     * getContentType reads the content type.
     */
    private static String contentTypeKey = "ARG_KEY_CONTENT_TYPE";
    private static String itemsKey = "ARG_KEY_ITEMS";
    /**
     * Filled in onCreate, before the view exists. The adapter takes its own copy, so changes made
     * after onViewCreated do not reach the list on screen.
     */
    private List<LinkItem> items = new ArrayList<>();
    private RecyclerView recyclerView;

    /**
     * The items and the content type go in the arguments bundle, so a fragment that the system
     * re-creates, for example after a process restart, shows the same list.
     */
    public static FollowListFragment newInstance(List<LinkItem> items, ContentType contentType) {
        Bundle args = new Bundle();
        FollowListFragment fragment = new FollowListFragment();
        args.putInt(contentTypeKey, contentType.getIntValue());
        // Stored as an ArrayList because the bundle needs a Serializable value, which a general
        // List does not guarantee.
        args.putSerializable(itemsKey, new ArrayList<>(items));
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Relies on the arguments that newInstance sets; the unchecked cast expects the ArrayList
        // of LinkItem stored there.
        setItems((List<LinkItem>) getArguments().getSerializable(itemsKey));
    }

    /**
     * Falls back to BOOK when there are no arguments or no stored content type; otherwise
     * parseType turns the stored int back into a ContentType.
     */
    private ContentType getContentType() {
        if (getArguments() != null) {
            return ContentType.parseType(getArguments().getInt(contentTypeKey, ContentType.BOOK.getIntValue()));
        }

        return ContentType.BOOK;
    }

    /**
     * Copies into the fragment's own list, so later changes to the caller's list do not reach it.
     * The copy is shallow, so the LinkItem objects are still shared.
     */
    private void setItems(List<LinkItem> items) {
        this.items.clear();
        this.items.addAll(items);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_follow_list, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        initRecyclerView(view);
    }

    private void initRecyclerView(View view) {
        recyclerView = view.findViewById(R.id.recycler_view);
        // The layout manager is set before the adapter; a RecyclerView without one does not lay
        // out its rows.
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(createAdapter());
    }

    /**
     * Called from initRecyclerView, so onCreate must already have filled the items when the view
     * is created.
     */
    public RecyclerView.Adapter createAdapter() {
        return new FollowListAdapter(items);
    }

    @Override
    protected void restoreCore() {

    }

    @Override
    public void update(Observable observable, Object o) {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    public class FollowListAdapter extends RecyclerView.Adapter<FollowListAdapter.FollowViewHolder> {

        /**
         * The adapter's own copy, which later changes to the fragment's list do not reach.
         */
        List<LinkItem> items = new ArrayList<>();

        public FollowListAdapter(List<LinkItem> items) {
            this.items.clear();
            this.items.addAll(items);
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public FollowViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return createItemViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(FollowViewHolder holder, int position) {
            bindItemViewHolder(holder, position);
        }

        public FollowViewHolder createItemViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.item_follow, parent, false);
            return new FollowViewHolder(view);
        }

        /**
         * When the URL is empty, any pending load is cleared and the cover is emptied, so a
         * recycled holder does not keep the cover of an earlier row.
         */
        public void bindItemViewHolder(FollowViewHolder holder, int position) {
            if (!TextUtils.isEmpty(items.get(position).getImageUrl())) {
                Glide.with(holder.itemView.getContext())
                        .load(items.get(position).getImageUrl())
                        .into(holder.coverView);
            } else {
                Glide.clear(holder.coverView);
                holder.coverView.setImageDrawable(null);
            }

            holder.titleView.setText(items.get(position).getName());
            // The target calls getAdapterPosition each time the follow button asks, instead of
            // using the position passed to this bind, so it follows whatever row the holder shows
            // at that moment.
            holder.followView.bind(new FollowTarget() {
                @Override
                public int getTargetId() {
                    return items.get(holder.getAdapterPosition()).getId();
                }

                @Override
                public String getTargetName() {
                    return items.get(holder.getAdapterPosition()).getName();
                }

                @Override
                public int getTargetType() {
                    return items.get(holder.getAdapterPosition()).getTargetType();
                }

                // Every row has the same content type: the fragment's, read from its arguments.
                @Override
                public ContentType getContentType() {
                    return FollowListFragment.this.getContentType();
                }
            });
        }

        public class FollowViewHolder extends RecyclerView.ViewHolder {
            ImageView coverView;
            TextView titleView;
            ObFollowView followView;
            View rootView;

            /**
             * Looks up the cover, title and follow button views once per holder, so binding a row
             * does not repeat findViewById.
             */
            public FollowViewHolder(View itemView) {
                super(itemView);
                this.rootView = itemView;
                coverView = itemView.findViewById(R.id.image_cover);
                titleView = itemView.findViewById(R.id.text_title);
                followView = itemView.findViewById(R.id.follow_button);
            }
        }

    }
}

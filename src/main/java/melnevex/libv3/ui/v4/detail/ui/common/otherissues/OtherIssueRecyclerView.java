/*
 * Horizontal strip of issue covers and titles that the fragment creates for each list it shows.
 * Every constructor inflates the same layout into this view. setItems then finds the RecyclerView
 * in it and gives it a horizontal LinearLayoutManager and a new adapter over a copy of the items.
 * The adapter reports row taps through the abstract onItemClick, which each caller overrides.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.detail.ui.common.otherissues.wrapper.IssueData;

public abstract class OtherIssueRecyclerView extends LinearLayout {

    private ContentType contentType;

    private RecyclerView recyclerView;

    /**
     * Called with the tapped row's view and its data; the overriding subclass decides what a tap
     * does.
     */
    public abstract void onItemClick(View view, IssueData data);

    public OtherIssueRecyclerView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.other_issue_recycler_view, this, true);
    }

    public OtherIssueRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.other_issue_recycler_view, this, true);
    }

    public OtherIssueRecyclerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.other_issue_recycler_view, this, true);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public OtherIssueRecyclerView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.other_issue_recycler_view, this, true);
    }

    /**
     * The recycler is looked up on each setItems call rather than in the constructors; it exists
     * once the layout has been inflated.
     */
    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.other_issue_recycler);
    }

    /**
     * Each call installs a new layout manager and adapter, so calling it again replaces the
     * previous rows instead of merging with them.
     */
    public void setItems(List<IssueData> items, ContentType type) {
        initRecyclerView();
        this.contentType = type;

        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false);
        recyclerView.setLayoutManager(layoutManager);

        OtherIssueAdapter adapter = new OtherIssueAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);

        adapter.notifyDataSetChanged();
        recyclerView.requestLayout();
        recyclerView.invalidate();
    }

    private class OtherIssueAdapter extends RecyclerView.Adapter<OtherIssueAdapter.OtherIssueViewHolder> {
        private List<IssueData> items = new ArrayList<>();
        /**
         * A single bitmap request builder is made per adapter from the given context and reused
         * for every row's cover.
         */
        private final com.bumptech.glide.BitmapTypeRequest<String> imageRequest;

        public class OtherIssueViewHolder extends RecyclerView.ViewHolder {
            View root;
            ImageView cover;
            TextView title;

            public OtherIssueViewHolder(View itemView) {
                super(itemView);
                root = itemView;
                cover = (ImageView) itemView.findViewById(R.id.other_issue_cover);
                title = (TextView) itemView.findViewById(R.id.other_issue_title);
            }
        }

        public OtherIssueAdapter(Context context, List<IssueData> items) {
            this.items.clear();
            imageRequest = Glide.with(context)
                    .from(String.class)
                    .asBitmap();
            // Items are copied into the adapter's own list, so later clearing or refilling of the
            // caller's list leaves the shown rows unchanged.
            this.items.addAll(items);
        }

        @Override
        public OtherIssueViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(getContext()).inflate(R.layout.other_issue_item, parent, false);
            return new OtherIssueViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final OtherIssueViewHolder holder, int position) {
            final IssueData item = items.get(position);
            // Clearing the bitmap first stops a recycled holder from showing the previous row's
            // cover while the new image loads.
            holder.cover.setImageBitmap(null);
            imageRequest
                    .load(item.getCoverUrl())
                    .animate(android.R.anim.fade_in)
                    .into(holder.cover);

            holder.title.setText(item.getTitle());

            holder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at tap time instead of being captured at bind time, so
                    // the data matches the row's current place in the adapter.
                    onItemClick(view, items.get(holder.getAdapterPosition()));
                }
            });
        }

        @Override
        public int getItemCount() {
            return items.size();
        }
    }
}

/*
 * Shows related issues as a horizontally scrolling list of covers with titles, and hands taps to a
 * subclass. Every constructor inflates the same layout. showItems then finds the RecyclerView and
 * gives it a horizontal LinearLayoutManager and a RelatedAdapter over a copy of the given items.
 * RelatedAdapter creates RelatedHolder views from the item layout, binds each cover and title, and
 * calls the abstract onItemClick with the tapped item.
 */
package melnevex.libv3.ui.topseller.book;

import android.annotation.TargetApi;
import android.content.Context;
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
import melnevex.libv3.servicev4.shop.detail.otherissues.model.DetailOtherIssueInfo;

public abstract class UserAlsoBoughtHorizontalView extends LinearLayout {

    private RecyclerView recyclerView;
    private ContentType contentType;

    public UserAlsoBoughtHorizontalView(Context context) {
        super(context);
        LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.userAlsoBoughtHorizontal, this, true);
    }

    public UserAlsoBoughtHorizontalView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.userAlsoBoughtHorizontal, this, true);
    }

    public UserAlsoBoughtHorizontalView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.userAlsoBoughtHorizontal, this, true);
    }

    @TargetApi(21)
    public UserAlsoBoughtHorizontalView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        LayoutInflater infalter = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        infalter.inflate(R.layout.userAlsoBoughtHorizontal, this, true);
    }

    private void initRecyclerView() {
        recyclerView = (RecyclerView) findViewById(R.id.alsoBoughtList);
    }

    /**
     * Each call builds a new layout manager and adapter, replacing anything an earlier call set,
     * so it can be called again to show a new list. A null list throws when the adapter copies it.
     */
    public void showItems(List<DetailOtherIssueInfo> items, int contentType) {
        initRecyclerView();
        this.contentType = ContentType.parseType(contentType);
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(
                getContext(),
                LinearLayoutManager.HORIZONTAL,
                false);
        recyclerView.setLayoutManager(mLayoutManager);

        RelatedAdapter adapter = new RelatedAdapter(getContext(), items);
        recyclerView.setAdapter(adapter);

        // Notifying, requesting layout and invalidating after setAdapter ask the list to measure
        // and redraw with the new items.
        adapter.notifyDataSetChanged();

        recyclerView.requestLayout();
        recyclerView.invalidate();
    }

    /**
     * Subclasses receive the tapped row view and its item.
     */
    public abstract void onItemClick(View view, DetailOtherIssueInfo item);

    public class RelatedAdapter extends RecyclerView.Adapter {

        private List<DetailOtherIssueInfo> items = new ArrayList<>();
        private Context context;

        public RelatedAdapter(Context context, List<DetailOtherIssueInfo> items) {
            // The items are copied into the adapter's own list, so later changes to the caller's
            // list do not reach it.
            this.items.clear();
            this.items.addAll(items);
            this.context = context;
        }

        public RelatedHolder createHolder(ViewGroup parent, int viewType) {
            // The view is inflated against the parent for its layout params but not attached,
            // because RecyclerView attaches it itself.
            View v = LayoutInflater.from(getContext()).inflate(R.layout.userAlsoBoughtItem, parent, false);
            return new RelatedHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder creates nothing but RelatedHolder.
            bindHolder((RelatedHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            return createHolder(viewGroup, viewType);
        }

        public void bindHolder(RelatedHolder holder, final int position) {
            DetailOtherIssueInfo item = items.get(position);
            Glide.with(getContext()).load(item.getImageUrl()).asBitmap().into(holder.cover);
            holder.title.setText(item.getTitle());
            // The listener captures the bound position, so a click reads the item at that index
            // from the copied list.
            holder.itemView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    onItemClick(view,items.get(position));
                }
            });

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        /**
         * Keeps its own itemView reference, the same view the base ViewHolder stores, and looks up
         * the cover and title once.
         */
        public class RelatedHolder extends RecyclerView.ViewHolder {
            View itemView;
            ImageView cover;
            TextView title;

            public RelatedHolder(View itemView) {
                super(itemView);
                this.itemView = itemView;

                cover = (ImageView) itemView.findViewById(R.id.coverImage);
                title = (TextView) itemView.findViewById(R.id.titleText);
            }
        }
    }
}

/*
 * Shows a fixed list of reviews in a vertical RecyclerView. The factory copies the given list into
 * a field, the view callbacks find the recycler and hand it a ReviewAdapter built from that list,
 * and the adapter makes one ReviewViewHolder per row and binds each ReviewItem by position. The
 * adapter keeps its own copy as well, so changes the caller makes to its list after creation never
 * reach the screen.
 */
package melnevex.libv3.ui.v4.detail.ui.common.reviewlist;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsFragment;
import melnevex.libv3.R;
import melnevex.libv3.ui.v4.detail.ui.common.reviewlist.item.ReviewItem;

public class ReviewListFragment extends AnalyticsFragment {

    private RecyclerView recyclerView;
    private RecyclerView.Adapter adapter;
    /**
     * Starts empty so the adapter gets an empty list rather than null when no reviews were set;
     * the argument bundle carries nothing.
     */
    private List<ReviewItem> reviews = new ArrayList<>();

    public static ReviewListFragment newInstance(List<ReviewItem> reviews) {
        Bundle args = new Bundle();
        ReviewListFragment fragment = new ReviewListFragment();
        fragment.setReviews(reviews);
        fragment.setArguments(args);
        return fragment;
    }

    private void setReviews(List<ReviewItem> reviews) {
        // Copies the caller's list; passing null throws here, because the ArrayList copy
        // constructor needs a collection.
        this.reviews = new ArrayList<>(reviews);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragmentReviewList, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Views must be bound first, because setupRecyclerView reads the recyclerView field that
        // bindViews fills.
        bindViews(view);
        setupRecyclerView();
    }

    private void setupRecyclerView() {
        recyclerView.setLayoutManager(new LinearLayoutManager(recyclerView.getContext()));
        recyclerView.setAdapter(createAdapter(reviews));
    }

    private void bindViews(View view) {
        recyclerView = (RecyclerView) view.findViewById(R.id.reviewRecycler);
    }

    @Override
    public void update(Observable o, Object arg) {

    }

    @Override
    protected void restoreCore() {

    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }




    public RecyclerView.Adapter createAdapter(List<ReviewItem> reviews) {
        return new ReviewAdapter(reviews);
    }

    public class ReviewAdapter extends RecyclerView.Adapter {

        private List<ReviewItem> items = new ArrayList<>();

        public ReviewAdapter(List<ReviewItem> items) {
            this.items = new ArrayList<>(items);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            // The cast holds because onCreateViewHolder only returns ReviewViewHolder; viewType is
            // never used to pick a row type.
            bindItem((ReviewViewHolder) holder, position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return inflateHolder(parent, viewType);
        }

        public ReviewViewHolder inflateHolder(ViewGroup parent, int viewType) {
            // Inflates against the parent so the row gets the right layout params, but leaves
            // attaching to the RecyclerView itself.
            return new ReviewViewHolder(LayoutInflater.from(getContext()).inflate(R.layout.itemReview, parent, false));
        }

        public void bindItem(ReviewViewHolder holder, int position) {
            holder.bind(items.get(position));
        }


        @Override
        public int getItemCount() {
            return items.size();
        }
    }


}

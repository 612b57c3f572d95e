/*
 * Shows a grid of issue items and turns a tap on one into a content action. newInstance stores the
 * content type's int value in the arguments bundle and copies the items into the fragment's own
 * list, which getAdapter hands to a lazily built adapter. onStart starts the spice manager and
 * creates the click builder from it, and onStop stops the manager, so item clicks rely on onStart
 * having run. fetchPrices asks a price fetcher to fill prices and redraws the grid when it reports
 * back.
 */
package melnevex.libv3.ui.v4.detail.ui.common.otherissues.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.arasthel.asyncjob.AsyncJob.AsyncResultAction;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;

import java.util.ArrayList;
import java.util.List;
import java.util.Observable;

import melnevex.lib.analytic.AnalyticsHostActivity;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.libv3.R;
import melnevex.libv3.book.action.ContentAction;
import melnevex.libv3.servicev4.price.paysbuy.PaysbuyPriceFetcher;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.ui.shopitem.ShopItem;
import melnevex.libv3.ui.v4.IssueListAdapter;

public class OtherIssuesFragment extends AnalyticsHostActivity {

    private RecyclerView recyclerView;
    private IssueListAdapter adapter;
    /**
     * Started in onStart and stopped in onStop; the click builder and the adapter both use it.
     */
    private ErrorHandlingSpiceManager spiceManager = new ErrorHandlingSpiceManager(JacksonSpringAndroidSpiceService.class);

    private static final String contentTypeArgKey = "ARG_KEY_CONTENT_TYPE";
    private ContentAction.ActionBuilder clickHandler;
    private List<ShopItem> items;

    public static OtherIssuesFragment newInstance(List<ShopItem> items, ContentType contentType){
        Bundle args = new Bundle();
        OtherIssuesFragment fragment = new OtherIssuesFragment();
        args.putInt(contentTypeArgKey, contentType.getIntValue());
        fragment.setArguments(args);
        fragment.setItems(items);
        return fragment;
    }

    public OtherIssuesFragment() {

        // Created here so that setItems, which newInstance calls before any lifecycle method,
        // always has a list to fill.
        this.items = new ArrayList<>();
    }

    /**
     * Replaces the contents in place and keeps the same list object; a null argument makes addAll
     * throw.
     */
    public void setItems(List<ShopItem> items){
        this.items.clear();
        this.items.addAll(items);
    }

    private ContentType getContentType(){
        // Without arguments, or without the key, this falls back to MAGAZINE; otherwise the int
        // stored by newInstance is parsed back into a type.
        if(this.getArguments() != null)
            return ContentType.parseType(this.getArguments().getInt(contentTypeArgKey, ContentType.MAGAZINE.getIntValue()));
        else
            return ContentType.MAGAZINE;
    }

    @Override
    public void onStart() {
        super.onStart();
        // The check keeps a second onStart from starting a manager that is already running.
        if(!this.spiceManager.isStarted()){
            this.spiceManager.start(this.getContext());
        }
        // Built once and kept across stop and start cycles.
        if(this.clickHandler == null)
            this.clickHandler = ContentAction.newBuilder(this.spiceManager, this.getActivity());
    }

    @Override
    public void onStop() {
        // Stops only a running manager, so an onStop without a matching start does nothing here.
        if(this.spiceManager.isStarted())
            this.spiceManager.stop();
        super.onStop();
    }



    @Override
    protected void restoreCore() {

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment framework attaches the returned view itself.
        return inflater.inflate(R.layout.other_issues, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.initRecyclerView(view);
    }

    private void initRecyclerView(View rootView){
        this.recyclerView = rootView.findViewById(R.id.recycler_view);
        // The list's size does not depend on its contents, so adapter changes skip a full
        // re-layout.
        this.recyclerView.setHasFixedSize(true);
        // The column count comes from resources, so it can differ between configurations.
        GridLayoutManager glm = new GridLayoutManager(this.getContext(),
                getResources().getInteger(R.integer.grid_span_count));
        this.recyclerView.setLayoutManager(glm);
        this.recyclerView.setAdapter(this.getAdapter());
    }

    private IssueListAdapter getAdapter(){
        if(this.adapter == null){
            // An anonymous subclass, so that every bind also sets a click listener on the row.
            this.adapter = new IssueListAdapter(this.getActivity(), this.spiceManager) {
                @Override
                public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
                    super.onBindViewHolder(holder, position);

                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The position is read when the tap happens, not when the row is
                            // bound, and the item is looked up in the fragment's list; that item
                            // must implement ContentItem or the cast throws.
                            OtherIssuesFragment.this.clickHandler.refreshView((ContentItem) items.get(holder.getAdapterPosition()));
                        }
                    });
                }
            };
            this.adapter.setItems(this.items);
        }
        return adapter;
    }

    private void fetchPrices(List<ShopItem> items){
        // An empty list starts no request.
        if(items.size() == 0)
            return;
        PaysbuyPriceFetcher
                .with(this.spiceManager)
                .init(items, new AsyncResultAction<Void>() {
            @Override
            public void onResult(Void message) {
                // notifyDataSetChanged redraws every row so that the fetched prices appear.
                if(OtherIssuesFragment.this.getAdapter() != null)
                    OtherIssuesFragment.this.getAdapter().notifyDataSetChanged();
            }
        })
        .start();
    }

    @Override
    protected String getGoogleAnalyticsScreenName() {
        return null;
    }

    @Override
    public void update(Observable o, Object arg) {

    }
}

/*
 * Full-screen dialog that lists one content item's reviews and can show its rating breakdown. The
 * constructor inflates the layout, caches the rating views, wires the close button and then asks
 * the SpiceManager to run a review request that ObServiceContext builds from the item id and
 * content type. On success, showReviews installs an adapter that draws each entry of the result's
 * review sublist with a ReviewItemView. showRatings takes a rating result from its caller and
 * fills the per-star counts, the total and a two-decimal weighted average. It also sets the rating
 * bar from the server's overall value.
 */
package melnevex.libv3.ui.review;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.text.DecimalFormat;

import melnevex.lib.data.type.ContentType;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ItemRatingRequestResult;
import melnevex.libv3.service.shop.ItemReviewRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.service.shop.ReviewsItem;
import melnevex.libv3.service.shop.WidgetInfo;

public class ReviewDialog extends Dialog {
    /**
     * Labels for the overall average, each star level's count and the total count, all looked up
     * once in the constructor.
     */
    private TextView overallText,rate1Text, rate2Text, rate3Text, rate4Text, rate5Text , totalRatingsText;
    /**
     * Server-supplied overall rating, shown on the rating bar; the overallText average is
     * recomputed from the counts instead.
     */
    private float overallRating;
    private SpiceManager requestManager;
    private RatingBar ratingBar;
    /**
     * Compared against ContentType.BOOK's int value; any other value is handled as a magazine.
     */
    int contentType;
    private ArrayAdapter<WidgetInfo> adapter;
    private ListView reviewListAlt;
    ListView reviewList;
    private ItemRatingRequestResult ratingResult;
    private int itemType;
    ItemReviewRequestResult reviewResult;

    String itemId;
    LinearLayout container;

    public ReviewDialog(Context context, String itemId, SpiceManager requestManager, int contentType) {
        super(context);
        this.contentType = contentType;
        this.requestManager = requestManager;
        this.itemId = itemId;

        // Must run before setContentView, because Android rejects window features once content has
        // been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.review_dialog);
        // Applied after the content is set, so the dialog window fills the screen's width and
        // height.
        getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);

        overallText = (TextView) findViewById(R.id.overall_rating_text);

        rate5Text = (TextView) findViewById(R.id.rate5_text);
        rate4Text = (TextView) findViewById(R.id.rate4_text);
        rate3Text = (TextView) findViewById(R.id.rate3_text);
        rate2Text = (TextView) findViewById(R.id.rate2_text);
        rate1Text = (TextView) findViewById(R.id.rate1_text);
        ratingBar = (RatingBar) findViewById(R.id.overall_rating_bar);
        totalRatingsText = (TextView) findViewById(R.id.total_ratings_text);

        // Runs before the review request starts so reviewList is non-null when showReviews is
        // called back.
        setupViews();

        if (this.contentType==ContentType.BOOK.getIntValue()) {
            loadBook(this.itemId);
        } else {
            loadMagazine(this.itemId);
        }
        requestReviews();
    }

    private void setupViews() {
        reviewList = (ListView)findViewById(R.id.review_list);
        ((Button)findViewById(R.id.close_button)).setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View view) {
                ReviewDialog.this.dismiss();
            }
        });
    }



    public void showReviews(ItemReviewRequestResult result) {
        this.reviewResult = result;
        // Resource id 0 is never used because getView builds its own rows; items and count are
        // read from reviewResult, not from the adapter's own list.
        this.adapter = new ArrayAdapter<WidgetInfo>(this.getContext(), 0) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // Reuses a recycled row when the ListView offers one, otherwise creates a new one;
                // bind then overwrites every field of the row.
                ReviewItemView itemView = (ReviewItemView)(convertView == null ? new ReviewItemView(
                        getContext()): convertView);
                itemView.bind(reviewResult.getResult().getSublistReviewsInfo().get(position));
                return itemView;
            }

            @Override
            public int getCount() {
                // Each call reads the sublist again, so the list length follows whatever
                // reviewResult holds at that moment.
                return reviewResult.getResult().getSublistReviewsInfo().size();
            }
        };
        reviewList.setAdapter(adapter);
    }

    public void showRatings(ItemRatingRequestResult ratings) {
        this.ratingResult = ratings;
        // A null result leaves all rating views as they were.
        if(this.ratingResult!=null) {
            // Each getRateN value is the number of N-star ratings; their sum is the total count.
            int totalRatings=this.ratingResult.getResult().getRate1()+this.ratingResult.getResult().getRate2()+this.ratingResult.getResult().getRate3()+this.ratingResult.getResult().getRate4()+this.ratingResult.getResult().getRate5();
            this.overallRating=this.ratingResult.getResult().getOverallRating();
            String rate1Label= String.valueOf(this.ratingResult.getResult().getRate1() + " Ratings");
            String rate2Label= String.valueOf(this.ratingResult.getResult().getRate2() + " Ratings");
            String rate3Label= String.valueOf(this.ratingResult.getResult().getRate3() + " Ratings");
            String rate4Label= String.valueOf(this.ratingResult.getResult().getRate4() + " Ratings");
            String rate5Label= String.valueOf(this.ratingResult.getResult().getRate5()+ " Ratings");
            // Weights each count by its star level: counts 1,0,0,2,3 for one to five stars give a
            // total of 6 and a sum of 1+8+15 = 24, so the average is 4.00.
            float sumRatings=(this.ratingResult.getResult().getRate1()*1) + (this.ratingResult.getResult().getRate2()*2)+(this.ratingResult.getResult().getRate3()*3)+(this.ratingResult.getResult().getRate4()*4)+(this.ratingResult.getResult().getRate5()*5);
            float average=sumRatings/totalRatings;
            // The "0.00" pattern always prints two decimals, e.g. 4 becomes "4.00" and 11/3
            // becomes "3.67".
            DecimalFormat df=new DecimalFormat("0.00");
            String ave =df.format(average);
            this.overallText.setText(String.valueOf(ave));
            this.ratingBar.setRating(this.overallRating);
            this.totalRatingsText.setText(totalRatings + " Ratings");
            this.rate1Text.setText(rate1Label);
            this.rate2Text.setText(rate2Label);
            this.rate3Text.setText(rate3Label);
            this.rate4Text.setText(rate4Label);
            this.rate5Text.setText(rate5Label);
        }
    }

    private void requestReviews() {
        // Reduces contentType to either the BOOK or the MAGAZINE value, so only these two reach
        // the service.
        int type=this.contentType==ContentType.BOOK.getIntValue()?ContentType.BOOK.getIntValue():ContentType.MAGAZINE.getIntValue();
        final com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request =ObServiceContext.getInstance().requestItemReview(this.itemId,0,100,type);
        requestManager.execute(request, new RequestListener(){
            @Override
            public void onRequestFailure(SpiceException spiceException) {
            }

            @Override
            public void onRequestSuccess(final Object result) {
                // Casts the untyped result; a result of any other type would throw
                // ClassCastException here.
                showReviews((ItemReviewRequestResult)result);
            }
        });
    }

    private void loadMagazine(String itemId){

    }

    private void loadBook(String itemId){

    }

    public void showRatingSummary(float average, String one, String two, String three, String four, String five, String overall){

    }
}

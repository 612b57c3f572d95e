/*
 * List row that shows one review: a date-and-reviewer line, a star rating, a subject and a body.
 * The constructor inflates the row layout into the view itself and then calls refresh to cache the
 * child views. bind fills those cached views, so a recycled row can be bound again to a different
 * review.
 */
package melnevex.libv3.ui.review;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.RatingBar;
import android.widget.TextView;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.ReviewsItem;
import melnevex.libv3.ui.base.BaseItemView;

public class ReviewItemView extends BaseItemView<ReviewsItem> {

    private TextView subjectText,bodyText,metaText;
    private RatingBar ratingBar;

    public ReviewItemView(Context context) {
        super(context);
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot true adds the layout's views as children of this view.
        inflater.inflate(R.layout.review_item, this, true);
        // Must follow inflate, since findViewById finds the children only after they have been
        // inflated.
        refresh();
    }

    @Override
    protected void refresh() {
        subjectText = (TextView) findViewById(R.id.review_subject_text);
        metaText = (TextView) findViewById(R.id.review_meta_text);
        bodyText = (TextView) findViewById(R.id.review_body_text);
        ratingBar = (RatingBar) findViewById(R.id.review_rating_bar);
    }

    @Override
    public void bind(ReviewsItem item) {
        metaText.setText(item.getReviewDate() + " - By " + item.getReviewer());
        ratingBar.setRating(item.getRating());
        String reviewText = item.getReviewText();
        // The subject may be embedded before a separator token; 16 is the token's length
        int tag = reviewText.indexOf("sepMelnevexSubject");
        // With the separator present, the text before it becomes the subject and the item's own
        // subject is ignored; otherwise the stored subject and the full review text are shown.
        if (tag!= -1) {
            subjectText.setText(reviewText.substring(0, tag));
            bodyText.setText(reviewText.substring(tag + 16));
        } else {
            subjectText.setText(item.getSubject());
            bodyText.setText(item.getReviewText());
        }
    }
}

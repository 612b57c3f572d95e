/*
 * Holds the views of one review row and fills them from a ReviewItem. The constructor looks up the
 * child views once; bind then sets every styled property and the three texts on each call, so a
 * recycled row keeps nothing from the item it showed before.
 */
package melnevex.libv3.ui.v4.detail.ui.common.reviewlist;

import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.appconfig.AppConfig;
import com.ms.square.android.expandabletextview.ExpandableTextView;

import melnevex.libv3.R;
import melnevex.libv3.ui.v4.detail.ui.common.reviewlist.item.ReviewItem;

public class ReviewViewHolder extends RecyclerView.ViewHolder {
    private ExpandableTextView messageView;
    private TextView dateView;
    private TextView nameView;
    private ImageView hiddenIcon;
    private ImageView visibleIcon;
    private LinearLayout container;

    public ReviewViewHolder(View view) {
        super(view);
        bindViews(view);
    }

    protected void bindViews(View view) {
        messageView = view.findViewById(R.id.reviewMessage);
        dateView = view.findViewById(R.id.reviewDate);
        nameView = view.findViewById(R.id.reviewName);
        hiddenIcon = view.findViewById(R.id.reviewIconHidden);
        visibleIcon = view.findViewById(R.id.reviewIconVisible);
        container = view.findViewById(R.id.reviewBubble);
    }


    public void bind(ReviewItem reviewItem) {
        dateView.setTextColor(Color.parseColor("#000000"));
        nameView.setTextColor(Color.parseColor("#000000"));
        if (AppConfig.REVIEW_ITEM_INSET) {
            // Only works if the bubble's parent supplies margin layout params; with any other kind
            // this cast throws.
            ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) container.getLayoutParams();
            // Margins are in pixels: 130 on the right, with the left, top and bottom set to zero.
            marginLayoutParams.setMargins(0, 0, 130, 0);
            // Asks for a new layout pass so the changed margin takes effect.
            container.requestLayout();
        }

        container.setBackgroundResource(R.drawable.reviewBubbleBackground);

        // Icon state is the same for every item: the hidden icon is gone and the visible icon is
        // shown.
        hiddenIcon.setVisibility(View.GONE);
        visibleIcon.setVisibility(View.VISIBLE);

        nameView.setText(reviewItem.getSenderName());
        dateView.setText(reviewItem.getDate());
        messageView.setText(reviewItem.getMessage());
    }
}

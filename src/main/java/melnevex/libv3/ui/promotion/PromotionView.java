/*
 * Shows one promotion as a card with its image and a countdown to its expiry date that updates
 * every second. bind stores the promotion, computes the remaining time once and loads the image
 * with Glide. It then draws the countdown and starts ticker, which calls updateCountdown and
 * reposts itself on the view every 1000 ms. Dates are read in the "yyyy/MM/dd HH:mm:ss" pattern; a
 * null or unparseable date becomes 0.
 */
package melnevex.libv3.ui.promotion;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.appconfig.AppConfig;
import com.bumptech.glide.Glide;
import com.etsy.android.grid.util.DynamicHeightImageView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import melnevex.libv3.R;
import melnevex.libv3.service.shop.GetPromotionInfo;
import melnevex.libv3.ui.base.BaseItemView;

public class PromotionView extends BaseItemView<GetPromotionInfo>  {

    static class ViewHolder {
        ImageView imageView;
        TextView textView;
        CardView cardView;
    }

    private ViewHolder holder;
    private GetPromotionInfo promotion;
    private long[] remainingTime = new long[4]; // [days, total hours, total minutes, total seconds]
    private DynamicHeightImageView coverImage;
    private TextView timerText;

    private View rootView;

    private Runnable ticker = new Runnable() {
        @Override
        public void run() {
            updateCountdown();
            // Reposting itself keeps the countdown running for as long as the view keeps its
            // callbacks; bind removes the old one first.
            PromotionView.this.postDelayed(this, 1000);
        }
    };

    public PromotionView(final Context context) {
        super(context);

        if (holder == null) {
            final LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // With attachToRoot true, inflate returns the parent, so rootView is this view and the
            // holder tag is stored on it.
            rootView = inflater.inflate(R.layout.promotionItem, this, true);
            holder = new ViewHolder();

            refresh();

            rootView.setTag(holder);
        }
        else {
            holder = (ViewHolder)rootView.getTag();
        }
    }

    @Override
    protected void refresh() {
        holder.imageView = rootView.findViewById(R.id.promotionImage);
        holder.textView = rootView.findViewById(R.id.promotionTimer);
        holder.cardView = rootView.findViewById(R.id.promotionCard);
    }

    private void updateCountdown() {
        if (AppConfig.isLargeScreen) {
            holder.textView.setTextSize(14f);
        }
        else {
            holder.textView.setTextSize(12f);
        }

        // remainingTime is computed only in bind, so the days line stays fixed until the next
        // bind. The h:m:s line is recomputed on every tick.
        if (remainingTime[0] > 0) {
            holder.textView.setText(getContext().getString(R.string.promotionTimerPrefix) +  " " + String.valueOf(remainingTime[0]) + " " + getContext().getString(R.string.promotionDaysUnit));
        } else {
            // abs makes a passed expiry count upward instead of showing negative numbers. A null
            // or bad date parses to 0, so the difference is about the current time.
            long diff = Math.abs(parseTime(promotion.getExpiredDate()) - System.currentTimeMillis());

            int second = (int)(diff/1000) % 60;
            int minute = (int)(diff / 60000 % 60);
            int hour = (int)(diff / (3600000) % 24);

            // Parts are not zero-padded: diff 3,723,000 ms gives second 3, minute 2, hour 1, shown
            // as "1:2:3 ".
            holder.textView.setText(getContext().getString(R.string.promotionTimerPrefix) +  " " + hour + ":" + minute + ":" + second + " ");
        }
    }

    public static float toDp(float pixel, Context context){
        float px = pixel;
        // Converts pixels to dp using 160 dpi as the base; for example, 48 px at 320 dpi is 48 / 2
        // = 24 dp.
        float dp = px / (context.getResources().getDisplayMetrics().densityDpi / 160f);
        return dp;
    }

    @Override
    public void bind(GetPromotionInfo promotion) {
        this.promotion = promotion;

        // Removing the pending ticker before posting a new one keeps a rebound or recycled view at
        // one tick per second.
        removeCallbacks(ticker);
        remainingTime = computeRemaining(this.promotion.getExpiredDate());
        // Clearing the bitmap keeps a recycled view from showing the old promotion's image while
        // Glide loads the new one.
        holder.imageView.setImageBitmap(null);

        Glide.with(getContext()).load(promotion.getImageUrl()).into(holder.imageView);

        updateCountdown();
        postDelayed(ticker, 1000);
    }

    private long parseTime(String date) {
        if (date != null) {
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date past = null;

            try {
                past = dateFormat.parse(date);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            return past == null ? 0 : past.getTime();
        } else {
            return 0;
        }
    }

    private long[] computeRemaining(String expiredDate) {
        long[] res = new long[4];
        if (expiredDate != null) {
            // The current time is formatted and parsed again in the same pattern, which drops
            // milliseconds so both times have whole-second precision.
            String day = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss", Locale.getDefault()).format(new Date());
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
            Date polTime = null;
            Date future = null;

            try {
                polTime = dateFormat.parse(day);
                future = dateFormat.parse(expiredDate);
            } catch (ParseException e) {
                e.printStackTrace();
            }

            // An unparseable expiry date leaves future null, so diff is 0 and every field is 0. A
            // past expiry gives a negative diff and negative counts, so updateCountdown takes the
            // h:m:s branch.
            long diff = future == null ? 0 : future.getTime() - polTime.getTime();

            long time = diff/1000;
            long mins = time/60;
            long hrs = mins/60;
            // Each field is a truncated total, for example diff 90,061,000 ms gives 90061 seconds,
            // 1501 minutes, 25 hours and 1 day.
            long days = hrs/24;
            long sec = time;

            res[0] = days;
            res[1] = hrs;
            res[2] = mins;
            res[3] = sec;

            return res;
        }
        return res;
    }

}

/*
 * Callback that reports a clicked promotion's view and list index.
 */
package melnevex.libv3.ui.promotion;

import android.view.View;

public interface PromotionClickListener {
    void onPromotionClick(View sender, int index);
}

/*
 * A radio button that carries a PriceInfo for its caller to read back, with a centred 14 sp label
 * showing the title, or the title and the reward on two lines when a reward is given.
 */
package melnevex.lib.ui.dialog;

import android.content.Context;
import android.view.Gravity;
import android.widget.RadioButton;

import melnevex.lib.data.PriceInfo;

public class PriceRadioButton extends RadioButton {
    PriceInfo priceInfo;
    public PriceRadioButton(Context context, PriceInfo priceInfo, String title, String reward) {
        super(context);
        this.priceInfo = priceInfo;
        setGravity(Gravity.CENTER);
        setTextSize(14);
        if(reward != null){
            setText(title + "\n" + reward);
        }else {
            setText(title);
        }
    }

    public PriceInfo getPriceInfo() {
        return priceInfo;
    }
}

/*
 * An empty custom View that adds nothing to the base View.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.view.View;

public class BlankView extends View {

    public BlankView(Context context) {
        super(context);
    }

}

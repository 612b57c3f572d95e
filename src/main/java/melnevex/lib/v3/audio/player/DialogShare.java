/*
 * Creates a plain Dialog for the given context with its title bar suppressed (feature id 1 is
 * Window.FEATURE_NO_TITLE); no content is set and the dialog is not shown.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.widget.ImageView;
import android.widget.ListView;

public class DialogShare {
    private Context mContext;
    private Dialog mDialog;
    private ListView mListviewDialogList;
    private ImageView mImgviewCancel;

    public DialogShare(Context context) {
        this.mContext = context;
        this.mDialog = new Dialog(this.mContext);
        this.mDialog.requestWindowFeature(1);
    }
}

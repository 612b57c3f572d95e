/*
 * Opens a notification screen when the user taps a Parse push: the received intent's extras are
 * logged, copied into a new intent for NotificationActivity together with a willRead flag set to
 * true, and that activity is started.
 */
package melnevex.libv3.ParsePush;

import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.parse.ParsePushBroadcastReceiver;

import melnevex.libv3.ui.base.NotificationActivity;
import melnevex.libv3.ui.base.tabs.TabCallbacks;

public class ParsePushReceiver extends ParsePushBroadcastReceiver {

    private TabCallbacks pushHandler;

    public ParsePushReceiver() {
    }

    public ParsePushReceiver(TabCallbacks pushHandler) {
        this.pushHandler = pushHandler;
    }

    @Override
    public void onPushOpen(Context context, Intent intent) {
        Log.d("parseData", intent.getExtras().getString("com.parse.Data"));
        Intent i = new Intent(context, NotificationActivity.class);
        // A receiver's context is not an activity, so starting an activity from it needs a new
        // task.
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        i.putExtras(intent.getExtras());
        i.putExtra("willRead", true);
        context.startActivity(i);
    }

}

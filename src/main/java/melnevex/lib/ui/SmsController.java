/*
 * Sends SMS messages through the default SmsManager and reports the send and delivery results as
 * toasts. It also turns text handed over by ObSmsReciever into SmsIncommingResult objects for a
 * callback. The constructor registers a SearchListener. When text arrives and a callback is set,
 * the text is shown and searched for a fixed marker string, and either a 7-character passcode or
 * the whole text is passed on. sendSms ties its sent and delivered PendingIntents to two one-shot
 * receivers registered on the same context.
 */
package melnevex.lib.ui;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

import melnevex.lib.data.SmsIncommingResult;
import melnevex.lib.data.SmsInfo;
import melnevex.lib.ui.listener.SearchListener;
import melnevex.lib.ui.listener.SmsListener;

public class SmsController
{

    /**
     * Used for the toasts and for both receiver registrations. A receiver must be unregistered
     * from the same Context that registered it.
     */
    private Context context;
    private SmsListener callback;
    private BroadcastReceiver sentReceiver;
    private BroadcastReceiver deliveredReceiver;

    public SmsController(Context context)
    {
        this.context = context;

        ObSmsReciever.setSmsListener(new SearchListener()
        {

            @Override
            public void onSearch(String result)
            {
                // Until setCallback is called, incoming text is dropped without a toast.
                if(callback!=null)
                {
                    Toast.makeText(SmsController.this.context, result, Toast.LENGTH_LONG).show();

                    // indexOf returns -1 when the marker is absent, so any value of zero or more
                    // means the marker was found.
                    int pass = result.indexOf("รหัสผ่านของท่านคือ");
                    SmsIncommingResult msg = null;
                    if(pass>-1){
                        // Example: if the marker starts at index 10 and has length L, pass becomes
                        // 10 + L, and the substring takes indexes 11 + L through 17 + L, which
                        // skips one separator character. Text that ends sooner makes substring
                        // throw.
                        pass += "รหัสผ่านของท่านคือ".length();

                        // the passcode is the 7 characters after the marker and a separator
                        String passcode = result.substring(pass+1, pass+1+7);
                        msg = new SmsIncommingResult(true, passcode);
                    }else{
                        // Without the marker, the whole text goes to the callback with a false
                        // flag.
                        msg = new SmsIncommingResult(false, result);
                    }

                    callback.onSmsReceived(msg);
                }
            }
        });
    }

    public void setCallback(SmsListener callback)
    {
        this.callback = callback;
    }

    /**
     * Each call registers two receivers on the context, replacing those of the previous call; each
     * is unregistered after its first result.
     */
    public void sendSms(SmsInfo info)
    {


        // These action strings match the IntentFilters below, so each PendingIntent's broadcast
        // reaches the receiver registered for it.
        String SENT = "SMS_SENT";
        String DELIVERED = "SMS_DELIVERED";

        // getBroadcast with the same action, request code 0 and flags 0 matches any existing
        // PendingIntent for that action, so repeated calls can return the same one.
        PendingIntent sentPI = PendingIntent.getBroadcast(context, 0,
                new Intent(SENT), 0);

        PendingIntent deliveredPI = PendingIntent.getBroadcast(context, 0,
                new Intent(DELIVERED), 0);

        // The null checks matter because each receiver clears its own field after firing, and
        // unregistering a receiver that is already unregistered throws IllegalArgumentException.
        if (sentReceiver != null) context.unregisterReceiver(sentReceiver);
        if (deliveredReceiver != null) context.unregisterReceiver(deliveredReceiver);

		/* for when the SMS has been sent */
        context.registerReceiver(sentReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent intent)
            {
                // The result code is the one set for the sent PendingIntent: RESULT_OK or one of
                // the listed SmsManager errors, each shown as a short toast. Any other code shows
                // nothing but still unregisters.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        Toast.makeText(SmsController.this.context, "SMS sent",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
                        Toast.makeText(SmsController.this.context, "Generic failure",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NO_SERVICE:
                        Toast.makeText(SmsController.this.context, "No service",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_NULL_PDU:
                        Toast.makeText(SmsController.this.context, "Null PDU",
                                Toast.LENGTH_SHORT).show();
                        break;
                    case SmsManager.RESULT_ERROR_RADIO_OFF:
                        Toast.makeText(SmsController.this.context, "Radio off",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                // Unregistering inside onReceive makes the receiver fire once. Clearing the field
                // keeps the next sendSms from unregistering it a second time.
                context.unregisterReceiver(this);
                sentReceiver = null;
            }

        }, new IntentFilter(SENT));

		/* for when the SMS has been delivered */
        context.registerReceiver(deliveredReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context receiverContext, Intent intent)
            {
                // Only RESULT_OK and RESULT_CANCELED produce a toast. Any other code is silent,
                // and the receiver still removes itself.
                switch (getResultCode()) {
                    case Activity.RESULT_OK:
                        String ss = "Please wait a moment receive password.";
                        Toast.makeText(SmsController.this.context, ss, Toast.LENGTH_SHORT)
                                .show();
                        break;
                    case Activity.RESULT_CANCELED:
                        Toast.makeText(SmsController.this.context, "SMS not delivered.",
                                Toast.LENGTH_SHORT).show();
                        break;
                }
                context.unregisterReceiver(this);
                deliveredReceiver = null;
            }

        }, new IntentFilter(DELIVERED));

        // The send starts only after both receivers are registered, so results that come back
        // quickly still find them.
        SmsManager.getDefault().sendTextMessage(info.getAddress(), null, info.getMessage(), sentPI, deliveredPI);



    }

}

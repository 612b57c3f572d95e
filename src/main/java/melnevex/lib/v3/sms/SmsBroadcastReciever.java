package melnevex.lib.v3.sms;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

public class SmsBroadcastReciever extends BroadcastReceiver {
	private static SmsRecievingListener _listener;
	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		String message = "";
		if (bundle != null) {
			final Object[] pdusObj = (Object[]) bundle.get("pdus");
			final SmsMessage[] msgs = new SmsMessage[pdusObj.length];
			for (int i = 0; i < msgs.length; i++) {
				msgs[i] = SmsMessage.createFromPdu((byte[]) pdusObj[i]);
				message += msgs[i].getMessageBody().toString();
			}
			
			if(_listener != null) _listener.onSmsReceived(message);
		}
	}
	
	public static void setSmsListner(SmsRecievingListener listener){
		_listener = listener;
		
	}
	
}

/*
 * Receives incoming SMS broadcasts and decodes every PDU in the "pdus" extra. It joins the message
 * bodies into one string in PDU order and hands it to a single listener set through a static
 * setter, which every receiver instance shares.
 */
package melnevex.lib.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SmsMessage;

import melnevex.lib.ui.listener.SearchListener;

public class ObSmsReciever extends BroadcastReceiver {

	private static SearchListener smsListener;

	@Override
	public void onReceive(Context context, Intent intent) {
		final Bundle bundle = intent.getExtras();
		if (bundle == null) {
			return;
		}
		final Object[] pduArray = (Object[]) bundle.get("pdus");
		final SmsMessage[] msgArray = new SmsMessage[pduArray.length];
		String messages = "";
		for (int i = 0; i < msgArray.length; i++) {
			msgArray[i] = SmsMessage.createFromPdu((byte[]) pduArray[i]);
			messages += msgArray[i].getMessageBody().toString();
		}

		// Without a listener the joined text is dropped.
		if (smsListener != null) {
			smsListener.onSearch(messages);
		}
	}

	public static void setSmsListener(SearchListener smsListener) {
		ObSmsReciever.smsListener = smsListener;
	}
}

package melnevex.lib.v3.sms;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.telephony.SmsManager;
import android.widget.Toast;

public class SmsProvider  {
	private SmsListener _smslistener;
	private Context _context;

	public SmsProvider(Context context) {
		_context = context;
		SmsBroadcastReciever.setSmsListner(new SmsRecievingListener() {
			@Override
			public void onSmsReceived(String message) {
				if (_smslistener != null) {
					Toast.makeText(_context, message, Toast.LENGTH_LONG).show();

					int index = message.indexOf("you code?");
					SmsIncommingResult result;
					if (index > -1) {
						int startIndex = index + "you code?".length() + 1;
						String code = message.substring(startIndex, startIndex + 7);
						result = new SmsIncommingResult(true, code);
					} else {
						result = new SmsIncommingResult(false, message);
					}
					_smslistener.onIncomingSms(result);
				}
			}
		});
	}

	public void setSmsListner(SmsListener listener) {
		_smslistener = listener;
	}
	
	public  void sendSMS(Sms sms) {

		String SENT = "SMS_SENT";
		String DELIVERED = "SMS_DELIVERED";

		PendingIntent sentPI = PendingIntent.getBroadcast(_context, 0, new Intent(SENT), 0);

		PendingIntent deliveredPI = PendingIntent.getBroadcast(_context, 0, new Intent(DELIVERED), 0);

		// ---when the SMS has been sent---
		_context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(_context, "SMS sent", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_GENERIC_FAILURE:
						Toast.makeText(_context, "Generic failure", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NO_SERVICE:
						Toast.makeText(_context, "No service", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_NULL_PDU:
						Toast.makeText(_context, "Null PDU", Toast.LENGTH_SHORT).show();
						break;
					case SmsManager.RESULT_ERROR_RADIO_OFF:
						Toast.makeText(_context, "Radio off", Toast.LENGTH_SHORT).show();
						break;
				}
				_context.unregisterReceiver(this);
			}
		}, new IntentFilter(SENT));

		// ---when the SMS has been delivered---
		_context.registerReceiver(new BroadcastReceiver() {
			@Override
			public void onReceive(Context arg0, Intent arg1) {
				switch (getResultCode()) {
					case Activity.RESULT_OK:
						Toast.makeText(_context, "Please wait a moment receive password.", Toast.LENGTH_SHORT).show();
						break;
					case Activity.RESULT_CANCELED:
						Toast.makeText(_context, "SMS not delivered.", Toast.LENGTH_SHORT).show();
						break;
				}
				_context.unregisterReceiver(this);
			}
		}, new IntentFilter(DELIVERED));

		SmsManager sms_ = SmsManager.getDefault();
		sms_.sendTextMessage(sms.getAddress(), null, sms.getMessage(), sentPI, deliveredPI);
	}

}

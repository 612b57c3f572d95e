package melnevex.lib.v3.sms;

public interface SmsRecievingListener {
	void onSmsReceived(String message);
}

package melnevex.lib.v3.sms;

public interface SmsListener {
	void onIncomingSms(SmsIncommingResult message);
}

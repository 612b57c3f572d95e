/*
 * Callback that receives an SmsIncommingResult through onSmsReceived.
 */
package melnevex.lib.ui.listener;

import melnevex.lib.data.SmsIncommingResult;

public interface SmsListener {

    void onSmsReceived(SmsIncommingResult smsIncommingResult);
}

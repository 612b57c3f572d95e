/*
 * Reads the reply to a payment request: a success flag, a message and a URL from a nested result
 * object.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class BuquPaymentInfo
{
  private boolean _isSuccess;
  private String _message;
  private String _url;

  public BuquPaymentInfo(JSONObject json)
  {
    try
    {
      // A missing key ends reading silently, leaving the later fields at false or null.
      JSONObject jsonPayment = json.getJSONObject("PayWithDragonpayResult");
      _isSuccess = jsonPayment.getBoolean("IsSuccess");
      _message = jsonPayment.getString("Message");
      _url = jsonPayment.getString("URL");
    }
    catch (JSONException e)
    {
    }
  }
  
  public boolean isSuccess()
  {
    return _isSuccess;
  }
  
  public String getMessage()
  {
    return _message;
  }
  
  public String getURL()
  {
    return _url;
  }  
  
}

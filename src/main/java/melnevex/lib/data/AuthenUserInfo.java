/*
 * Carries the outcome of a sign-in call: a success flag, a message and a test-account flag, read
 * from the keys IsSuccess, Message and IsTestAccount or set directly. getInstantUser hands out one
 * static instance, created empty when the class loads, and the setters can update it.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenUserInfo
{
  private String _fname;
  private String _lname;
  private String _result;
  private boolean _success;
  private String _message;
  private boolean _test;
  private static AuthenUserInfo _self = new AuthenUserInfo();
  
  public void setIsSuccess(boolean issuccess)
  {
    _success = issuccess;
  }
  public boolean IsSuccess()
  {
    return _success;
  }
  
  public void setMessage(String message)
  {
    _message = message;
  }

  public AuthenUserInfo(){}
  public AuthenUserInfo(boolean issuccess,String message,boolean test)
  {
    _success = issuccess;
    _message = message;
    _test = test;
  }
  
  /**
   * getBoolean and getString throw when a key is absent or has the wrong type, and the exception
   * goes to the caller.
   */
  public AuthenUserInfo(JSONObject json)throws JSONException
  {
    _success = json.getBoolean("IsSuccess");
    _message = json.getString("Message");
    _test = json.getBoolean("IsTestAccount");
  }

  public String getFirstName()
  {
    return _fname;
  }
  public String getLastName()
  {
    return _lname;
  }
  public boolean isUserTest()
  {
    return _test;
  }
  public String getResulte()
  {
    return _result;
  }
  public String getMessage()
  {
    return _message;
  }

  public static AuthenUserInfo getInstantUser()
  {
    return _self;
  }
}

/*
 * Reads an account's sign-in method code, external-user flag and salt from JSON.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class AuthenticationMethodInfo
{
  private static final String METHOD = "Method";
  private static final String ISEXTERNALUSER = "IsExternalUser";
  private static final String SALT = "Salt";

  private boolean _isExternal;
  private int _method;
  private String _salt;

  public AuthenticationMethodInfo(JSONObject json)
  {
    // Keys are read in this order and any JSONException is swallowed, so a missing key leaves that
    // field and every later one at its default of false, 0 or null.
    try
    {
      _isExternal = json.getBoolean(ISEXTERNALUSER);
      _method = json.getInt(METHOD);
      _salt = json.getString(SALT);
    }
    catch (JSONException e)
    {
    }
  }

  public String getSalt()
  {
    return _salt;
  }
  
  public boolean isExternal()
  {
    return _isExternal;
  }

  public int getMethod()
  {
    return _method;
  }
}

/*
 * Holds a message and a numeric result code from a JSON reply, and classifies the code.
 */
package melnevex.lib.data;

import org.json.JSONObject;

public class CelcomInfo
{
  public enum ResultType
  {
    Success, WaitServer, Fail, NULL
  }

  private int _resultCode;
  private String _message;

  public CelcomInfo(){}

  public CelcomInfo(JSONObject json)
  {
    _message = json.optString("Message");
    // optInt falls back to -1 when ResultCode is missing or not numeric, and isSucces classes -1
    // as Fail.
    _resultCode = json.optInt("ResultCode", -1);
  }

  public String getMessage()
  {
    return _message;
  }

  public int getResultCode()
  {
    return _resultCode;
  }

  /**
   * 0 maps to Success, 200 to WaitServer and 111 to NULL.
   */
  public ResultType isSucces()
  {
    if (_resultCode == 0)
    {
      return ResultType.Success;
    }
    else if(_resultCode==200)
    {
      return ResultType.WaitServer;
    }
    else if(_resultCode==111)
    {
      return ResultType.NULL;
    }      
    else
    {
      return ResultType.Fail;
    }
  }
}

/*
 * Builds an account profile from a server JSON object and writes it back in the same shape through
 * parseToJson. Reading is tolerant: a missing key gives empty text, false or 0, and date text that
 * fails to parse is only logged, leaving that date null instead of failing construction. The
 * registration time uses a day-first pattern with time of day in the device zone, while the two
 * card dates are day-only values read and written in UTC. All state is set once in the
 * constructor, and the class offers getters only.
 */
package melnevex.lib.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * class information about the profile
 *
 */
public class AccountInfo
{
  private String _email;
  private String _firstName;
  private String _lastName;
  private boolean _isTest;
  /**
   * Null when the registration text was missing or did not match the constructor's pattern.
   */
  private Date _regisDate;
  private boolean _isThe1CardUser;
  private String _the1CardNumber;
  private int _the1CardCurrentRewardPoints;
  /**
   * Card dates hold UTC midnight of the parsed day, or null if parsing failed.
   */
  private Date _the1CardLastUpdate;
  private Date _the1CardPointExpireDate;
  private int _the1CardExpiringPoints;
  private long _userid;
  
  /**
   * The constructor and parseToJson share these keys, so output written by one is read back by the
   * other.
   */
  private static final String EMAIL = "Email";
  private static final String FIRSTNAME = "FirstName";
  private static final String LASTNAME = "LastName";
  private static final String ISTEST = "IsTest";
  private static final String REGISTERDATE = "RegisDate";
  private static final String ISTHE1CARDUSER = "IsThe1CardUser";
  private static final String The1CARDNUMBER = "The1CardNumber";
  private static final String THE1CARDCURRENTREWARDPOINTS = "The1CardCurrentRewardPoints";
  private static final String THE1CARDLASTUPDATE = "The1CardLastUpdate";
  private static final String THE1CARDPOINTEXPIREDATE = "The1CardPointExpireDate";
  private static final String THE1CARDEXPIREINGPOINTS = "The1CardExpiringPoints";
  private static final String UserId = "UserId";
  
  
  /**
   * optString gives an empty string for an absent key, so the string fields are never null after
   * this constructor.
   */
  public AccountInfo(JSONObject json)
  {
    _email=json.optString(EMAIL);
    _firstName=json.optString(FIRSTNAME);
    _lastName=json.optString(LASTNAME);
    _isTest = json.optBoolean(ISTEST);
    String dateValue = json.optString(REGISTERDATE);
    SimpleDateFormat formatter =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
    try
    {
      // An empty or differently shaped value throws here; the catch only logs, so construction
      // continues with _regisDate null.
      _regisDate = formatter.parse(dateValue);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    _isThe1CardUser = json.optBoolean(ISTHE1CARDUSER);
    _the1CardNumber = json.optString(The1CARDNUMBER);
    _the1CardCurrentRewardPoints = json.optInt(THE1CARDCURRENTREWARDPOINTS);
    String LastUpDate = json.optString(THE1CARDLASTUPDATE, "2011/07/01");
    // A JSON null can come back as the text "null" rather than as a missing key, so it gets the
    // same fallback as an absent value.
    if(LastUpDate==null||LastUpDate.equals("null"))
    {
      LastUpDate ="2011/07/01";
    }
    String ExpireDate =json.optString(THE1CARDPOINTEXPIREDATE, "2011/07/01");
    if(ExpireDate==null||ExpireDate.equals("null"))
    {
      ExpireDate ="2011/07/01";
    }
    SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
    // UTC keeps the parsed day from shifting when parseToJson later formats the Date in UTC.
    sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
    try
    {
      // Both parses share one try, so if the last-update text fails, the expiry date is not parsed
      // and stays null.
      _the1CardLastUpdate =sdf.parse(LastUpDate);
      _the1CardPointExpireDate = sdf.parse(ExpireDate);
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
    _the1CardExpiringPoints = json.optInt(THE1CARDEXPIREINGPOINTS);
    // A missing user ID reads as 0.
    _userid=json.optLong(UserId);
  }
  
  /**
   * Writes the same keys and date patterns that the constructor reads, so the output can be fed
   * back into it; a registration date that did not parse is written as an empty string, which
   * reads back as none. A null card date here throws out of format and is not caught by the
   * JSONException handler.
   */
  public JSONObject parseToJson()
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put(EMAIL,_email);
      json.put(FIRSTNAME,_firstName);
      json.put(LASTNAME,_lastName);
      json.put(ISTEST,_isTest);
      SimpleDateFormat formatter =new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
      json.put(REGISTERDATE,_regisDate==null?"":formatter.format(_regisDate));
      json.put(ISTHE1CARDUSER, _isThe1CardUser);
      json.put(The1CARDNUMBER, _the1CardNumber);
      json.put(THE1CARDCURRENTREWARDPOINTS,_the1CardCurrentRewardPoints);
      // Card dates are written in UTC, as the constructor parses them, so 2011/07/01 is written
      // back as 2011/07/01 whatever the device zone is.
      SimpleDateFormat sdf=new SimpleDateFormat("yyyy/MM/dd");
      sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
      String changeLastUpdate = sdf.format(_the1CardLastUpdate);
      String changePointExpireDate = sdf.format(_the1CardPointExpireDate);
      json.put(THE1CARDLASTUPDATE,changeLastUpdate);
      json.put(THE1CARDPOINTEXPIREDATE,changePointExpireDate);
      json.put(THE1CARDEXPIREINGPOINTS, _the1CardExpiringPoints);
      json.put(UserId, _userid);
      
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json;
  }
 
  public String getEmail()  
  {
    return _email;
  }

  public String getFirstName()
  {
    return _firstName;
  }

  public String getLastName()
  {
    return _lastName;
  }

  public boolean isUserTest()
  {
    return _isTest;
  }

  public Date getRegisterDate()
  {
    return _regisDate;
  }

  public boolean isThe1CardUser()
  {
    return _isThe1CardUser;
  }

  public String getThe1CardNumber()
  {
    return _the1CardNumber;
  }

  public int getThe1CardCurrentRewardPoint()
  {
    return _the1CardCurrentRewardPoints;
  }

  public Date getThe1CardLastUpdate()
  {
    return _the1CardLastUpdate;
  }

  public Date getThe1CardPointExpireDate()
  {
    return _the1CardPointExpireDate;
  }

  public int getThe1CardExpiringPoints()
  {
    return _the1CardExpiringPoints;
  }

  public long getUserid()
  {
    return _userid;
  }
  
}

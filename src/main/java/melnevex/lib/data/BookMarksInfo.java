/*
 * Stores a named bookmark with a source index, a present index and the time it was made, and
 * converts to and from JSON with the same keys. The isEdit flag lives only in memory and is not
 * written to JSON.
 */
package melnevex.lib.data;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A named bookmark; its date is written and read in the 24-hour pattern "yyyy/MM/dd HH:mm:ss".
 */
public class BookMarksInfo
{
  private static final String SAVENAME = "SaveName";
  private static final String PRESENTINDEX = "presentIndex";
  private static final String MARKDATE = "MarkDate";
  private static final String INDEX = "sourceIndex";
  private int _sourceIndex;
  private int _presentIndex;
  private String _saveName;
  private Date _markDate;
  private boolean isEdit;

  public BookMarksInfo(JSONObject json)
  {
    // Any failure, including a date that does not match the pattern, is only printed. Fields read
    // before the failure keep their values, the rest stay at defaults, and _markDate may be null.
    try
    {
      _sourceIndex = json.getInt(INDEX);
      _presentIndex = json.getInt(PRESENTINDEX);
      _saveName = json.getString(SAVENAME);
      String date = json.getString(MARKDATE);
      SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      _markDate = simple.parse(date);
    }
    catch (Exception e)
    {
      System.out.println("error parseing bookmark");
    }
  }

  public BookMarksInfo(int sourceIndex,int presentIndex, String saveName)
  {
    _sourceIndex = sourceIndex;
    _presentIndex = presentIndex;
    _saveName = saveName;
    
    SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    try
    {
      // Formatting and then parsing drops the milliseconds, so the in-memory date equals what a
      // JSON round trip gives back.
      _markDate = simple.parse(simple.format(new Date(System.currentTimeMillis())));
    }
    catch (ParseException e)
    {
      e.printStackTrace();
    }
  }
  
  public void changeName(String name)
  {
    _saveName = name;
  }

  public JSONObject parseToJson()
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put(INDEX, _sourceIndex);
      json.put(PRESENTINDEX, _presentIndex);
      json.put(SAVENAME, _saveName);
      SimpleDateFormat simple = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
      // format needs a non-null _markDate; a NullPointerException here is not caught by the
      // JSONException handler.
      json.put(MARKDATE, simple.format(_markDate));
    }
    catch (JSONException e)
    {
      System.out.println("error parseing bookmark");
    }
    return json;
  }

  public int getSourceIndex()
  {
    return _sourceIndex;
  }

  public String getSaveName()
  {
    return _saveName;
  }

  public Date getDate()
  {
    return _markDate;
  }
  
  public int getPresentInfex()
  {
    return _presentIndex;
  }

  public boolean isEdit()
  {
    return isEdit;
  }

  public void setIsedit(boolean isedit)
  {
    this.isEdit = isedit;
  }
}

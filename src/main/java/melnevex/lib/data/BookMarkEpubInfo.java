/*
 * Records a reading position in an EPUB chapter: the chapter number, a page index (getSourceIndex
 * gives it minus one), the font size, the chapter's page count when saved, the chapter title and a
 * modification date kept as text. A new bookmark stamps today's date, and parseToJson and the JSON
 * constructor use the same keys. getCurrentIndexPage adapts the saved index when the chapter is
 * laid out with a different page count.
 */
package melnevex.lib.data;

import java.text.SimpleDateFormat;
import java.util.Date;

import melnevex.lib.ScreenUtils;

import org.json.JSONException;
import org.json.JSONObject;

public class BookMarkEpubInfo
{
  private static final String MODIFIEDATE = "MODIFIEDDATE";
  private static final String CHAPTER = "Chapter";
  private static final String INDEX = "Index";
  private static final String FONTSIZE = "Fonsize";
  private static final String TITLECHAPTER = "titleChapter";
  private static final String PAGECOUNT = "PageCount";
  private static final String PROPORTION = "Proportion";

  private int _chapter;
  private int _index;
  private int _fontSize;
  private String _titleChapter;
  private String _modifiedDate;
  private int _pageCount;
  @Override
  public String toString()
  {
    return "BookMarkEpubInfo [_chapter=" + _chapter + ", _index=" + _index + ", _fontSize=" + _fontSize + ", _titleChapter=" + _titleChapter + ", _modifiedDate=" + _modifiedDate + ", _pageCount=" + _pageCount + "]";
  }
  
  public BookMarkEpubInfo(int chapter,int index,int fontSize,int pageCount,String titleChapter)
  {
    _chapter = chapter;
    _index = index;
    _pageCount=pageCount;
    _fontSize=fontSize;
    _titleChapter=titleChapter;
    saveDate();
  }

  public JSONObject parseToJson()
  {
    JSONObject json = new JSONObject();
    try
    {
      json.put(CHAPTER, _chapter);
      json.put(INDEX, _index);
      json.put(FONTSIZE, _fontSize);
      // put drops a null title, and reading that output back then stops at the title key.
      json.put(TITLECHAPTER, _titleChapter);
      json.put(MODIFIEDATE, _modifiedDate);
      json.put(PAGECOUNT, _pageCount);
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
    return json;
  }
  
  public BookMarkEpubInfo(JSONObject jsonObject)
  {
    // The first missing or mistyped key throws and is only logged, so that field and every later
    // one keep their defaults.
    try
    {
      _chapter = jsonObject.getInt(CHAPTER);
      _index = jsonObject.getInt(INDEX);
      _fontSize=jsonObject.getInt(FONTSIZE);
      _titleChapter=jsonObject.getString(TITLECHAPTER);
      _modifiedDate = jsonObject.getString(MODIFIEDATE);
      _pageCount=jsonObject.getInt(PAGECOUNT);
      
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  private void saveDate()
  {
    Date date = new Date(System.currentTimeMillis());
    // The month is written as a full name in the device's default locale.
    SimpleDateFormat sdf = new SimpleDateFormat("dd MMMM yyyy");
    _modifiedDate = sdf.format(date);
  }
  
  public String getModifiedDate()
  {
    return _modifiedDate;
  }
  
  public int getChapter()
  {
    return _chapter;
  }
  
  public int getIndex()
  {
    return _index;
  }
  
  public int getSourceIndex()
  {
    return _index-1;
  }
  
  public String getTitleChapter()
  {
    return _titleChapter;
  }
  
  public int getRememberPageCount()
  {
    return _pageCount;
  }
  
  public int getFontSize()
  {
    return _fontSize;
  }
  
  /**
   * With an unchanged page count this returns the stored index minus one; for example, index 4
   * saved with 10 pages and newPageCount 10 returns 3. Otherwise the index goes through
   * ScreenUtils.compute with the old count, that result goes through compute with the new count,
   * and a result of 0 is raised to 1.
   */
  public int getCurrentIndexPage(int newPageCount)
  {
    int index=0;
    
    if(_pageCount==newPageCount)
    {
      index=_index-1;
    }
    else
    {
      int proportion=ScreenUtils.compute(_index, _pageCount);
      index=ScreenUtils.compute( proportion,newPageCount);
      if(index==0)
      {
        index=1;
      }
    }
    return index;
  }
}

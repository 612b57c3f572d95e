/*
 * Keeps a book's EPUB bookmarks in three views: a list of all of them, lists grouped by chapter,
 * and a map from page index to bookmark for the chapter on display. initBookmark loads saved
 * bookmarks from JSON array text into the list and the chapter groups. initDisplayBookmark or
 * updateDisplayBookmark must then run for the chapter on display before getCurrentBookmarkPage can
 * find anything. When a bookmark's saved page count differs from the chapter's current one, those
 * methods use a rescaled copy instead of the stored bookmark.
 */
package melnevex.lib.data;

import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubBookmarkStore
{
  private List<BookMarkEpubInfo> _listAll;
  private Map<Integer, List<BookMarkEpubInfo>> _mapChapter;
  private Map<Integer, BookMarkEpubInfo> _mapPage;
  private Integer mCurrentBookmarkPagecount;
  List<BookMarkEpubInfo> listBookmark;
  
  public EpubBookmarkStore()
  {
    _listAll = new ArrayList<BookMarkEpubInfo>();
    _mapChapter = new HashMap<Integer, List<BookMarkEpubInfo>>();
    _mapPage = new HashMap<Integer, BookMarkEpubInfo>();
  }
  
  public boolean removeBookmark(BookMarkEpubInfo info)
  {
    // If a bookmark is found by page index, the method returns true, whatever the list removals
    // find.
    BookMarkEpubInfo removeinfo = _mapPage.remove(info.getIndex());
    boolean status = false;
    if(removeinfo!=null)
    {
      _listAll.remove(removeinfo);
      List<BookMarkEpubInfo> mapinfo = _mapChapter.get(removeinfo.getChapter());
      if(mapinfo!=null)
      {
        mapinfo.remove(removeinfo);
      }
      return true;
    }
    else
    {
      status = _listAll.remove(info);
      List<BookMarkEpubInfo> mapinfo = _mapChapter.get(info.getChapter());
      
      if(mapinfo!=null)
      {
        // the chapter list is always updated, even when the bookmark was not in the full list
        status = mapinfo.remove(info) && status;
      }
      else
      {
        status =false;
      }
    }
    return status;
  }
  private void setPagecount(BookMarkEpubInfo info)
  {
    mCurrentBookmarkPagecount = info.getRememberPageCount();
  }
  public void addBookmark(BookMarkEpubInfo info)
  {
    int chapter = info.getChapter();
    _listAll.add(info);
    List<BookMarkEpubInfo> mapinfo = _mapChapter.get(info.getChapter());
    if(mapinfo==null)
    {
      mapinfo = new ArrayList<BookMarkEpubInfo>();
      _mapChapter.put(chapter, mapinfo);
    }
    mapinfo.add(info);
    // The page map holds one bookmark per index, so a second bookmark at the same index replaces
    // the first there while both stay in the lists.
    _mapPage.put(info.getIndex(), info);
    setPagecount(info);
  }
  
  public void initDisplayBookmark(int chapter, int pageamount, String titleCh, int fontSize)
  {
    // Clears the page map and refills it from this chapter's group. Rescaled copies go only into
    // the page map, and a chapter with no bookmarks sets the remembered page count to 0.
    listBookmark = _mapChapter.get(chapter);
    _mapPage.clear();
    if(listBookmark==null)
    {
      mCurrentBookmarkPagecount = 0;
      return;
    }
    else
    {
      for(BookMarkEpubInfo info:listBookmark)
      {
        if(chapter == info.getChapter())
        {
          if(info.getRememberPageCount()!=pageamount)
          {
            // This constructor stamps today's date; for example, a saved count of 10 with
            // pageamount 12 makes a copy whose index comes from getCurrentIndexPage(12).
            info = new BookMarkEpubInfo(info.getChapter(), info.getCurrentIndexPage(pageamount), fontSize, pageamount, info.getTitleChapter());
          }
        }
        Log.i("EpubStore mappage", info.toString());
        _mapPage.put(info.getIndex(), info);
      }
      return;
    }
  }
  
  public void updateDisplayBookmark(int chapter, int pageamount, String titleCh, int fontSize)
  {
    listBookmark = _mapChapter.get(chapter);
    List<BookMarkEpubInfo> listcurrentBookmarkInfo = _listAll;
    // _listAll is rebuilt with this chapter's rescaled copies in place of the originals, while the
    // chapter groups keep the originals. With no bookmarks at all, the page map is left as it was.
    _listAll=new ArrayList<BookMarkEpubInfo>();
    if(listcurrentBookmarkInfo.isEmpty())
    {
      return ;
    }
    else
    {
      _listAll.clear();
      _mapPage.clear();
      for(BookMarkEpubInfo info:listcurrentBookmarkInfo)
      {
        if(chapter == info.getChapter())
        {
          if(info.getRememberPageCount()!=pageamount)
          {
            info = new  BookMarkEpubInfo(info.getChapter(), info.getCurrentIndexPage(pageamount), fontSize, pageamount, info.getTitleChapter());
          }
          _mapPage.put(info.getIndex(), info);
        }
        Log.i("EpubStore listBookmark", info.toString());
        _listAll.add(info);
      }
      return;
    }  
  }
  
  public BookMarkEpubInfo getCurrentBookmarkPage(int page)
  {
    return _mapPage.get(page);
  }
  
  public void initBookmark(String str)
  {
    _listAll.clear();
    _mapChapter.clear();
    _mapPage.clear();
    try
    {
      // A JSON error stops the loop but keeps the entries read so far; the page map stays empty
      // until a display method runs.
      JSONArray array = new JSONArray(str);
      int length = array.length();
      for (int i = 0; i < length; i++)
      {
        JSONObject json = array.getJSONObject(i);
        BookMarkEpubInfo info = new BookMarkEpubInfo(json);
        List<BookMarkEpubInfo> mapinfo = _mapChapter.get(info.getChapter());
        if(mapinfo==null)
        {
          mapinfo = new ArrayList<BookMarkEpubInfo>();
          _mapChapter.put(info.getChapter(), mapinfo);
        }
        mapinfo.add(info);
        _listAll.add(info);
      }
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  public List<BookMarkEpubInfo>getListALL()
  {
    // Returns the live list, so changes made by callers alter the store.
    return _listAll;
  }
}

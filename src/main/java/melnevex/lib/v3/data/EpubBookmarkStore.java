/*
 * Indexes EPUB bookmarks three ways: a list of all of them, a list per chapter, and a map from
 * index to bookmark for the chapter on display. add updates all three, but initBookmark fills only
 * the first two, so initDisplayBookmark must run before getCurrentBookmarkPage or removeBookmark
 * can find loaded entries.
 */
package melnevex.lib.v3.data;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class EpubBookmarkStore {

	private List<BookMarkEpubInfo> _listAll = new ArrayList<BookMarkEpubInfo>();
	private Map<Integer, List<BookMarkEpubInfo>> _mapChapter = new HashMap<Integer, List<BookMarkEpubInfo>>();
	private Map<Integer, BookMarkEpubInfo> _mapPage= new HashMap<Integer, BookMarkEpubInfo>();

	public EpubBookmarkStore() {

	}

	public void clear() {
		_listAll.clear();
		_mapChapter.clear();
		_mapPage.clear();
	}

	public boolean removeBookmark(BookMarkEpubInfo bm) {
		// Lookup goes through the page map only, and it is the stored instance, not the argument,
		// that is then removed from the lists; a bookmark outside the displayed chapter is not
		// removed, and false is returned.
		BookMarkEpubInfo bm2 =  _mapPage.remove(bm.getIndex());
		if (bm2 != null) {
			_listAll.remove(bm2);
			List<BookMarkEpubInfo> listChapter = _mapChapter.get(bm2.getChapter());
			if(listChapter != null)
			listChapter.remove(bm2);
			return true;
		}
		return false;
	}

	public void add(BookMarkEpubInfo bm) {
		int chapter = bm.getChapter();			
		_listAll.add(bm);
		List<BookMarkEpubInfo> listChapter = _mapChapter.get(bm.getChapter());
		if (listChapter == null) {
			listChapter = new ArrayList<BookMarkEpubInfo>();
			_mapChapter.put(chapter, listChapter);
		}
		listChapter.add(bm);
		// Two bookmarks with the same index leave only the later one in the page map, though both
		// stay in the lists.
		_mapPage.put(bm.getIndex(), bm);
	}

	public void initDisplayBookmark(int chapter){
		List<BookMarkEpubInfo> listChapter =  _mapChapter.get(chapter);
		_mapPage.clear();
		_mapPage = new HashMap<Integer, BookMarkEpubInfo>();
		if(listChapter == null) return;
		
		for (BookMarkEpubInfo bm : listChapter) {
			_mapPage.put(bm.getIndex(), bm);
		}
	}

	public BookMarkEpubInfo getCurrentBookmarkPage(int source) {
		return  _mapPage.get(source);
	}

	/**
	 * Entries are appended without clearing first, so loading the same text twice duplicates every
	 * bookmark; malformed JSON stops loading at that point.
	 */
	public void initBookmark(String strJson) {
		try {
			JSONArray array = new JSONArray(strJson);
			List<BookMarkEpubInfo> listChapter;
			int size = array.length();
			for (int i = 0; i < size; i++) {
				JSONObject json = array.getJSONObject(i);
				BookMarkEpubInfo bm = new BookMarkEpubInfo(json);
				listChapter = _mapChapter.get(bm.getChapter());
				if (listChapter == null) {
					listChapter = new ArrayList<BookMarkEpubInfo>();
					_mapChapter.put(bm.getChapter(), listChapter);
				}
				listChapter.add(bm);
				_listAll.add(bm);

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public List<BookMarkEpubInfo> getListALL(){
		return _listAll;
	}

}

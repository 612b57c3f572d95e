/*
 * Mutable shelf settings, holding a mode, search text, title and filter options, that are handed
 * to ShelfUtils.changeShelfConfig.
 */
package melnevex.lib.v3.shelf;

public class ShelfConfigInfo {
	@SuppressWarnings("unused")
	private String _titleShelf;
	
	private BaseMainViewLibrary.ShelfMode _mode;
	private String _searchTxt;
	@SuppressWarnings("unused")
	private BaseMainViewLibrary.FilterOption[] _filterOption;
	
	/**
	 * Starts with empty strings, Defualt mode and a zero-length filter array, so getSearchText is
	 * non-null unless setSearch is given null.
	 */
	public ShelfConfigInfo(){
		_titleShelf = "";
		_mode = BaseMainViewLibrary.ShelfMode.Defualt;
		_searchTxt = "";
		_filterOption = new BaseMainViewLibrary.FilterOption[0];
	}
	public void setMode(BaseMainViewLibrary.ShelfMode mode){
		_mode = mode;
	}
	public void setSearch(String searchTxt){
		_searchTxt = searchTxt;
	}
	public String getSearchText(){
		return _searchTxt;
	}
}

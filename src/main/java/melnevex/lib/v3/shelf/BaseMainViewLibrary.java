/*
 * Abstract RelativeLayout base for the shelf screen that declares the FilterOption and ShelfMode
 * enums used by ShelfConfigInfo, plus loading and edit state; the static fields are shared by
 * every instance.
 */
package melnevex.lib.v3.shelf;

import android.content.Context;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

public abstract class BaseMainViewLibrary extends RelativeLayout{
	public enum FilterOption{Search,Filter,Sort};
	public enum ShelfMode{Defualt,Remove,Restore};
	
	protected ShelfMode _mode;
	
	protected static boolean _isLoading;
	
	public final static int EDIT_Remove = 2;
	public final static int EDIT_Restore = 3;
	
	/**
	 * Holds EDIT_Remove or EDIT_Restore; being static, a change is seen by every shelf view at
	 * once.
	 */
	public static int _editMode = EDIT_Remove;
	public static boolean _isEdite = false;
	
	
	protected String _uriTargetIssueCode;

	private int _type;
	
	private RelativeLayout _layoutProgressDownload;
	private ProgressBar _progressDownload;
	private TextView _txtDownloadShelf;
	
	public BaseMainViewLibrary(Context context) {
		super(context);
		
	}

}

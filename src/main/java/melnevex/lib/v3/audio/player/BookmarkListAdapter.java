/*
 * Adapter that renders ObAudioBookmark rows although it extends ArrayAdapter<AudioInfo>: it keeps
 * its own bookmark list, answers getCount from it and never adds items to the base adapter. Each
 * row shows the chapter title looked up in the current book, the description and the time, and its
 * delete icon forwards the row position to a listener the owner sets. notifyDataSetChanged(List)
 * swaps in the caller's list, while the no-argument overload reloads all bookmarks through
 * findAll(context), not only the current book's.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.model.ObAudioBookmark;
import melnevex.lib.v3.audio.player.info.AudioInfo;

public class BookmarkListAdapter extends ArrayAdapter<AudioInfo> {
	private List<ObAudioBookmark> mBookmarks = new ArrayList<ObAudioBookmark>();
	private LayoutInflater mInflater;
	private String TAG = "ListAdapter";
	public Context mContext;
    private TimeFormatUtils mTimeFormat;
	/**
	 * getView inflates R.layout.item_bookmark directly, whatever resource is passed here.
	 */
	public BookmarkListAdapter(Context context, int resource,
            List<ObAudioBookmark> bookmarks) {
        super(context, resource);
        mInflater = LayoutInflater.from(context);
        this.mBookmarks = bookmarks;
        this.mContext = context;
        mTimeFormat = new TimeFormatUtils();
	}
	
	public class ViewHolder {
		public TextView txtviewBookmarkTime;
		public TextView txtviewChapter;
		public TextView txtviewDesc;
	}
	
	@Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View v = convertView;
        final ObAudioBookmark bookmark = mBookmarks
                .get(position);
        if (v == null) {
            LayoutInflater vi = mInflater;
            v = vi.inflate(R.layout.item_bookmark, parent,
                    false);
        }
        
        TextView txtviewDesc = (TextView) v.findViewById(R.id.txt_description);
        TextView txtviewBookmarkTime = (TextView) v.findViewById(R.id.txt_BookMarktime);
        TextView txtviewChapter = (TextView) v.findViewById(R.id.txt_chapter_bookMark);
        ObAudioBook audioBook = ObAudioBook.getCurrentBook();
        // The bookmark's chapter is used as an index into the current book's chapters, so a
        // bookmark whose chapter is outside that list throws here.
        txtviewChapter.setText(audioBook.getChapters().get(bookmark.getChapter()).getTitle());
        txtviewDesc.setText(bookmark.getDescription());
        // Bookmark time is stored in seconds and converted to milliseconds for the formatter, e.g.
        // 90 becomes 90000.
        txtviewBookmarkTime.setText(mTimeFormat.longToStringMMSS(bookmark.getTime()*1000));
        ImageView ivDelete = (ImageView) v.findViewById(R.id.image_delete);
        // A new listener is set on every bind so a recycled row reports its current position, not
        // the one it was first built for.
        ivDelete.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                notifyDelete(position);
            }
        });

        return v;

    }
	
	public int getCount() {
        return mBookmarks.size();
    }
	@Override
    public void notifyDataSetChanged() {
    	mBookmarks = ObAudioBookmark.findAll(this.getContext());
		super.notifyDataSetChanged();
    }
	
	public void notifyDataSetChanged(List<ObAudioBookmark> bookmarks) {
    	mBookmarks = bookmarks;
    	super.notifyDataSetChanged();
    }
	
    public void notifyDelete(int position)
    {
		if (mListener != null) {
			mListener.onDelete(position);
		}
    }
    
    
    interface BookmarkListAdapterListener {
    	void onEdit(int position);
    	void onDelete(int position);
    }
    
    /**
     * Starts as a no-op listener so notifyDelete works before setListener; if null is set later,
     * the check in notifyDelete skips the call.
     */
    private BookmarkListAdapterListener mListener = new BookmarkListAdapterListener() {
		
		@Override
		public void onEdit(int position) {
		}
		
		@Override
		public void onDelete(int position) {
		}
	};


    
    public BookmarkListAdapterListener getListener() {
		return mListener;
	}

	public void setListener(BookmarkListAdapterListener mListener) {
		this.mListener = mListener;
	}


	
}

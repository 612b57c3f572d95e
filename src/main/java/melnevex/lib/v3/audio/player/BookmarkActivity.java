/*
 * Screen listing the bookmarks of the current audiobook, loaded by its audio id through
 * ObAudioBookmark.findAll and shown by BookmarkListAdapter, with an empty-state view toggled by
 * checkShowBookmark. Tapping a row closes the screen and broadcasts that bookmark's time and
 * chapter. Deleting, from the row's delete icon or a long press, goes through a confirm dialog and
 * then reloads the list from storage. mBookmarks and the adapter's list must be replaced together,
 * because both are indexed by the same row position.
 */
package melnevex.lib.v3.audio.player;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.model.ObAudioBookmark;

public class BookmarkActivity extends Activity {

    private ImageView mImageViewBack;
    private ListView mBookmarkList;
	private BookmarkListAdapter mBookmarkListAdapter;
    /**
     * Initialised when the activity object is constructed, so the context is the activity itself.
     */
    private Context mContext = BookmarkActivity.this;

    private String TAG = "BookmarkActivity";
    private List<ObAudioBookmark> mBookmarks = new ArrayList<ObAudioBookmark>();
    private DialogConfirmHandler mDialogConfirm;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_bookmark);
        initView();
    }

    private void initView() {
        // The query matches the audiobook_id column against a list of values, here holding only
        // the current book's id.
        List<Integer> audiobookId = new ArrayList<Integer>();

        audiobookId.add(ObAudioBook.getCurrentBook().getAudioId());
        mBookmarks = ObAudioBookmark.findAll("audiobook_id", audiobookId, mContext);
        checkShowBookmark();
        mDialogConfirm = new DialogConfirmHandler();
        mBookmarkListAdapter = new BookmarkListAdapter(mContext, R.layout.item_bookmark, mBookmarks);
		mBookmarkListAdapter.setListener(new BookmarkListAdapter.BookmarkListAdapterListener() {
			
			@Override
			public void onEdit(int position) {
				
			}
			
			@Override
			public void onDelete(final int position) {
                mDialogConfirm.Confirm(mContext, "Delete bookmark?", "Are you sure?",  "Cancel", "OK", new Runnable() {
                    @Override
                    public void run() {
                        attemptDelete(position);
                        // attemptDelete already calls updateArray, so this path reloads the list
                        // twice while the long-press path reloads once.
                        updateArray();
                        mDialogConfirm.dismissDialog();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mDialogConfirm.dismissDialog();
                    }
                });

			}
		});
        mImageViewBack = (ImageView) findViewById(R.id.image_back);
        mBookmarkList = (ListView) findViewById(R.id.list_bookmark);
        mBookmarkList.setAdapter(mBookmarkListAdapter);
        View.OnClickListener onClickListener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        };
        
        AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                // The ListView position is used directly as an index into mBookmarks, which holds
                // because the adapter renders that same list.
                attemptPlayBookmark(position);
            }
        };

        AdapterView.OnItemLongClickListener onItemLongClickListener = new AdapterView.OnItemLongClickListener() {

            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view,
                    final int position, long id) {
                mDialogConfirm.Confirm(mContext, "Delete bookmark?", "Are you sure?",  "Cancel", "OK", new Runnable() {
                    @Override
                    public void run() {
                        attemptDelete(position);
                        mDialogConfirm.dismissDialog();
                    }
                }, new Runnable() {
                    @Override
                    public void run() {
                        mDialogConfirm.dismissDialog();
                    }
                });
                return true;
            }
        };

        mBookmarkList.setOnItemLongClickListener(onItemLongClickListener);
        mBookmarkList.setOnItemClickListener(onItemClickListener);
        mImageViewBack.setOnClickListener(onClickListener);

    }

    private void attemptDelete(int position){
        mBookmarks.get(position).delete(mContext);
        updateArray();
    }

    private void attemptPlayBookmark(int position){
        // The receiver reads the bookmark time under the "PAUSE" key and the chapter index under
        // "STOP"; those keys are the broadcast's contract.
        finish();
        Intent intent = new Intent("ACTION_PLAYBOOKMARK");
        intent.putExtra("PAUSE", mBookmarks.get(position).getTime());
        intent.putExtra("STOP", mBookmarks.get(position).getChapter());
        mContext.sendBroadcast(intent);
    }

    /**
     * Builds a new list rather than changing the old one, so it is handed to the adapter through
     * notifyDataSetChanged(List); the no-argument overload would reload bookmarks of every book.
     */
    private void updateArray(){
        List<Integer> audiobookId = new ArrayList<Integer>();
        audiobookId.add(ObAudioBook.getCurrentBook().getAudioId());
        mBookmarks = ObAudioBookmark.findAll("audiobook_id", audiobookId, mContext);
        checkShowBookmark();
        mBookmarkListAdapter.notifyDataSetChanged(mBookmarks);
    }

    public void checkShowBookmark(){
        if (mBookmarks.isEmpty())
            findViewById(R.id.empty_bookmark).setVisibility(View.VISIBLE);
        else
            findViewById(R.id.empty_bookmark).setVisibility(View.GONE);
    }
}

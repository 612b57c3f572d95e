/*
 * Holds one page thumbnail bitmap with a single listener that is told when the image changes.
 * recycle posts its work to the given Handler, so listener notification and bitmap recycling run
 * on that handler's thread. freeUpdata recycles the bitmaps gathered in a list shared by all
 * instances and then empties it.
 */
package melnevex.lib.v3.reader.pdf.data;

import android.graphics.Bitmap;
import android.graphics.Rect;
import android.os.Handler;

import java.util.ArrayList;
import java.util.List;

public class ThumbnailInfo {
	private static List<Bitmap> _willClear = new ArrayList<Bitmap>();
	private String _path;
	private int _sourcePageIndex;
	private Bitmap _bm;
	private boolean isSuccess;
	private Rect _rect;
	private Bitmap _scaleUpBm;
	private CallBackWaiter _callBackListener;// only one listener
	private int[] _wh;

	public static interface CallBackWaiter {
		public void willSetImage(Bitmap bm);
	}

	/**
	 * Replaces any earlier listener; only one is kept.
	 */
	public void setCallBackWaiting(CallBackWaiter listener) {
		this._callBackListener = listener;
	}

	public int[] getWidthHeight() {
		return _wh;
	}

	public Rect getRect() {
		return _rect;
	}

	public void removeCallBackWaiting() {
		this._callBackListener = null;
	}

	public ThumbnailInfo(int sourcePageIndex, String path) {
		this._path = path;
		this._sourcePageIndex = sourcePageIndex;
	}

	public Bitmap getImage() {
		return this._bm;
	}

	public int getSourcePageIndex() {
		return _sourcePageIndex;
	}

	public static void freeUpdata() {
		for (Bitmap b : _willClear) {
			if (b != null && !b.isRecycled()) {
				b.recycle();
			}
		}
		_willClear.clear();
	}

	/**
	 * The listener gets null before the bitmap is recycled, so it can drop its reference first;
	 * the null check makes a second run skip recycling.
	 */
	public void recycle(Handler handler) {
		handler.post(new Runnable() {

			@Override
			public void run() {
				if (_callBackListener != null) {
					_callBackListener.willSetImage(null);
				}
				if (_bm != null && !_bm.isRecycled()) {
					_bm.recycle();
					_bm = null;
				}
			}
		});

	}

	public void decodeThumbnailImage(Handler handler) {

	}

	private Runnable decodeRunner;

}

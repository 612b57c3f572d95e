/*
 * Binds a file path, fixed at construction, to an ImageView that setViewWaiter can later replace.
 */
package melnevex.lib.v3.data;

import android.widget.ImageView;

public class ImageSeeker {
	private ImageView _v;
	private String _filePath;
	public ImageSeeker(String path,ImageView v){
		_filePath = path;
		_v = v;
	}
	
	public ImageView getView(){
		return _v;
	}
	
	public void setViewWaiter(ImageView v){
		_v = v;
	}
}

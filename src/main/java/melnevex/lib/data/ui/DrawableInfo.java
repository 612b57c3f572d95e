/*
 * Bundles a width, a height, a Drawable and a Bitmap that are passed in together, so they can
 * travel as one value. It computes nothing and does not check the sizes against the images.
 */
package melnevex.lib.data.ui;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

public class DrawableInfo
{
    private int _width;
    private int _height;
    private Drawable _drawable;
    private Bitmap _bm;

    public DrawableInfo(int width, int height, Drawable drawable, Bitmap bm){
        _width = width;
        _height = height;
        _drawable = drawable;
        _bm = bm;
    }

    public int getWidth(){
        return _width;
    }
    public int getHeight(){
        return _height;
    }
    public Drawable getDrawable(){
        return _drawable;
    }
    public Bitmap getBitmap(){return _bm;}
}

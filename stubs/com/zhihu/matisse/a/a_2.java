// Stand-in for Matisse's ImageEngine (not served; the code names it com.zhihu.matisse.a.a_2): the
// image loader the picker draws thumbnails with.
package com.zhihu.matisse.a;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.widget.ImageView;

public interface a_2 {

    void a(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void b(Context context, int resize, Drawable placeholder, ImageView imageView, Uri uri);

    void a(Context context, int resize, int placeholder, ImageView imageView, Uri uri);

    void b(Context context, int resize, int placeholder, ImageView imageView, Uri uri);

    boolean a();
}

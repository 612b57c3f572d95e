/*
 * Shows one image in a zoomable ImageViewTouch that starts fitted to the screen. Picasso loads the
 * image from the "url" intent extra, and the activity logs its start and stop to Crashlytics.
 */
package com.ixvavel.gapp.ui;

import android.app.Activity;
import android.os.Bundle;

import com.crashlytics.android.Crashlytics;
import com.squareup.picasso.Picasso;
import com.ixvavel.gapp.R;

import it.sephiroth.android.library.imagezoom.ImageViewTouch;
import it.sephiroth.android.library.imagezoom.ImageViewTouchBase;

public class ImageViewActivity extends Activity {

    private ImageViewTouch imageView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view);
        imageView = (ImageViewTouch) findViewById(R.id.image_view);
        // The display type is set before loading, so the first image shown is already scaled to
        // fit.
        imageView.setDisplayType(ImageViewTouchBase.DisplayType.FIT_TO_SCREEN);
        Bundle details = getIntent().getExtras();
        // Without a "url" extra no load is started and the view stays empty.
        if (details != null && details.containsKey("url")) {
            String imgUrl = details.getString("url");
            Picasso.with(this).load(imgUrl).into(imageView);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        Crashlytics.log("Starting ImageViewActivity");
    }

    @Override
    public void onStop() {
        super.onStop();
        Crashlytics.log("Stopping ImageViewActivity");
    }

}

package com.nostra13.universalimageloader.core.decode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ObBaseMagazineDisplayerTest {

    @Test
    public void aCoverLargerThanItsViewIsShownWhole() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        // a 200x200 cover whose lower right quarter is red
        Bitmap cover = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        for (int x = 100; x < 200; x++) {
            for (int y = 100; y < 200; y++) {
                cover.setPixel(x, y, Color.RED);
            }
        }
        Bitmap shown = new ObBaseMagazineDisplayer(RuntimeEnvironment.getApplication(), 0).magazineBackground(cover, view);
        assertEquals(100, shown.getWidth());
        // the red quarter, under the shadow
        assertTrue(Color.red(shown.getPixel(90, 90)) > 0 && Color.blue(shown.getPixel(90, 90)) == 0);
    }

    @Test
    public void theShadowCoversEachViewWhole() {
        ImageView view = new ImageView(RuntimeEnvironment.getApplication());
        view.layout(0, 0, 100, 100);
        Bitmap cover = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        cover.eraseColor(Color.BLUE);
        Bitmap shown = new ObBaseMagazineDisplayer(RuntimeEnvironment.getApplication(), 0).magazineBackground(cover, view);
        assertEquals(shown.getPixel(5, 5), shown.getPixel(90, 90));
    }

    @Test
    public void aViewNotLaidOutYetShowsTheCoverAtItsOwnSize() {
        Bitmap cover = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
        Bitmap shown = new ObBaseMagazineDisplayer(RuntimeEnvironment.getApplication(), 0)
                .magazineBackground(cover, new ImageView(RuntimeEnvironment.getApplication()));
        assertEquals(40, shown.getWidth());
    }
}

/*
 * Shows a full-screen dialog with a grid of thumbnails over a bitmap background and reports the
 * page the user picks. The constructor builds the dialog and wires the close button.
 * showThumbnails applies brightness, background and selection, and it is the only place the grid
 * receives its list and this object as its TransitionListener. onTransition reads the source page
 * index from the touched ThumbnailPairView, passes it to the PositionListener, clears the grid's
 * loaded thumbnails and dismisses the dialog.
 */
package melnevex.lib.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.provider.Settings;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import java.util.List;

import melnevex.lib.R;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.ui.custom.ThumbnailGridView;
import melnevex.lib.ui.custom.ThumbnailPairView;
import melnevex.lib.ui.listener.PositionListener;
import melnevex.lib.ui.listener.TransitionListener;

public class ThumbnailDialog  implements TransitionListener
    {
        Drawable background;
        private Dialog dialog;
        private Context context;
        private PositionListener callback;
        private ThumbnailGridView gridView;
        private List<ThumbnailInfo> thumbnails;

        /**
         * These record the last showThumbnails arguments. onTransition declares locals with the
         * same names and does not read these fields.
         */
        private int pageIndex;
        private int position;

        private ImageView closeButton;
        public ThumbnailDialog(Context c, PositionListener listener, List<ThumbnailInfo> thumbnails)
        {
            this.thumbnails = thumbnails;
            this.callback = listener;
            this.context = c;

            dialog = new Dialog(context, R.style.thumbnail_dialog_theme);

            dialog.getWindow().getAttributes().windowAnimations = R.style.thumbnail_dialog_animation;

            // Passing FLAG_FULLSCREEN as both the flags and the mask turns on that one bit and
            // leaves the other window flags unchanged.
            dialog.getWindow().setFlags(
                    WindowManager.LayoutParams.FLAG_FULLSCREEN,
                    WindowManager.LayoutParams.FLAG_FULLSCREEN);

            dialog.setContentView(R.layout.thumbnail_dialog);

            // Both ids must exist in thumbnail_dialog. Otherwise findViewById returns null and the
            // calls made on these views throw.
            gridView = (ThumbnailGridView) dialog.findViewById(R.id.thumbnail_grid);

            closeButton = (ImageView) dialog.findViewById(R.id.thumbnail_close_button);

            closeButton.setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View v)
                {
                    dialog.dismiss();
                }
            });
        }

        public void showThumbnails(int position, int pageIndex, Bitmap bitmap, int brightness)
        {

            // If the setting is missing, the value stays 0, which equals
            // SCREEN_BRIGHTNESS_MODE_MANUAL, so the brightness override below is still applied.
            // The exception is only printed.
            int curBrightnessValue = 0;
            try
            {
                curBrightnessValue = Settings.System.getInt(
                        context.getContentResolver(),
                        Settings.System.SCREEN_BRIGHTNESS_MODE);
            }
            catch (Settings.SettingNotFoundException e)
            {
                e.printStackTrace();
            }

            // The window brightness is overridden only in manual mode. brightness is taken on a
            // 0–255 scale, so for example 128 gives 128 / 255 ≈ 0.50 for this window.
            if(curBrightnessValue == Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL){
                WindowManager.LayoutParams layoutpars = dialog.getWindow().getAttributes();
                layoutpars.screenBrightness =  brightness / (float)255;
                dialog.getWindow().setAttributes(layoutpars);
            }

            // The bitmap becomes the window background, drawn behind the grid.
            background = new BitmapDrawable(context.getResources(), bitmap);

            dialog.getWindow().setBackgroundDrawable(background);

            this.position = position;
            this.pageIndex  = pageIndex;
            
            gridView.setListener(this);
            gridView.setThumbnails(thumbnails);
            // The initial selection uses position, not pageIndex.
            gridView.setSelection(this.position);
        }

        public Dialog getDialog()
        {
            return dialog;
        }

        @Override
        public void onTransition(View sender, View el)
        {
            // Only the first-page and second-page views of a pair produce a result, and any other
            // sender returns early. A missing thumbnail on the chosen side gives page index 0.
            int pageIndex = 0;

            if (sender.getId() == R.id.thumbnail_first_page)
            {
                ThumbnailPairView pr = (ThumbnailPairView) el;
                ThumbnailInfo info = pr.getFirstThumbnail();
                pageIndex = info != null ? info.getSourcePageIndex() : 0;
            }
            else if (sender.getId() == R.id.thumbnail_second_page)
            {
                ThumbnailPairView pr = (ThumbnailPairView) el;
                ThumbnailInfo info = pr.getSecondThumbnail();
                pageIndex = info != null ? info.getSourcePageIndex() : 0;
            } else
            {
                return;
            }

            int position = pageIndex;
            Intent data = new Intent();
            data.putExtra("position", position);
            // The listener receives the source page index and the grid's clicked position. The
            // loaded thumbnails are then cleared before the dialog closes.
            callback.onPositionChanged(position, gridView.getClickedPosition());
            gridView.clearLoadedThumbnails();
            dialog.dismiss();
        }
    }

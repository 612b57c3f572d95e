package melnevex.lib.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.nostra13.universalimageloader.core.ImageLoader;

import melnevex.lib.R;
import melnevex.lib.ui.custom.TouchImageView;
import melnevex.lib.v3.config.MelnevexConfig;

/**
 * Activity class for viewing an image
 *
 */
public class EpubImageViewer extends Activity {

    /**
     * Intent extra key the caller must set; onCreate dereferences the value without a check, so a
     * missing extra throws.
     */
    public static final String EXTRA_KEY_PATH = "key_path";

    public String imagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent itIntent = getIntent();
        imagePath = itIntent.getStringExtra(EXTRA_KEY_PATH);
        String url = "file:///";
        int start = imagePath.indexOf("file:/") + "file:/".length();
        String temp = imagePath.substring(start);
        imagePath = url + temp;
        showImage();
    }

    @Override
    protected void onResume() {
        super.onResume();
        ImageLoader.getInstance().resume();
    }

    @Override
    protected void onPause() {
        // Pausing the loader before super.onPause stops its work while the screen is hidden;
        // onResume undoes it.
        ImageLoader.getInstance().pause();
        super.onPause();
    }

    private void showImage() {

        RelativeLayout rlRootImageView = new RelativeLayout(this);

        RelativeLayout.LayoutParams rlImageViewLayout = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The close button is a square whose side comes from the close_button_size dimension,
        // pinned to the right edge; because it is added after the image view, it is drawn above
        // it.
        RelativeLayout.LayoutParams rlCloseButtonLayout = new RelativeLayout.LayoutParams((int) getResources().getDimension(R.dimen.close_button_size), (int) getResources().getDimension(R.dimen.close_button_size));
        rlCloseButtonLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        TouchImageView imageView = new TouchImageView(this);
        imageView.setLayoutParams(rlImageViewLayout);

        ImageView imageViewCloseButton = new ImageView(this);
        imageViewCloseButton.setPadding(8,8,8,8);
        imageViewCloseButton.setImageResource(R.drawable.ic_close);
        imageViewCloseButton.setLayoutParams(rlCloseButtonLayout);
        imageViewCloseButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rlRootImageView.addView(imageView);
        rlRootImageView.addView(imageViewCloseButton);

        setContentView(rlRootImageView);

        imageView.setImageBitmap(BitmapFactory.decodeFile(imagePath));
        ImageLoader.getInstance().displayImage(imagePath, imageView,
                MelnevexConfig.getInstance().getUIConfig().getDisplayDefualt());
    }
}

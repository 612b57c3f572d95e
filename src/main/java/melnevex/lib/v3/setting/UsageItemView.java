package melnevex.lib.v3.setting;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import melnevex.lib.R;
import melnevex.lib.v3.data.adapter.usagestorage.UsageItemTarget;

/**
 * Row view that inflates usage_item_view into itself and shows one UsageItemTarget: cover image,
 * audio icon, title, size text and download text. The cover comes from the library issue cover URL
 * for library items and from getPathPic otherwise. setInfo loads it, and onSizeChanged loads it
 * again once the view has a width. The delete button and the row's inner layout are exposed for
 * the adapter that owns these rows.
 */
public class UsageItemView extends LinearLayout {

    private UsageItemTarget _info;
    private ImageLoader _imageLoader;
    private DisplayImageOptions options;
    private ImageView _image;
    private ImageView mImgIconAudio;
    private TextView _txtSize, _txtDownload, mTxtTitle;
    private String TAG = " UsageItemView ";
    private LinearLayout mLinearUsageItem;
    private ImageView mBtnDelete;

    public LinearLayout getUsageItemView() {
        return mLinearUsageItem;
    }

    public UsageItemView(Context context, ImageLoader imageloader) {
        super(context);

        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        // Attaching to this view is what lets the findViewById calls below find the inflated
        // children.
        inflater.inflate(R.layout.usage_item_view, this, true);
        _imageLoader = imageloader;

        _txtSize = (TextView) findViewById(R.id.txt_size);
        _txtDownload = (TextView) findViewById(R.id.txt_download);
        mTxtTitle = (TextView) findViewById(R.id.txt_title);

        _image = (ImageView) findViewById(R.id.img_cover);
        mImgIconAudio = (ImageView) findViewById(R.id.img_icon_audio);
        mLinearUsageItem = (LinearLayout) findViewById(R.id.linear_usage_item);
        _image.setScaleType(ImageView.ScaleType.FIT_CENTER);

        // One options set serves all loads: a placeholder while loading, the view reset first,
        // memory and disc caching, RGB_565 bitmaps, power-of-two downsampling and a 250 ms
        // fade-in. new Handler() binds to the Looper of the constructing thread, so the view must
        // be built on a thread that has one.
        options = new DisplayImageOptions.Builder()
                .showStubImage(R.drawable.cover_placeholder)
                .resetViewBeforeLoading(true).cacheInMemory(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
                .displayer(new FadeInBitmapDisplayer(250)).cacheOnDisc(true)
                .handler(new Handler()).build();
        mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
    }

    /**
     * Falls back to a fresh lookup if the constructor's lookup returned null.
     */
    public ImageView getBtnDelete() {
        if (mBtnDelete == null)
            mBtnDelete = (ImageView) findViewById(R.id.btn_delete);
        return mBtnDelete;
    }

    public void setInfo(final UsageItemTarget info) {
        this._info = info;
        // Clearing first keeps a reused row from showing the previous item's cover while the new
        // one loads; a library item with no issue info keeps this blank image.
        _image.setImageBitmap(null);
        if (info.isLibraryItem()) {
            if (info.getLibraryIssueInfo() != null)
                _imageLoader.displayImage(_info.getLibraryIssueInfo()
                        .getCoverImageUrl(), _image, options);
        } else {
            _imageLoader.displayImage(_info.getPathPic(), _image, options);
        }
        // item type 2 is an audio item
        if (info.getItemType() == 2) {
            mImgIconAudio.setVisibility(View.VISIBLE);
        } else {
            mImgIconAudio.setVisibility(View.GONE);
        }
        mTxtTitle.setText(info.getText());
        _txtSize.setText(info.getSizeText());
        _txtDownload.setText(info.getDownload());

    }

    @Override
    protected void onSizeChanged(final int w, final int h, final int oldw,
            final int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Nothing loads until setInfo has run and the view has a positive width.
        if (w > 0 && _info != null) {
            if (_info.isLibraryItem()) {
                if (_info.getLibraryIssueInfo() != null)
                    _imageLoader.displayImage(_info.getLibraryIssueInfo()
                            .getCoverImageUrl(), _image, options);
            } else {
                _imageLoader.displayImage(_info.getPathPic(), _image, options);
            }
        }
    }

    public UsageItemTarget getInfo() {
        return _info;
    }

}

/*
 * RecyclerView holder for one media preview thumbnail with a type icon and an action button. The
 * constructor records the image view's and the item's original size, scale type and bounds
 * setting; bind restores them through resetLayout before each item. This is needed because the
 * Glide listeners resize the views for each bitmap, and recycled holders would otherwise keep the
 * previous item's sizes. Only IMAGE items load a bitmap, and mediaPosition picks the path: a
 * full-width cropped thumbnail or a height-fitted image. Click callbacks report the adapter
 * position at click time.
 */
package melnevex.libv3.helpshift;

import android.graphics.Bitmap;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.Glide;

import melnevex.libv3.R;
import melnevex.libv3.callback.IndexedValueListener;
import melnevex.libv3.callback.ValueListener;
import melnevex.libv3.utilities.MediaPreviewModel;

public class MediaPreviewViewHolder extends RecyclerView.ViewHolder {
  private ImageView imageView;
  private ImageView videoIconView, actionView;
  private MediaPreviewModel mediaPreviewModel;
  private int mediaPosition;
  private ViewGroup.LayoutParams defaultImageParams;
  private int defaultImageWidth, defaultImageHeight, defaultItemHeight;
  private ImageView.ScaleType defaultScaleType;
  private boolean defaultAdjustViewBounds;

  public MediaPreviewViewHolder(View itemView) {
    super(itemView);
    // Forces wrap-content width so the item's width follows its image view.
    itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    itemView.invalidate();
    imageView = itemView.findViewById(R.id.preview_image);
    videoIconView = itemView.findViewById(R.id.video_icon);
    actionView = itemView.findViewById(R.id.action_button);
    // Keeps the params object itself. loadVideoThumbnail installs a new params object on the image
    // view, and resetLayout undoes that by restoring this one with its saved width and height.
    defaultImageParams = imageView.getLayoutParams();
    defaultImageWidth = defaultImageParams.width;
    defaultImageHeight = defaultImageParams.height;
    defaultItemHeight = itemView.getLayoutParams().height;
    defaultScaleType = imageView.getScaleType();
    defaultAdjustViewBounds = imageView.getAdjustViewBounds();
  }

  private void resetLayout() {
    defaultImageParams.width = defaultImageWidth;
    defaultImageParams.height = defaultImageHeight;
    imageView.setLayoutParams(defaultImageParams);
    imageView.setScaleType(defaultScaleType);
    imageView.setAdjustViewBounds(defaultAdjustViewBounds);
    itemView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
    itemView.getLayoutParams().height = defaultItemHeight;
    itemView.requestLayout();
  }

  public void bind(MediaPreviewModel mediaPreviewModel) {
    this.mediaPreviewModel = mediaPreviewModel;
    resetLayout();
    switch (this.mediaPreviewModel.getImage()) {
      case IMAGE:
        // Posting defers the load until after layout, so imageView.getHeight() in the image
        // listener is the measured height rather than 0.
        itemView.post(new Runnable() {
          @Override
          public void run() {
            // A mediaPosition of 1 takes the cropped full-width path; any other value, including
            // the default 0, takes the height-fitted path.
            if (mediaPosition == 1)
              loadVideoThumbnail();
            else
              loadImage();
          }
        });
        // The overlay icon is hidden for images and shown for video and audio entries.
        videoIconView.setVisibility(View.GONE);
        break;
      case VIDEO:
        itemView.post(new Runnable() {
          @Override
          public void run() {
            int position = mediaPosition;
          }
        });
        videoIconView.setVisibility(View.VISIBLE);
        break;
      case AUDIO:
        itemView.post(new Runnable() {
          @Override
          public void run() {
          }
        });
        videoIconView.setVisibility(View.VISIBLE);
        break;
      default:
        break;
    }
  }

  private void loadImage() {
    if (mediaPreviewModel.getImage() == null) {
      return;
    }

    Glide.with(itemView.getContext())
        .load(mediaPreviewModel.getLocalPath())
        .asBitmap()
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .placeholder(R.drawable.image_placeholder)
        .listener(new RequestListener<String, Bitmap>() {

          @Override
          public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
            // Only bitmaps shorter than the view are resized, by setting width to view height
            // times aspect ratio. For example, a 400x200 bitmap in a 300px-tall view gives a ratio
            // of 2.0 and a width of 600.
            if (resource.getHeight() < imageView.getHeight()) {
              if (resource.getHeight() != resource.getWidth()) {
                float ratio = (float) resource.getWidth() / (float) resource.getHeight();
                int width = (int) (ratio * imageView.getHeight());
                imageView.getLayoutParams().width = width;
                imageView.requestLayout();
                imageView.invalidate();
              } else {
                // For a square bitmap, the width is set to the layout params height so the view is
                // as wide as it is tall.
                imageView.getLayoutParams().width = imageView.getLayoutParams().height;
                imageView.requestLayout();
                imageView.invalidate();
              }
            }
            // Returning false lets Glide still place the bitmap into the image view after this
            // resize.
            return false;
          }

          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(imageView);
  }

  private void loadVideoThumbnail() {
    if (mediaPreviewModel.getImage() == null) {
      return;
    }

    Glide.with(itemView.getContext())
        .load(mediaPreviewModel.getLocalPath())
        .asBitmap()
        .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
        .dontAnimate()
        .fitCenter()
        .centerCrop()
        .placeholder(R.drawable.image_placeholder)
        .listener(new RequestListener<String, Bitmap>() {

          @Override
          public boolean onResourceReady(Bitmap resource, String model, Target<Bitmap> target, boolean isFirstResource, boolean isFromMemoryCache) {
            // Switches the image to full width with cropped, bounds-adjusted scaling and makes the
            // item full width with wrap height; resetLayout reverts all of this on the next bind.
            imageView.setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setAdjustViewBounds(true);
            imageView.requestLayout();
            imageView.invalidate();

            itemView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;
            itemView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
            itemView.invalidate();

            return false;
          }

          @Override
          public boolean onException(Exception e, String model, Target<Bitmap> target, boolean isFirstResource) {
            return false;
          }
        })
        .into(imageView);
  }

  public void setOnItemClickListener(final IndexedValueListener<MediaPreviewModel> listener) {
    itemView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // The position is read at click time so it reflects moves since bind; it can be
        // NO_POSITION (-1) while the item is being removed.
        listener.onValueSelected(mediaPreviewModel, getAdapterPosition());
      }
    });
  }

  public void setOnDeleteClickListener(final ValueListener<Integer> listener) {
    actionView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        listener.onValueChanged(getAdapterPosition());
      }
    });
  }

  public void setMediaPosition(int mediaPosition) {
    this.mediaPosition = mediaPosition;
  }
}

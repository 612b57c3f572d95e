// Stand-in for FrescoImageViewer's ImageViewer (not served): a full-screen dialog that pages through
// images (uris or url strings, drawn here with Glide), with an overlay view and a page-change listener.
package com.stfalcon.frescoimageviewer;

import android.app.Dialog;
import android.content.Context;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;

import java.util.List;

public class ImageViewer {

    /** Listener for the page shown. */
    public interface OnImageChangeListener {
        void onImageChange(int position);
    }

    /** Builder: images, start page, listener, overlay; show() shows the viewer. */
    public static class Builder<T> {
        private final Context context;
        private final List<T> images;
        private int startPosition;
        private OnImageChangeListener listener;
        private View overlay;

        public Builder(Context context, List<T> images) {
            this.context = context;
            this.images = images;
        }

        /** Start page. */
        public Builder<T> setStartPosition(int position) {
            this.startPosition = position;
            return this;
        }

        /** Page-change listener. */
        public Builder<T> setImageChangeListener(OnImageChangeListener listener) {
            this.listener = listener;
            return this;
        }

        /** View drawn over the images. */
        public Builder<T> setOverlayView(View overlay) {
            this.overlay = overlay;
            return this;
        }

        /** Shows the viewer. */
        public ImageViewer show() {
            final Dialog dialog = new Dialog(context, android.R.style.Theme_Black_NoTitleBar_Fullscreen);
            FrameLayout root = new FrameLayout(context);
            ViewPager pager = new ViewPager(context);
            pager.setAdapter(new PagerAdapter() {
                @Override
                public int getCount() {
                    return images.size();
                }

                @Override
                public boolean isViewFromObject(View view, Object object) {
                    return view == object;
                }

                @Override
                public Object instantiateItem(ViewGroup container, int position) {
                    ImageView image = new ImageView(context);
                    image.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    Object item = images.get(position);
                    if (item instanceof Uri) {
                        Glide.with(context).load((Uri) item).into(image);
                    } else {
                        Glide.with(context).load(String.valueOf(item)).into(image);
                    }
                    container.addView(image);
                    return image;
                }

                @Override
                public void destroyItem(ViewGroup container, int position, Object object) {
                    container.removeView((View) object);
                }
            });
            pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    if (listener != null) {
                        listener.onImageChange(position);
                    }
                }
            });
            root.addView(pager, new FrameLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            if (overlay != null) {
                if (overlay.getParent() instanceof ViewGroup) {
                    ((ViewGroup) overlay.getParent()).removeView(overlay);
                }
                root.addView(overlay);
            }
            pager.setCurrentItem(startPosition, false);
            dialog.setContentView(root);
            dialog.show();
            return new ImageViewer();
        }
    }
}

/*
 * Shows one, two or three media items as a tappable thumbnail grid, and opens a full-screen image
 * viewer over the image items. setModels stores the list and posts a rebuild to the UI queue. The
 * rebuild picks a single, double or triple layout by list size. Each layout sizes its tiles from
 * this view's width, loads them with Glide and stores on each image model its position among the
 * images. A tap passes that position to showGallery, which builds the viewer and an indicator row
 * kept in sync through thumbnails and selectedIndex.
 */
package melnevex.libv3.view;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.appcompat.widget.LinearLayoutCompat;

import com.bumptech.glide.Glide;

import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.functions.Predicate;
import io.reactivex.Observable;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.R;
import melnevex.libv3.utilities.MediaPreviewModel;
import melnevex.libv3.utilities.MediaType;

public class MediaPreviewView extends LinearLayoutCompat {

    // MODE_FILE: model paths are local files and are turned into file URIs for the viewer
    public static final int MODE_FILE = 1;
    /**
     * MODE_URI, the default, passes model paths to the viewer unchanged.
     */
    public static final int MODE_URI = 2;

    /**
     * Indicator row inside the viewer overlay; it is replaced each time showGallery opens a
     * viewer.
     */
    private LinearLayout container;

    private List<MediaPreviewModel> models = new ArrayList<>();

    private int mode = MODE_URI;

    /**
     * Position of the highlighted indicator in thumbnails; selectThumbnail reads it to clear the
     * previous highlight.
     */
    private int selectedIndex = 0;

    /**
     * One indicator per image in the open viewer, in the same order as the viewer's list.
     */
    private List<ImageView> thumbnails = new ArrayList<>();

    public MediaPreviewView(Context context) {
        super(context);
        initView();
    }

    public MediaPreviewView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public MediaPreviewView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * Only read when a gallery opens, so a change applies to the next viewer and not to one
     * already showing.
     */
    public void setMode(int mode) {
        this.mode = mode;
    }

    private void initView() {

        setOrientation(LinearLayout.VERTICAL);

    }

    /**
     * setModels keeps the caller's list rather than a copy, so this also empties that list. The
     * shown thumbnails stay until the next setModels.
     */
    public void clearModels() {
        models.clear();
    }

    /**
     * Returns the live list, not a copy.
     */
    public List<MediaPreviewModel> getModels() {
        return models;
    }

    public void setModels(List<MediaPreviewModel> models) {

        // A null list is ignored and the current models and views stay as they are.
        if(models == null) return;

        this.models = models;
        // Runs the rebuild later on the UI message queue, so getWidth is read then and not during
        // this call.
        this.post(new Runnable() {
            @Override
            public void run() {
                // Old tiles are removed first so repeated calls don't stack layouts.
                removeAllViews();
                populateThumbnails();
            }
        });

    }


    private void populateThumbnails(){

        // With no default case, an empty list or more than three models leaves the view with no
        // children.
        switch (models.size()){
            case 1:

                layoutSingle();

                break;
            case 2:

                layoutDouble();

                break;
            case 3:

                layoutTriple();

                break;
        }

    }


    private void layoutSingle(){

        int width =  getWidth();

        // The inflated layout must hold a ViewGroup whose child 0 is the picture and child 1 the
        // overlay icon, both in a RelativeLayout, or the casts below fail.
        ViewGroup viewGroup = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.media_preview_single,MediaPreviewView.this,false);
        ViewGroup root =(ViewGroup) viewGroup.getChildAt(0);
        ImageView imageView = (ImageView) root.getChildAt(0);
        ImageView ivIcon = (ImageView) root.getChildAt(1);
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();


        // The tile spans the full width less its own side margins, e.g. 1080 px wide with 16 + 16
        // margins gives 1048 px, and its height follows the loaded image.
        int horizontalMargins =  (layoutParams.leftMargin + layoutParams.rightMargin);

        imageView.getLayoutParams().width = width - horizontalMargins;
        imageView.getLayoutParams().height = RelativeLayout.LayoutParams.WRAP_CONTENT;

        imageView.requestLayout();
        imageView.invalidate();

        // With an empty local path nothing is loaded and no click is set, so the tile keeps the
        // layout's default image and icon.
        if(!TextUtils.isEmpty(models.get(0).getLocalPath())) {

            if(models.get(0).getImage() == MediaType.IMAGE) {

                loadImage(models.get(0), imageView);
                ivIcon.setVisibility(GONE);
                // A lone image is always image 0 in the list the viewer gets.
                models.get(0).setIndex(0);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        showGallery(models,models.get(0).getIndex());
                    }
                });

            }else if(models.get(0).getImage() == MediaType.VIDEO){
                loadVideoThumbnail(models.get(0),imageView);
                ivIcon.setVisibility(VISIBLE);

                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                });
            }else {
                // Types other than image and video get the icon but no picture.
                ivIcon.setVisibility(VISIBLE);

            }


        }

        addView(viewGroup);

        this.requestLayout();
        this.invalidate();

    }

    private void layoutDouble(){

        int width =  getWidth();

        ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.media_preview_double,MediaPreviewView.this,false);

        int imageIndex = 0;

        // models.get(i) is read for each child, so the double layout must have exactly as many
        // children as there are models.
        for(int i = 0;i < parent.getChildCount();i++){

            ViewGroup root = (ViewGroup) parent.getChildAt(i);
            final ImageView imageView = (ImageView) root.getChildAt(0);
            ImageView ivIcon = (ImageView) root.getChildAt(1);
            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();


            int horizontalMargins =  (layoutParams.leftMargin + layoutParams.rightMargin);

            // Square tiles of half the width less margins, e.g. width 1080 and margins 8 + 8 gives
            // 540 - 16 = 524 px per side.
            imageView.getLayoutParams().width = (width / 2) - horizontalMargins;
            imageView.getLayoutParams().height = (width / 2) - horizontalMargins;

            imageView.requestLayout();
            imageView.invalidate();

            if(!TextUtils.isEmpty(models.get(i).getLocalPath())) {

                if(models.get(i).getImage() == MediaType.IMAGE) {
                    loadImage(models.get(i),imageView);
                    ivIcon.setVisibility(GONE);
                    // imageIndex counts only image models, matching the viewer's filtered list.
                    // For IMAGE, VIDEO this gives index 0 to the first and none to the video.
                    models.get(i).setIndex(imageIndex);

                    // Copied to a final local so the anonymous listener can capture the loop
                    // position.
                    final int position = i;

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGallery(models,models.get(position).getIndex());
                        }
                    });

                    imageIndex++;

                }else if(models.get(i).getImage() == MediaType.VIDEO){
                    loadVideoThumbnail(models.get(i),imageView);
                    ivIcon.setVisibility(VISIBLE);
                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        }
                    });

                }else {
                    ivIcon.setVisibility(VISIBLE);

                }


            }

        }

        addView(parent);

        this.requestLayout();
        this.invalidate();

    }

    private void layoutTriple() {


        int width =  getWidth();


        ViewGroup parent = (ViewGroup) LayoutInflater.from(getContext()).inflate(R.layout.media_preview_triple,MediaPreviewView.this,false);

        int imageIndex = 0;

        for(int i = 0;i < parent.getChildCount();i++){

            ViewGroup root = (ViewGroup) parent.getChildAt(i);
            final ImageView imageView = (ImageView) root.getChildAt(0);
            ImageView ivIcon = (ImageView) root.getChildAt(1);

            RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();

            // The first tile is the large one and takes two thirds of the width; the other two
            // take one third each.
            if(i == 0) {


                int horizontalMargins = (layoutParams.leftMargin + layoutParams.rightMargin);

                // Integer division runs first, e.g. width 1000 gives 333 * 2 = 666 px less
                // margins, not 667.
                imageView.getLayoutParams().width = ((width / 3)*2 - horizontalMargins);
                imageView.getLayoutParams().height = ((width / 3)*2 - horizontalMargins);

            }else {



                int horizontalMargins = (layoutParams.leftMargin + layoutParams.rightMargin);
                int verticalMargins =  (layoutParams.topMargin + layoutParams.bottomMargin);



                imageView.getLayoutParams().width = ((width / 3) - horizontalMargins);
                // Height subtracts the vertical margins while width subtracts the horizontal ones,
                // so these tiles are square only when both margin sums match.
                imageView.getLayoutParams().height = ((width / 3)  - verticalMargins);

            }

            imageView.invalidate();

            if(!TextUtils.isEmpty(models.get(i).getLocalPath())) {

                if(models.get(i).getImage() == MediaType.IMAGE) {
                    // For IMAGE, VIDEO, IMAGE the images get indexes 0 and 1. The viewer list
                    // holds the first and third paths, so tapping the third item opens at 1.
                    models.get(i).setIndex(imageIndex);

                    loadImage(models.get(i),imageView);
                    ivIcon.setVisibility(GONE);

                    final int position = i;

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showGallery(models,models.get(position).getIndex());
                        }
                    });

                    imageIndex++;




                }else if(models.get(i).getImage() == MediaType.VIDEO){
                    loadVideoThumbnail(models.get(i),imageView);
                    ivIcon.setVisibility(VISIBLE);

                    imageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {

                        }
                    });
                }else {
                    ivIcon.setVisibility(VISIBLE);

                }



            }

        }

        addView(parent);

        this.requestLayout();
        this.invalidate();


    }

    /**
     * Images load from the local path, with a placeholder until Glide finishes and no fade-in.
     */
    private void loadImage(MediaPreviewModel model,ImageView view){
        Glide.with(getContext())
                .load(model.getLocalPath())
                .placeholder(R.drawable.placeholder)
                .dontAnimate()
                .into(view);
    }


    /**
     * Videos load from the thumbnail URL rather than the local path.
     */
    private void loadVideoThumbnail(MediaPreviewModel model,ImageView view){
        Glide.with(getContext())
                .load(model.getThumbnailUrl())
                .placeholder(R.drawable.placeholder)
                .dontAnimate()
                .into(view);
    }

    /**
     * startIndex must be a position among IMAGE models with a local path only, because the list
     * handed to the viewer keeps just those. Errors in building the list are dropped, so no viewer opens.
     */
    private void showGallery(List<MediaPreviewModel> list,final int startIndex){

        // Only iteration is on the io scheduler. filter, map and toList come after observeOn, so
        // they run on the main thread, as does the subscriber.
        Observable.fromIterable(list)
            .subscribeOn(io.reactivex.schedulers.Schedulers.io())
            .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
            .filter(new Predicate<MediaPreviewModel>() {
                @Override
                public boolean test(MediaPreviewModel mediaPreviewModel) throws Exception {
                    // Only images with a local path reach the viewer. Videos and other types are left out.
                    return mediaPreviewModel.getImage() == MediaType.IMAGE
                            && !TextUtils.isEmpty(mediaPreviewModel.getLocalPath());
                }
            })
            .map(new Function<MediaPreviewModel, String>() {
                @Override
                public String apply(MediaPreviewModel mediaPreviewModel) throws Exception {
                    return mediaPreviewModel.getLocalPath();
                }
            })
            .toList()
            .subscribe(new Consumer<List<String>>() {
                @Override
                public void accept(List<String> uris) throws Exception {

                    // Each gallery gets a fresh overlay, and container is repointed to its
                    // indicator row.
                    View v = View.inflate(getContext(),R.layout.image_viewer_overlay,null);
                    container = (LinearLayout) v.findViewById(R.id.thumbnail_container);
                    // Setting selectedIndex before the new indicators exist keeps selectThumbnail
                    // from reading a stale position from an earlier viewer. For a valid start it
                    // clears and then sets the same indicator.
                    selectedIndex = startIndex;
                    createThumbnails(uris.size());
                    selectThumbnail(startIndex);

                    List<String> imagesUri = new ArrayList<>();

                    // In file mode each path becomes a file URI string, e.g. a plain absolute path
                    // gains the file scheme.
                    if(mode == MODE_FILE) {
                        for (int i = 0; i < uris.size(); i++) {
                            imagesUri.add(String.valueOf(Uri.fromFile(new File(uris.get(i)))));
                        }
                    }else {
                        imagesUri.addAll(uris);
                    }

                    // The viewer and the indicators share startIndex and list order, so the page
                    // shown and the highlighted dot stay aligned.
                    new com.stfalcon.frescoimageviewer.ImageViewer.Builder<>(getContext(),imagesUri).setStartPosition(startIndex)
                            .setImageChangeListener(new com.stfalcon.frescoimageviewer.ImageViewer.OnImageChangeListener() {
                                @Override
                                public void onImageChange(int i) {
                                    // i is a position in the filtered image list, the same
                                    // indexing used by thumbnails.
                                    selectThumbnail(i);
                                }
                            })
                            .setOverlayView(v)
                            .show();

                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(Throwable throwable) throws Exception {

                }
            });


    }


    /**
     * Rebuilds the row from scratch: old views and references are dropped and size indicators are
     * added, all unselected.
     */
    private void createThumbnails(int size) {
        container.removeAllViews();
        thumbnails.clear();
        for (int i = 0; i < size; i++) {
            ImageView thumbnail = new ImageView(getContext());
            // Dimensions are converted from resources to whole pixels by truncation.
            int width = (int) getResources().getDimension(R.dimen.thumbnail_size);
            thumbnail.setLayoutParams(new RelativeLayout.LayoutParams(width, width));

            int padding = (int) getResources().getDimension(R.dimen.thumbnail_padding);

            thumbnail.setPadding(padding, padding, padding, padding);
            thumbnail.setScaleType(ImageView.ScaleType.FIT_CENTER);
            thumbnail.setImageResource(R.drawable.thumbnail_indicator);
            container.addView(thumbnail);

            thumbnails.add(thumbnail);
        }
    }

    private void selectThumbnail(int i) {
        // The previous highlight is cleared before the new one is set, so only one indicator is
        // selected. Both indexes must be below the current thumbnails size.
        thumbnails.get(selectedIndex).setSelected(false);
        thumbnails.get(i).setSelected(true);
        selectedIndex = i;

    }


}

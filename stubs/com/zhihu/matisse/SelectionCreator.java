// Stand-in for Matisse's SelectionCreator (not served): the settings of one pick; forResult hands it
// to the system's content picker (ACTION_GET_CONTENT) for the chosen image types.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.Intent;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.Set;

public final class SelectionCreator {
    private final Activity activity;
    private final Set<MimeType> types;
    private int maxSelectable = 1;

    SelectionCreator(Activity activity, Set<MimeType> types) {
        this.activity = activity;
        this.types = types;
    }

    /** Numbers the picked items. */
    public SelectionCreator countable(boolean countable) {
        return this;
    }

    /** Shows only the chosen media type (this picker offers only images anyway). */
    public SelectionCreator showSingleMediaType(boolean showSingle) {
        return this;
    }

    /** How many items may be picked. */
    public SelectionCreator maxSelectable(int maxSelectable) {
        this.maxSelectable = maxSelectable;
        return this;
    }

    /** Screen orientation of the picker. */
    public SelectionCreator restrictOrientation(int orientation) {
        return this;
    }

    /** Thumbnail scale. */
    public SelectionCreator thumbnailScale(float scale) {
        return this;
    }

    /** Thumbnail loader. */
    public SelectionCreator imageEngine(ImageEngine engine) {
        return this;
    }

    /** Opens the picker; the result comes back to the activity under the request code. */
    public void forResult(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("image/*");
        String[] mimeTypes = new String[types.size()];
        int i = 0;
        for (MimeType type : types) {
            mimeTypes[i++] = type.mimeType;
        }
        intent.putExtra(Intent.EXTRA_MIME_TYPES, mimeTypes);
        intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, maxSelectable > 1);
        activity.startActivityForResult(intent, requestCode);
    }
}

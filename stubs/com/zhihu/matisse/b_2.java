// Stand-in for the Matisse image picker (not served; the code names it com.zhihu.matisse.b_2): hands
// the pick to the system's content picker for the chosen image types and reads back the picked uris.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import com.zhihu.matisse.engine.ImageEngine;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class b_2 {

    private final Activity activity;

    private b_2(Activity activity) {
        this.activity = activity;
    }

    /** Starts a pick from the activity. */
    public static b_2 a(Activity activity) {
        return new b_2(activity);
    }

    /** The uris picked, from the result intent. */
    public static List<Uri> a(Intent data) {
        List<Uri> uris = new ArrayList<Uri>();
        if (data == null) {
            return uris;
        }
        ClipData clip = data.getClipData();
        if (clip != null) {
            for (int i = 0; i < clip.getItemCount(); i++) {
                uris.add(clip.getItemAt(i).getUri());
            }
        } else if (data.getData() != null) {
            uris.add(data.getData());
        }
        return uris;
    }

    /** Chooses the media types; returns the pick's settings. */
    public Selection a(Set<MimeType> types) {
        return new Selection(activity, types);
    }

    /** The settings of one pick. */
    public static final class Selection {
        private final Activity activity;
        private final Set<MimeType> types;
        private int maxSelectable = 1;

        Selection(Activity activity, Set<MimeType> types) {
            this.activity = activity;
            this.types = types;
        }

        /** Numbers the picked items. */
        public Selection b(boolean countable) {
            return this;
        }

        /** Offers the camera. */
        public Selection a(boolean capture) {
            return this;
        }

        /** How many items may be picked. */
        public Selection b(int maxSelectable) {
            this.maxSelectable = maxSelectable;
            return this;
        }

        /** Screen orientation of the picker. */
        public Selection c(int orientation) {
            return this;
        }

        /** Thumbnail scale. */
        public Selection a(float scale) {
            return this;
        }

        /** Thumbnail loader. */
        public Selection a(ImageEngine engine) {
            return this;
        }

        /** Opens the picker; the result comes back to the activity under the request code. */
        public void f(int requestCode) {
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
}

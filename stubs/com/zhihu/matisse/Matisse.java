// Stand-in for the Matisse image picker (not served): hands the pick to the system's content picker
// for the chosen image types (see SelectionCreator) and reads back the picked uris.
package com.zhihu.matisse;

import android.app.Activity;
import android.content.ClipData;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public final class Matisse {

    private final Activity activity;

    private Matisse(Activity activity) {
        this.activity = activity;
    }

    /** Starts a pick from the activity. */
    public static Matisse from(Activity activity) {
        return new Matisse(activity);
    }

    /** The uris picked, from the result intent. */
    public static List<Uri> obtainResult(Intent data) {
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
    public SelectionCreator choose(Set<MimeType> types) {
        return new SelectionCreator(activity, types);
    }
}

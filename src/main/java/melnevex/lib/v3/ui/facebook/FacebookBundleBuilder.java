/*
 * Collects Facebook share parameters into one Bundle under fixed string keys, for feed posts or
 * photo posts. Every setter writes into the same mBundle field, and the buildFeed and buildPhoto
 * variants call setters only for non-null arguments before returning that Bundle. Because the
 * instance is reused, keys from an earlier build call stay in place unless overwritten, so only a
 * fresh builder gives a Bundle holding just the new keys.
 */
package melnevex.lib.v3.ui.facebook;

import android.os.Bundle;

public class FacebookBundleBuilder {
    /**
     * Created once per builder and returned directly, not copied, by every build method, so setter
     * calls made later also change Bundles already handed out.
     */
    private Bundle mBundle = new Bundle();


    public Bundle buildFeed(String description, String caption, String link, String message, String picture) {
        if (description != null) {
            setDescription(description);
        }
        if (picture != null) {
            setPictureUrl(picture);
        }
        if (caption != null) {
            setCaption(caption);
        }
        if (link != null) {
            setLink(link);
        }
        if (message != null) {
            setMessage(message);
        }

        return mBundle;
    }

    /**
     * Same as the five-argument buildFeed, plus the name key when name is non-null.
     */
    public Bundle buildFeed(String description, String caption, String link, String message, String picture, String name) {
        if (description != null) {
            setDescription(description);
        }
        if (picture != null) {
            setPictureUrl(picture);
        }
        if (caption != null) {
            setCaption(caption);
        }
        if (link != null) {
            setLink(link);
        }
        if (message != null) {
            setMessage(message);
        }
        if (name != null) {
            setName(name);
        }

        return mBundle;
    }


    public Bundle buildPhoto(String url, String message, String place) {
        if (url != null) {
            setUrl(url);
        }
        if (message != null) {
            setMessage(message);
        }
        if (place != null) {
            setPlace(place);
        }
        return mBundle;
    }

    public Bundle buildPhoto(String url, String message, String place, boolean noStory) {
        if (url != null) {
            setUrl(url);
        }
        if (message != null) {
            setMessage(message);
        }
        if (place != null) {
            setPlace(place);
        }

        // Unlike the other arguments this is always written, since a boolean cannot be null.
        setNoStory(noStory);
        return mBundle;
    }

    public Bundle build() {
        return mBundle;
    }

    public void setUrl(String url) {
        mBundle.putString("url", url);
    }

    public void setPlace(String place) {
        mBundle.putString("place", place);
    }

    public void setNoStory(boolean noStory) {
        // Stored as the string "true" or "false" through concatenation, not as a boolean value.
        mBundle.putString("noStory", noStory + "");
    }

    public void setDescription(String description) {
        mBundle.putString("description", description);
    }

    public void setPictureUrl(String pictureUrl) {
        mBundle.putString("picture", pictureUrl);
    }

    public void setCaption(String caption) {
        mBundle.putString("caption", caption);
    }

    public void setLink(String link) {
        mBundle.putString("link", link);
    }

    public void setMessage(String message) {
        mBundle.putString("message", message);
    }

    public void setName(String name) {
        mBundle.putString("name", name);
    }
}

/*
 * Carries one media preview (local path, thumbnail URL, type, source and two integers) and lets it
 * cross Android boundaries as a Parcelable.
 */
package melnevex.libv3.utilities;

import android.os.Parcel;
import android.os.Parcelable;

public class MediaPreviewModel implements Parcelable {
    private int index;
    private String mediaId;
    private String thumbnailUrl;
    private MediaType image;
    private MediaSource source;
    private int sortIndex;

    public MediaPreviewModel() { }

    /**
     * Read order must match writeToParcel: index, mediaId, thumbnailUrl, sortIndex, image, source.
     */
    protected MediaPreviewModel(Parcel in) {
        this.index = in.readInt();
        this.mediaId = in.readString();
        this.thumbnailUrl = in.readString();
        this.sortIndex = in.readInt();
        // Read with MediaType's class loader because writeValue stores it as a generic value.
        this.image = (MediaType) in.readValue(MediaType.class.getClassLoader());
        String sourceName = in.readString();
        // The enum travels as its name. A null source is written as a null string and read back as
        // null.
        this.source = sourceName == null ? null : MediaSource.valueOf(sourceName);
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.index);
        dest.writeString(this.mediaId);
        dest.writeString(this.thumbnailUrl);
        dest.writeInt(this.sortIndex);
        dest.writeValue(this.image);
        dest.writeString(this.source == null ? null : this.source.name());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The index accessors use the sortIndex field, not the field named index.
     */
    public void setIndex(int index) {
        this.sortIndex = index;
    }

    public int getIndex() {
        return sortIndex;
    }

    /**
     * The media id accessors keep the int in the field named index.
     */
    public void setMediaId(int mediaId) {
        this.index = mediaId;
    }

    public int getMediaId() {
        return index;
    }

    /**
     * The local path is stored in the String field mediaId.
     */
    public void setLocalPath (String path) {this.mediaId = path;}
    public void setImage (MediaType image) {this.image = image;}
    public void setThumbnailUrl (String thumbnailUrl) {this.thumbnailUrl = thumbnailUrl;}

    public MediaType getImage() {return image;}
    public String getLocalPath () {return mediaId;}
    public String getThumbnailUrl() {return thumbnailUrl;}

    public void setSource (MediaSource source){this.source = source;}
    public MediaSource getSource() {return source;}

    public enum MediaSource {
        LOCAL,
        ONLINE
    }

    /**
     * Required by Parcelable: createFromParcel rebuilds through the Parcel constructor, and
     * newArray only allocates empty slots.
     */
    public static final Parcelable.Creator<MediaPreviewModel> CREATOR = new Parcelable.Creator<MediaPreviewModel>() {
        @Override
        public MediaPreviewModel createFromParcel(Parcel source) {
            return new MediaPreviewModel(source);
        }

        @Override
        public MediaPreviewModel[] newArray(int size) {
            return new MediaPreviewModel[size];
        }
    };
}

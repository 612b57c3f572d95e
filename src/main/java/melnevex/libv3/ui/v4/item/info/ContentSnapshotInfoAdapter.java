/*
 * Builds ContentInfo for an audiobook from an AudioBookInfo, copying most values into fields once
 * in the constructor. Reassigning those values on the source later is therefore not seen, except
 * by getAuthor, which reads the source on each call. The content type is always AUDIO, there is no
 * parent code, and the item is never a marker.
 */
package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;

public class ContentSnapshotInfoAdapter implements ContentInfo {
    private AudioBookInfo source;
    String title;
    String headCode;
    String subCode;
    String kind;
    String parentCode;

    public ContentSnapshotInfoAdapter(AudioBookInfo source) {
        this.source = source;
        // Each field is read by a getter other than its namesake: title keeps the image URL and
        // backs getCoverUrl, headCode and subCode both keep the title, kind keeps the link id
        // returned as the issue code, and parentCode keeps the author name returned as the head
        // code.
        title = source.getImageUrl();
        headCode = source.getTitle();
        subCode = source.getTitle();
        kind = source.getLinkId();
        parentCode = source.getAuthorName();
    }

    @Override
    public String getCoverUrl() {
        return title;
    }

    @Override
    public String getTitle() {
        return headCode;
    }

    @Override
    public String getAuthor() {
        return source.getAuthorName();
    }

    @Override
    public String getIssueName() {
        return subCode;
    }

    @Override
    public String getIssueCode() {
        return kind;
    }

    @Override
    public String getHeadCode() {
        return parentCode;
    }

    @Override
    public ContentType getContentType() {
        return ContentType.AUDIO;
    }

    @Override
    public String getParentCode() {
        return null;
    }

    @Override
    public boolean isMarker() {
        return false;
    }
}

/*
 * Exposes an AudioBookDetail from the audio service as ContentInfo, reading the source on each
 * call. The type is always AUDIO, there is no parent code, and the item is never a marker.
 */
package melnevex.libv3.ui.v4.item.info;

import melnevex.lib.data.type.ContentType;
import melnevex.lib.ookbeeme.service.audio.AudioBookDetail;

public class ServiceAudioInfoAdapter implements ContentInfo {

    private AudioBookDetail source;

    public ServiceAudioInfoAdapter(AudioBookDetail source) {
        this.source = source;
    }

    @Override
    public String getCoverUrl() {
        return source.getCoverUrl();
    }

    @Override
    public String getTitle() {
        return source.getTitle();
    }

    @Override
    public String getAuthor() {
        return source.getAuthor();
    }

    /**
     * The title doubles as the issue name.
     */
    @Override
    public String getIssueName() {
        return source.getTitle();
    }

    /**
     * The audio id is turned into text with String.valueOf so it can serve as the issue code.
     */
    @Override
    public String getIssueCode() {
        return String.valueOf(source.getAudioId());
    }

    /**
     * The author is returned as the head code too.
     */
    @Override
    public String getHeadCode() {
        return source.getAuthor();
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

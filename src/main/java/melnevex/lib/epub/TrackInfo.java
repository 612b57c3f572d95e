/*
 * Holds one media overlay clip: its text source, its start and end in milliseconds, and the
 * fragment id parsed from the source.
 */
package melnevex.lib.epub;

/**
 * Track information of a media overlay clip
 */
public class TrackInfo {
    private String title;

    /**
     * may carry a fragment identifier, e.g. #frag1
     */
    private String href;

    private String note;
    private String fragment;
    private long startMs;
    private long endMs;

    public TrackInfo(String textName, String textSrc, String clipBegin, String clipEnd, String clipDisplay) {
        this.title = textName;
        this.href = textSrc;
        this.note = clipDisplay;
        // Only plain integer millisecond values parse. 1500ms or 1500MS becomes 1500, while a
        // value such as 1.5s throws NumberFormatException.
        String _begin = clipBegin.toLowerCase().replace("ms","");
        String _end = clipEnd.toLowerCase().replace("ms","");
        this.startMs = Long.parseLong(_begin);
        this.endMs = Long.parseLong(_end);

        // The fragment is the text after the first #, so ch1.xhtml#frag1 gives frag1. With no # it
        // stays null.
        String[] parts = href.split("#");
        if (parts.length > 1) {
            if (!parts[1].contains("empty")) { // a fragment containing "empty" is treated as no fragment
                fragment=parts[1];
            }
        }
    }

    public String getHref() {
        return href;
    }

    public long getStartMs() {
        return startMs;
    }

    public long getEndMs() {
        return endMs;
    }

    public String getNote() {
        return note;
    }

    public String getFragment() {
        return fragment;
    }
}

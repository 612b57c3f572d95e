package melnevex.lib.data.ui;

/**
 * The kinds of interactive widget a magazine page can hold; the names are the values of the
 * page plist's widget type key (see PageFullInfo.fromString).
 */
public enum WidgetType {
    AudioPlayer,
    EmailLink,
    EmbeddedVideo,
    ImageScrollWidget,
    ImageView,
    ImageWidget,
    PageLink,
    PopupVideoButton,
    SlideshowButton,
    UrlLink,
    ImageView360
}

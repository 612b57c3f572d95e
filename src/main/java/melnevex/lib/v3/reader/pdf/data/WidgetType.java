/*
 * Kinds of widget; subclasses such as UrlLink store one in _widgetType.
 */
package melnevex.lib.v3.reader.pdf.data;

public enum WidgetType {
	SlideshowButton,
	PopupVideoButton,
	PageLink,
	UrlLink,
	EmailLink,
	EmbeddedVideo,
	ImageView360,
	AudioPlayer,
	ImageWidget,
	ImageScrollWidget
}

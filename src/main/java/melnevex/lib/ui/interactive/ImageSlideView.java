package melnevex.lib.ui.interactive;

public class ImageSlideView extends BaseWidgetView {
}

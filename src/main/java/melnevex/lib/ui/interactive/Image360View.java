package melnevex.lib.ui.interactive;

public class Image360View extends BaseWidgetView {
}

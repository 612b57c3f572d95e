package melnevex.lib.ui.interactive;

public class LocalVideoWidgetView extends BaseWidgetView {
}

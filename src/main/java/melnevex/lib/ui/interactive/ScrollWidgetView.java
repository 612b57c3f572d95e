package melnevex.lib.ui.interactive;

public class ScrollWidgetView extends BaseWidgetView {
}

package melnevex.lib.ui.interactive;

public class InteractivePageView extends BaseWidgetView {
}

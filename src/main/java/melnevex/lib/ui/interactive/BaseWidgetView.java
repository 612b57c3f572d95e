package melnevex.lib.ui.interactive;

public class BaseWidgetView extends android.widget.FrameLayout {
}

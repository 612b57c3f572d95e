package melnevex.lib.ui.interactive;

public class EmbeddedVideoLayout extends android.widget.FrameLayout {
}

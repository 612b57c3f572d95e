package melnevex.lib.ui.interactive;

public class SlideshowDialog extends android.app.Dialog {
}

package melnevex.lib.ui.interactive;

public interface ViewerListener  {
}

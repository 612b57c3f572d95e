package melnevex.lib.ui.listener;

public interface FontChangeListener  {
}

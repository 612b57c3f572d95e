package melnevex.lib.ui.interactive.listener;

public interface PageInteractionListener  {
}

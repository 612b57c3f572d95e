package melnevex.lib.ui.listener;

public interface OptionsListener  {
}

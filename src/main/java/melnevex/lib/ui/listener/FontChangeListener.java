package melnevex.lib.ui.listener;

/** The font family that the reader picked in the options panel. */
public interface FontChangeListener {

    void onSansSerif();

    void onMonospace();

    void onSerif();

    void onAngsima();

    void onBromlila();

    void onCorada();
}

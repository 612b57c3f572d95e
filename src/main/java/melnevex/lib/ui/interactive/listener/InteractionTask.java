package melnevex.lib.ui.interactive.listener;

/** A page widget that starts moving (slideshow, video, scrolling strip) when its page is shown. */
public interface InteractionTask {

    void start();
}

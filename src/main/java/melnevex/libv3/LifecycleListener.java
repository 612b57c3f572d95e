package melnevex.libv3;

/**
 * Told when a screen is attached to and detached from its activity.
 */
public interface LifecycleListener {

    void onAttached();

    void onDetached();
}

package melnevex.libv3.ui.base.event;

/**
 * Tells the library screen that the user's library changed (a download finished). No screen
 * registers for it yet, so the listener is one that does nothing.
 */
public final class LibraryUpdateNotifier {

    public interface Listener {
        void onLibraryChanged(boolean reload, boolean showLatest);
    }

    private static final LibraryUpdateNotifier INSTANCE = new LibraryUpdateNotifier();

    private static final Listener NONE = new Listener() {
        @Override
        public void onLibraryChanged(boolean reload, boolean showLatest) {
        }
    };

    private final Listener listener = NONE;

    private LibraryUpdateNotifier() {
    }

    public static LibraryUpdateNotifier getInstance() {
        return INSTANCE;
    }

    public Listener getListener() {
        return listener;
    }
}

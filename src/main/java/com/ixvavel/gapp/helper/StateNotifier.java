package com.ixvavel.gapp.helper;

import java.util.ArrayList;
import java.util.List;

/**
 * Broadcasts connection state changes to registered listeners.
 */
public class StateNotifier {

    public interface StateListener {
        void onStateChanged(boolean connected);
    }

    /**
     * Created eagerly, but the constructor is public, so other instances keep their own separate
     * listener lists.
     */
    private static StateNotifier INSTANCE = new StateNotifier();
    private List<StateListener> listeners;

    public static StateNotifier getInstance() {
        return StateNotifier.INSTANCE;
    }

    public StateNotifier() {
        this.listeners = new ArrayList<>();
    }

    public void addListener(StateListener listener) {
        synchronized (this.listeners) {
            this.listeners.add(listener);
        }
    }

    public void removeListener(StateListener listener) {
        synchronized (this.listeners) {
            this.listeners.remove(listener);
        }
    }

    public void notifyListeners(boolean connected) {
        synchronized (this.listeners) {
            // Listeners are called while the lock is held. Iteration runs over a copy, so a
            // listener may add or remove listeners inside its callback.
            for (StateListener listener : new ArrayList<>(this.listeners)) {
                listener.onStateChanged(connected);
            }
        }
    }
}

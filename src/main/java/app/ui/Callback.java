package app.ui;

/**
 * An action that a view hands to its host to run (for example "go to the next page").
 */
public interface Callback {

    void invoke();
}

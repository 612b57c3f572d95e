package readonline.callback;

/**
 * Told when a read-online (borrow) update, such as returning the book, has finished.
 */
public interface UpdateCallback {

    /**
     * @param success whether the server accepted the update
     */
    void updateFinish(boolean success);
}

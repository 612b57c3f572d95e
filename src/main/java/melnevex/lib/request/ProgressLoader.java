/*
 * A request that forwards item updates and progress to an ItemUpdater, which setListener also
 * installs as the request callback. notifyUpdate posts its call through postRunnable, while
 * reportPercent and reportProgress call the listener at once on the caller's thread; with no
 * listener all three do nothing.
 */
package melnevex.lib.request;

public class ProgressLoader<E> extends BaseRequest<E> {


    private ItemUpdater<E> listener;


    public void setListener(ItemUpdater<E> listener) {
        this.callback = listener;
        this.listener = listener;
    }


    protected void notifyUpdate(final E item, final ItemList.Action action) {
        postRunnable(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.update(item, action);
                }
            }
        });
    }

    public void reportPercent(final double percent) {
        if (listener != null) {
            listener.setZoom(percent);
        }
    }

    public void reportProgress(final int progress, final int max) {
        if (listener != null) {
            listener.setViewSize(progress, max);
        }
    }


    @Override
    protected void start2() {

    }

    @Override
    protected void cleanup() {

    }


}

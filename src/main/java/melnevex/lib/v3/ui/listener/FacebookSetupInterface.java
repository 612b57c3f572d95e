/*
 * Generic contract for setting and getting one info object of type T.
 */
package melnevex.lib.v3.ui.listener;

public interface FacebookSetupInterface<T> {

    public void setInfo(T mInfo);
    public T getInfo();
}

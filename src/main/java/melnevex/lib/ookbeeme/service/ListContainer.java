package melnevex.lib.ookbeeme.service;

import java.util.List;

/**
 * A JSON model that holds one list, whatever the key the server gives it.
 *
 * @param <T> item type
 */
public interface ListContainer<T> {

    List<T> getList();

    void setList(List<T> list);
}

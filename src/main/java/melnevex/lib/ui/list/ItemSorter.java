/*
 * Sorts a list of ListItems in place by asking an ItemChooser which of each pair comes first, and
 * returns that same list.
 */
package melnevex.lib.ui.list;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import melnevex.lib.ui.list.item.ListItem;

public class ItemSorter<T> {

   public  List<ListItem<T>> sortItems(List<ListItem<T>> items, final ItemChooser<ListItem<T>> chooser){
       if (items.size() < 1) return items;
       Collections.sort(items, Collections.reverseOrder(new Comparator() {
           @Override
           public int compare(Object o1_, Object o2_) {
               ListItem<T> o1 = (ListItem<T>) o1_;
               ListItem<T> o2 = (ListItem<T>) o2_;
               ListItem<T> o = chooser.pick(o1, o2);
               if (o == null) return 0;
               // Picking o1 makes it the greater one, and reverseOrder then places it first; a
               // null pick or any other result leaves the pair as equal.
               if (o.equals(o1)) return 1;
               if (o.equals(o2)) return -1;
               return 0;
           }
       }));
       return items;
   }
}

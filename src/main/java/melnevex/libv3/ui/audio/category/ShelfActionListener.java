/*
 * Callbacks a shelf view uses to report choices; ShelfGridView calls onItemOpened and
 * onItemSelected when a grid cell is tapped.
 */
package melnevex.libv3.ui.audio.category;

import melnevex.lib.ookbeeme.service.audio.AudioBookInfo;

public interface ShelfActionListener {

    public void onChildSelected(int arg0, AudioBookInfo arg1, int arg2);

    public void onChildLongPressed(int arg0, AudioBookInfo arg1, int arg2);

    public void onSectionSelected(int arg0);

    void onItemOpened(AudioBookInfo location);

    void onItemSelected(AudioBookInfo audio);
}

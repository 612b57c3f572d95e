/*
 * Builds a bottom-sheet menu from up to seven entries, each included only when its FragmentTabs
 * flag is set, and shows or hides it in a BottomSheetLayout. rebuild fills the item list once,
 * choosing each icon by comparing the item's title with the selected title. It then creates a new
 * sheet whose menu lists every item by index. A tap dismisses the sheet and passes the tapped
 * title as a string to the listener. Without a BottomSheetLayout only the item list is built, and
 * show does nothing.
 */
package melnevex.libv3.ui.custom;

import android.content.Context;
import android.view.Menu;
import android.view.MenuItem;

import java.util.ArrayList;

import melnevex.libv3.R;
import melnevex.libv3.ui.base.FragmentTabs;
import melnevex.libv3.ui.base.QuickReturnFooter;
import melnevex.libv3.ui.custom.menusheet.BottomSheetLayout;
import melnevex.libv3.ui.custom.menusheet.MenuBottomSheet;

public class SheetMenu {
    private Context context;
    private SheetMenuListener listener;
    private BottomSheetLayout bottomSheet;
    private ArrayList<SheetItem> items;
    private MenuBottomSheet sheet;
    /**
     * The title string from the listener, or a fallback; compared case-insensitively with each
     * item's resolved title.
     */
    private String selectedTitle;

    public SheetMenu(final Context context, final BottomSheetLayout bs, SheetMenuListener listener) {
        this.context = context;
        this.listener = listener;
        this.bottomSheet = bs;

        rebuild();
    }

    private void rebuild() {
        // The list survives later calls and entries are added only while it is empty, so refresh
        // recreates the sheet from the same items and keeps their first-chosen icons.
        if(items == null)
            items = new ArrayList<>();

        // Without a listener, the first build always takes the last branch, since the list was
        // just created empty; the middle branch serves only a refresh. firstEnabledTitle returns
        // null when no flag is set, and equalsIgnoreCase with null is false, so every item then
        // gets its labelIdsAlt icon.
        if(listener != null)
            selectedTitle = listener.getSelectedTitle();
        else if(!items.isEmpty())
            selectedTitle = context.getString(items.get(0).getTitleRes());
        else
            selectedTitle = firstEnabledTitle();

        // Each block below follows one pattern for slot i from 0 to 6: title from titleIds[i],
        // active icon from titleIdsAlt[i], and icon from labelIds[i] when the title matches the
        // selected one, otherwise labelIdsAlt[i]. Menu order follows this slot order.
        if(items.isEmpty()){
            if(FragmentTabs.featureFlagG){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[0]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[0]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[0]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[0]);

                items.add(item);
            }

            if(FragmentTabs.featureFlagH){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[1]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[1]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[1]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[1]);

                items.add(item);
            }

            if(FragmentTabs.featureFlagI){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[2]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[2]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[2]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[2]);

                items.add(item);
            }

            if(FragmentTabs.featureFlagJ){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[3]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[3]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[3]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[3]);

                items.add(item);
            }

            if(FragmentTabs.featureFlagK){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[4]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[4]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[4]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[4]);

                items.add(item);
            }

            if(FragmentTabs.featureFlagL){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[5]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[5]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[5]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[5]);

                items.add(item);
            }

            if(FragmentTabs.featureFlagM){
                SheetItem item = new SheetItem();
                item.setTitleRes(QuickReturnFooter.titleIds[6]);
                item.setActiveIconRes(QuickReturnFooter.titleIdsAlt[6]);

                if(context.getString(item.getTitleRes()).equalsIgnoreCase(selectedTitle))
                    item.setIconRes(QuickReturnFooter.labelIds[6]);
                else
                    item.setIconRes(QuickReturnFooter.labelIdsAlt[6]);

                items.add(item);
            }
        }

        // The item list is already built at this point, but sheet stays null, so show returns
        // without showing anything.
        if (bottomSheet == null) {
            return;
        }
        bottomSheet.setShouldDimContentView(true);

        sheet = new MenuBottomSheet(context, context.getString(R.string.sheet_menu_title),
                new MenuBottomSheet.OnMenuItemClickListener() {

                    @Override
                    public boolean onMenuItemClick(MenuItem menuItem) {
                        if (bottomSheet.isSheetShowing()) {
                            bottomSheet.dismissSheet();
                        }
                        if (SheetMenu.this.listener != null) {
                            // The selection is reported by its displayed title, not by the index
                            // id it was added with; appending "" turns the CharSequence into a
                            // String.
                            SheetMenu.this.listener.onItemSelected(menuItem.getTitle() + "");
                        }
                        return true;
                    }
                }).withIcon(R.drawable.sheet_menu_icon);

        Menu menu = sheet.getMenu();
        // Ensures the menu holds only the entries added below.
        if (menu.size() > 0) {
            menu.clear();
        }

        for (int i = 0; i < items.size(); i++) {
            SheetItem item = items.get(i);
            // Each menu id equals the item's list index, which is how findItem retrieves it on the
            // next line.
            menu.add(Menu.NONE, i, Menu.NONE, context.getString(item.getTitleRes()));
            menu.findItem(i).setIcon(item.getIconRes());
        }

        sheet.updateMenu();
    }

    /**
     * Returns the title of the lowest slot whose flag is set, matching the order rebuild adds
     * items in, or null when no flag is set.
     */
    private String firstEnabledTitle() {
        boolean[] flags = {FragmentTabs.featureFlagG, FragmentTabs.featureFlagH,
                FragmentTabs.featureFlagI, FragmentTabs.featureFlagJ, FragmentTabs.featureFlagK,
                FragmentTabs.featureFlagL, FragmentTabs.featureFlagM};
        for (int i = 0; i < flags.length; i++) {
            if (flags[i])
                return context.getString(QuickReturnFooter.titleIds[i]);
        }
        return null;
    }

    public boolean isShowing() {
        if (bottomSheet == null) {
            return false;
        }
        return bottomSheet.isSheetShowing();
    }

    public void show() {
        if (bottomSheet == null || sheet == null) {
            return;
        }
        bottomSheet.showWithSheetView(sheet);
    }

    public void hide() {
        if (bottomSheet == null) {
            return;
        }
        bottomSheet.dismissSheet();
    }

    /**
     * Recreates the sheet and menu and rereads the selected title; rebuild decides which parts
     * persist.
     */
    public void refresh(){
        rebuild();
    }

    public interface SheetMenuListener {
        String getSelectedTitle();
        void onItemSelected(String title);
    }

    /**
     * A non-static inner class, so each instance is tied to the SheetMenu that created it; it
     * holds only the title string id and icon resource ids.
     */
    public class SheetItem{
        //Active Icon Id
        private int activeIconRes;

        //Icon Id
        private int iconRes;

        //Resource Id for Title in-App Language
        private int titleRes;

        public void setTitleRes(int titleRes) {
            this.titleRes = titleRes;
        }

        public void setIconRes(int iconRes) {
            this.iconRes = iconRes;
        }

        public int getIconRes() {
            return iconRes;
        }

        public int getTitleRes() {
            return titleRes;
        }

        public void setActiveIconRes(int activeIconRes) {
            this.activeIconRes = activeIconRes;
        }

        public int getActiveIconRes() {
            return activeIconRes;
        }
    }
}

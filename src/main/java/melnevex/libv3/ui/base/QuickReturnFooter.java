/*
 * Controls a footer bar of up to five TextView buttons that slides away and returns as a list,
 * grid, sticky-header list or RecyclerView scrolls, using the quickreturn library's scroll
 * listeners. init must run before anything else: it stores the context, bottom sheet, footer and
 * action listener and wires the buttons, and the attach methods do nothing while the footer is
 * null. Most button clicks go straight to the FooterActionListener; the third opens a SheetMenu of
 * sort titles and keeps the chosen title in selectedText, which updateTitle can also set from a
 * command code. A shared instance comes from getInstance.
 */
package melnevex.libv3.ui.base;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.etiennelawlor.quickreturn.library.enums.QuickReturnViewType;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnListViewOnScrollListener;
import com.etiennelawlor.quickreturn.library.listeners.QuickReturnRecyclerViewOnScrollListener;

import java.util.ArrayList;

import melnevex.lib.ScreenUtils;
import melnevex.libv3.R;
import melnevex.libv3.ui.custom.SheetMenu;
import melnevex.libv3.ui.custom.menusheet.BottomSheetLayout;

import se.emilsjolander.stickylistheaders.StickyListHeadersListView;

public class QuickReturnFooter {
    /**
     *
     * QuickReturn pattern controller class
     *
     * Usage:
     * 1. call init(..) with context and view (bottom menu is a parent view)
     * 2. if want to add quick return feature to ListView, call attachToListView(..)
     * 3. if want to add quick return feature to StickyListHeader, call attachToStickyList(..)
     *
     */

    private Context context;
    private ViewGroup footerView;
    private FooterActionListener actionListener;
    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static QuickReturnFooter instance;
    /**
     * Used as the footer's minimum translation after conversion to pixels by ScreenUtils.dpToPx.
     */
    private final int height = 48; // dip

    private TextView firstButton, secondButton, thirdButton, fourthButton, fifthButton;

    /**
     * Every direct child of footerView, filled by findViews and read by highlightText.
     */
    private ArrayList<TextView> textViews;
    /**
     * Title of the current sort choice; null until the third button is first clicked or
     * updateTitle matches a code, and handed to SheetMenu through getSelectedTitle.
     */
    private String selectedText;
    private SheetMenu sheetMenu;
    private BottomSheetLayout bottomSheet;

    /**
     * The five public arrays each hold seven resource ids at matching positions; in this file only
     * titleIds[0] is read, as the default sort title.
     */
    public final static int titleIds[] = new int[] {
            R.string.sort_title_1, R.string.sort_title_2, R.string.sort_title_3, R.string.sort_title_4, R.string.sort_title_5,
            R.string.sort_title_6, R.string.sort_title_7,
    };
    public final static int titleIdsAlt[] = new int[] {
            R.string.sort_title_alt_1, R.string.sort_title_alt_2, R.string.sort_title_alt_3, R.string.sort_title_alt_4, R.string.sort_title_alt_5,
            R.string.sort_title_alt_6, R.string.sort_title_alt_7,
    };
    public final static int iconIds[] = new int[] {
            R.drawable.ic_sort_option_1, R.drawable.ic_sort_option_2, R.drawable.ic_sort_option_3, R.drawable.ic_sort_option_4, R.drawable.ic_sort_option_5,
            R.drawable.ic_sort_option_6, R.drawable.ic_sort_option_1,
    };
    public final static int labelIds[] = new int[] {
            R.drawable.ic_sort_label_1, R.drawable.ic_sort_label_2, R.drawable.ic_sort_label_3, R.drawable.ic_sort_label_4, R.drawable.ic_sort_label_5,
            R.drawable.ic_sort_label_6, R.drawable.ic_sort_label_7,
    };
    public final static int labelIdsAlt[] = new int[] {
            R.drawable.ic_sort_label_alt_1, R.drawable.ic_sort_label_alt_2, R.drawable.ic_sort_label_alt_3, R.drawable.ic_sort_label_alt_4, R.drawable.ic_sort_label_alt_5,
            R.drawable.ic_sort_label_alt_6, R.drawable.ic_sort_label_alt_7,
    };

    /**
     * onTextChanged reports a sort title picked from the third button's sheet; getContext supplies
     * the context the SheetMenu is built with.
     */
    public interface FooterActionListener {
        void onFirstClick(View view);
        void onSecondClick(View view);
        void onTextChanged(View view, String selectedText);

        void onFourthClick(View view);
        void onFifthClick(View view);

        Context getContext();
    }

    public QuickReturnFooter() { }

    /**
     * footerView must not be null here, since findViews reads its children straight away.
     */
    public void init(Context context, BottomSheetLayout bottomSheet, ViewGroup footerView, FooterActionListener actionListener) {
        this.footerView = footerView;
        this.actionListener = actionListener;
        this.context = context;
        this.bottomSheet = bottomSheet;
        // A null context falls back to FragmentTabs.activity; the context is needed later for
        // dpToPx and getString.
        if (this.context == null) {
            this.context = FragmentTabs.activity;
        }

        // Runs last because it needs footerView and actionListener already set.
        findViews();
    }

    public ViewGroup getFooterView() {
        return footerView;
    }

    /**
     * synchronized so two threads calling at once on first use cannot create two instances.
     */
    public synchronized static QuickReturnFooter getInstance() {
        if (instance == null) {
            instance = new QuickReturnFooter();
        }
        return instance;
    }

    public void attachToListView(ListView listView, AbsListView.OnScrollListener scrollListener) {
        if (footerView == null || listView == null) {
            return;
        }

        // setOnScrollListener replaces any listener already on the list, so a caller's own
        // listener must come in as scrollListener to be chained through
        // registerExtraOnScrollListener.
        listView.setOnScrollListener(createListQuickReturn(scrollListener));
    }

    public void attachToGridView(GridView gridView, AbsListView.OnScrollListener scrollListener) {
        if (footerView == null || gridView == null) {
            return;
        }

        gridView.setOnScrollListener(createListQuickReturn(scrollListener));
    }

    public void attachToRecyclerView(RecyclerView recyclerView, RecyclerView.OnScrollListener recyclerScrollListener) {
        if (footerView == null || recyclerView == null) {
            return;
        }

        // addOnScrollListener adds rather than replaces, so attaching the same RecyclerView twice
        // installs two quick-return listeners.
        recyclerView.addOnScrollListener(createRecyclerQuickReturn(recyclerView, recyclerScrollListener));
    }

    public void attachToStickyList(StickyListHeadersListView stickyList, AbsListView.OnScrollListener scrollListener) {
        if (footerView == null || stickyList == null) {
            return;
        }

        stickyList.setOnScrollListener(createListQuickReturn(scrollListener));
    }

    private QuickReturnListViewOnScrollListener createListQuickReturn(AbsListView.OnScrollListener scrollListener) {
        // adjust height base on screen
        int heightAdjusted = ScreenUtils.dpToPx(height, context);
        // Snappable footer that may translate down by at least the converted 48 dip; the same
        // setup serves ListView, GridView and the sticky-header list.
        QuickReturnListViewOnScrollListener listQuickReturn = new QuickReturnListViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
            .footer(footerView)
            .isSnappable(true)
            .minFooterTranslation(heightAdjusted)
            .build();
        if (scrollListener != null) {
            listQuickReturn.registerExtraOnScrollListener(scrollListener);
        }
        return listQuickReturn;
    }

    private QuickReturnRecyclerViewOnScrollListener createRecyclerQuickReturn(RecyclerView recyclerView, RecyclerView.OnScrollListener recyclerScrollListener) {
        // adjust height base on screen
        int heightAdjusted = ScreenUtils.dpToPx(height, context);

        // A StaggeredGridLayoutManager is counted as two columns; any other layout manager,
        // GridLayoutManager included, as one.
        QuickReturnRecyclerViewOnScrollListener recyclerQuickReturn = new QuickReturnRecyclerViewOnScrollListener.Builder(QuickReturnViewType.FOOTER)
            .footer(footerView)
            .isSnappable(true)
            .minFooterTranslation(heightAdjusted)
            .columnCount((recyclerView.getLayoutManager() instanceof StaggeredGridLayoutManager) ? 2 : 1)
            .build();
        if (recyclerScrollListener != null) {
            recyclerQuickReturn.registerExtraOnScrollListener(recyclerScrollListener);
        }
        return recyclerQuickReturn;
    }

    /**
     * Animates translationY from wherever the footer is back to 0 over 100 ms, bringing it fully
     * into view; any exception, such as a null footer before init, is caught and dropped.
     */
    public void show() {
        try {
            ObjectAnimator slideAnimation = ObjectAnimator.ofFloat(footerView, "translationY",
                footerView.getTranslationY(), 0);
            slideAnimation.setDuration(100);
            slideAnimation.start();
        } catch (Exception e2) {
        }
    }

    /**
     * Picks the action by comparing view ids; the fourth and fifth branches are reached only when
     * findViews gave those buttons this listener.
     */
    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View v) {
            // get button clicked
            if (v.getId() == firstButton.getId()) {
                actionListener.onFirstClick(v);
            } else if (v.getId() == secondButton.getId()) {
                actionListener.onSecondClick(v);
            } else if (v.getId() == thirdButton.getId()) {
                // Falls back to the first sort title so the sheet always has a selection to mark.
                if (TextUtils.isEmpty(selectedText)) {
                    selectedText = context.getString(titleIds[0]);
                }

                // A sheet still open from an earlier click is hidden before a new one replaces it
                // in sheetMenu.
                if (sheetMenu != null && sheetMenu.isShowing()) {
                    sheetMenu.hide();
                }

                // load the menu and show it
                sheetMenu = new SheetMenu(actionListener.getContext(), bottomSheet, new SheetMenu.SheetMenuListener() {
                    @Override
                    public String getSelectedTitle() {
                        return selectedText;
                    }

                    // selectedText is stored before the listener is told, so the next sheet opens
                    // with this title selected.
                    @Override
                    public void onItemSelected(String value) {
                        // remember the selected text
                        selectedText = value;
                        // notify the listener
                        actionListener.onTextChanged(v, value);
                    }
                });
                // If the new sheet already reports showing, show is not called a second time.
                if (sheetMenu.isShowing()) {
                    // if still open then exit
                    return;
                }
                sheetMenu.show();
            } else if (v.getId() == fourthButton.getId()) {
                actionListener.onFourthClick(v);
            } else if (v.getId() == fifthButton.getId()) {
                actionListener.onFifthClick(v);
            }
        }
    };

    private void findViews() {
        // A fresh list on each call keeps highlightText's refill from adding every child twice.
        textViews = new ArrayList<TextView>();

        firstButton = (TextView) footerView.findViewById(R.id.footer_first_button);
        secondButton = (TextView) footerView.findViewById(R.id.footer_second_button);
        thirdButton = (TextView) footerView.findViewById(R.id.footer_third_button);
        fourthButton = (TextView) footerView.findViewById(R.id.footer_fourth_button);
        fifthButton = (TextView) footerView.findViewById(R.id.footer_fifth_button);

        // With the flag off the button is hidden and gets no click listener, so its branch in
        // clickListener never fires.
        if (!FragmentTabs.featureFlagS) {
            fourthButton.setVisibility(View.GONE);
        } else {
            fourthButton.setOnClickListener(clickListener);
        }

        if (!FragmentTabs.featureFlagY) {
            fifthButton.setVisibility(View.GONE);
        } else {
            fifthButton.setOnClickListener(clickListener);
        }

        firstButton.setOnClickListener(clickListener);
        secondButton.setOnClickListener(clickListener);
        thirdButton.setOnClickListener(clickListener);

        // Each direct child is looked up again by its id and cast to TextView, so every child of
        // the footer must be a TextView or the cast throws.
        for (int i = 0; i < footerView.getChildCount(); i++) {
            TextView tv = (TextView) footerView.findViewById(footerView.getChildAt(i).getId());
            textViews.add(tv);
        }
    }

    /**
     *
     * highlight the footer text that matches the given text
     *
     * @param text text to highlight
     */
    public void highlightText(String text) {
        // Rebuilds the list when highlightText runs before any views were found.
        if (textViews == null || textViews.size() <= 0) {
            findViews();
        }

        for (int i = 0; i < textViews.size(); ++i) {
            TextView tv = textViews.get(i);
            // Exact, case-sensitive text match: every child whose text equals the given text is
            // activated and each other one deactivated.
            if (tv.getText().toString().equals(text)) {
                tv.setActivated(true);
            } else {
                tv.setActivated(false);
            }
        }
    }

    // maps a sort command code to its footer title
    public void updateTitle(int command) {
        // Does nothing unless the flag is on; a code not listed below leaves selectedText
        // unchanged.
        if (!FragmentTabs.featureFlagCapL) return;
        if (command == 99024) {
            selectedText = context.getString(R.string.sort_title_1);
        } else if (command == 99025) {
            selectedText = context.getString(R.string.sort_title_2);
        } else if (command == 99026) {
            selectedText = context.getString(R.string.sort_title_3);
        } else if (command == 99027) {
            selectedText = context.getString(R.string.sort_title_4);
        } else if (command == 99047) {
            selectedText = context.getString(R.string.sort_title_5);
        } else if (command == 99048) {
            selectedText = context.getString(R.string.sort_title_7);
        } else if (command == 99049) {
            selectedText = context.getString(R.string.sort_title_6);
        }
    }
}

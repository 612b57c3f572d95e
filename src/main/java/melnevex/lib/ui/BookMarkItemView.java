/*
 * Shows one bookmark as a list row with its name, page number, a subtitle of title and date, and
 * thumbnails of two facing pages, and lets the user rename or delete it. The constructor inflates
 * the layout and wires each child view through findViews. bind must run before any click, because
 * the listeners and stopEditing read the bound bookmark. The edit state is stored on the bookmark
 * through setIsedit, so bind can restore either the editing or the read-only look when a row is
 * reused. Clicks on the thumbnails, the delete icon and the confirm button go to clickHandler,
 * while the edit and cancel actions report to actionListener.
 */
package melnevex.lib.ui;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.ImageCacheManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.ScreenUtils;
import melnevex.lib.data.BookMarksInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ui.listener.TransitionListener;
import pager.callback.PageScrollCallback;

public class BookMarkItemView extends LinearLayout {
    private EditText nameEditText;
    private TextView pageNumberView;
    private ImageView leftPageImage;
    private ImageView rightPageImage;
    private ImageView editIcon;
    private ImageView deleteIcon;
    private ImageView clearIcon;
    private Button confirmButton;
    private TransitionListener clickHandler;
    private Button cancelButton;
    private BookMarksInfo bookmark;
    private TextView subtitleView;
    private AlphaAnimation fadeOut;
    private AlphaAnimation fadeIn;
    private List<PageInfo> pageList;
    private PageScrollCallback dataListener;

    /**
     * Set only on non-tablet screens wider than 400 dp and taller than 800 dp; when true, the
     * subtitle is hidden while editing and shown again afterwards.
     */
    private boolean isLargeScreen = false;

    private String bookTitle;
    public BookmarkDialog.BookmarkListener actionListener;

    /**
     * Shared by both thumbnails, the delete icon and the confirm button. Only confirm is handled
     * here: it saves the typed text into the bookmark and leaves edit mode. Every one of these
     * clicks is then forwarded to clickHandler together with this row, so the owner can tell which
     * view and which row were hit.
     */
    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v) {
            if (v.getId() == R.id.CONFIRM_BUTTON) {
                String editedText = nameEditText.getText().toString();
                bookmark.changeName(editedText);
                nameEditText.setText(editedText);
                nameEditText.setEnabled(false);
                stopEditing();
            }

            if (clickHandler != null) {
                clickHandler.onTransition(v, BookMarkItemView.this);
            }
        }
    };
    private InputMethodManager inputMethodManager;

    public BookMarkItemView(Context context, String title,
                            final PageScrollCallback dataListener, List<PageInfo> pageList) {
        super(context);
        this.pageList = pageList;
        fadeOut = new AlphaAnimation(1.0f, 0.0f);
        fadeOut.setDuration(100);

        fadeIn = new AlphaAnimation(0.0f, 1.0f);
        fadeIn.setDuration(4000);

        // Example: a non-tablet screen of 411 x 820 dp sets the flag, while 411 x 780 dp, or any
        // tablet, leaves it false.
        if (ScreenUtils.getScreenWidthDp(context) > 400 && !ScreenUtils.isTablet(context)) {
            if (ScreenUtils.getScreenHeightDp(context) > 800) {
                isLargeScreen = true;
            }
        } else {
            isLargeScreen = false;
        }
        this.dataListener = dataListener;
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        bookTitle = title;
        // Attaches the inflated layout to this view itself, so findViews has to run after this
        // call to find the children.
        inflater.inflate(R.layout.BOOKMARK_ITEM, this, true);
        findViews();

        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    public void setActionListener(BookmarkDialog.BookmarkListener listener) {
        actionListener = listener;
    }

    /**
     * Returns the row to read-only mode: it hides confirm, cancel and clear, and fades the page
     * number, edit and delete icons back in. It reloads the saved name, which drops any text typed
     * but not confirmed, and clears the bookmark's edit flag. It is reached from bind, from cancel
     * and after confirm.
     */
    public void stopEditing() {
        nameEditText.setEnabled(false);
        setFadeVisible(confirmButton, false);
        setFadeVisible(cancelButton, false);
        setFadeVisible(clearIcon, false);
        setFadeVisible(pageNumberView, true);
        setFadeVisible(editIcon, true);
        setFadeVisible(deleteIcon, true);
        if (isLargeScreen)
            subtitleView.setVisibility(View.VISIBLE);
        nameEditText.setText(bookmark.getSaveName());
        nameEditText.setBackgroundColor(Color.parseColor("#22505050"));
        bookmark.setIsedit(false);
    }

    private void startEditing() {
        confirmButton.setVisibility(View.VISIBLE);
        cancelButton.setVisibility(View.VISIBLE);
        nameEditText.setEnabled(true);
        nameEditText.requestFocus();
        nameEditText.selectAll();
        nameEditText.setBackgroundColor(Color.parseColor("#55505050"));
        clearIcon.setVisibility(VISIBLE);
        bookmark.setIsedit(true);

        // show or hide the soft keyboard with the focus
        nameEditText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);

                } else {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }
                inputMethodManager.toggleSoftInput(0, 0);
            }
        });
    }

    /**
     * Puts the row into rename mode, the inverse of stopEditing. It marks the bookmark as editing
     * so that a later bind restores this state, swaps the page number and icons for confirm,
     * cancel and clear, and selects the whole name so that typing replaces it.
     */
    private void showEditState() {
        bookmark.setIsedit(true);
        setFadeVisible(confirmButton, true);
        setFadeVisible(cancelButton, true);
        setFadeVisible(clearIcon, true);
        setFadeVisible(pageNumberView, false);
        setFadeVisible(editIcon, false);
        setFadeVisible(deleteIcon, false);
        nameEditText.setEnabled(true);
        nameEditText.selectAll();
        nameEditText.requestFocus();
        if (isLargeScreen) {
            subtitleView.setVisibility(View.GONE);
        }

        nameEditText.setBackgroundColor(Color.parseColor("#55505050"));
    }

    /**
     * Only showing is animated, with the platform fade-in; hiding uses GONE, so the view also
     * gives up its layout space.
     */
    private void setFadeVisible(View v, boolean isVisible) {
        if (isVisible) {
            v.startAnimation(AnimationUtils.loadAnimation(v.getContext(), android.R.anim.fade_in));
            v.setVisibility(View.VISIBLE);
        } else {
            v.setVisibility(View.GONE);
        }
    }

    public void setSelectedState(boolean state) {
    }

    /**
     * Looks up the children of the inflated layout and attaches their listeners; the name field
     * starts disabled, so it stays read-only until showEditState runs.
     */
    private void findViews() {
        nameEditText = (EditText) findViewById(R.id.NAME_EDIT_TEXT);
        subtitleView = (TextView) findViewById(R.id.SUBTITLE_VIEW);
        nameEditText.setEnabled(false);

        clearIcon = (ImageView) findViewById(R.id.CLEAR_ICON);
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties only the field; the bookmark keeps its saved name until confirm, and
                // cancel brings that name back.
                nameEditText.setText("");
            }
        });
        pageNumberView = (TextView) findViewById(R.id.PAGE_NUMBER_VIEW);

        leftPageImage = (ImageView) findViewById(R.id.LEFT_PAGE_IMAGE);
        rightPageImage = (ImageView) findViewById(R.id.RIGHT_PAGE_IMAGE);
        editIcon = (ImageView) findViewById(R.id.EDIT_ICON);
        deleteIcon = (ImageView) findViewById(R.id.DELETE_ICON);

        leftPageImage.setOnClickListener(clickListener);
        rightPageImage.setOnClickListener(clickListener);
        deleteIcon.setOnClickListener(clickListener);
        // Enters rename mode and tells actionListener; the cancel button below undoes this through
        // stopEditing and onDisable.
        editIcon.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                showEditState();
                if (actionListener != null) {
                    actionListener.onEdit(bookmark);
                }
            }
        });

        confirmButton = (Button) findViewById(R.id.CONFIRM_BUTTON);
        confirmButton.setOnClickListener(clickListener);
        cancelButton = (Button) findViewById(R.id.CANCEL_BUTTON);
        cancelButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {
                stopEditing();
                if (actionListener != null) {
                    actionListener.onDisable(bookmark);
                }
            }
        });
    }

    public void setClickHandler(TransitionListener clickHandler) {
        this.clickHandler = clickHandler;
    }

    public void reset() {
    }

    /**
     * Fills the row from a bookmark and picks the facing-page thumbnails; the views found in the
     * constructor must already exist.
     */
    public void bind(final BookMarksInfo bookmark) {
        this.bookmark = bookmark;
        final int presentIndex = bookmark.getPresentInfex();
        // The displayed number comes from getPresentInfex, while the thumbnails are chosen from
        // getSourceIndex below.
        pageNumberView.setText("" + presentIndex);
        nameEditText.setText(bookmark.getSaveName());
        subtitleView.setText(bookTitle + "\n"
                + ScreenUtils.formatDate(bookmark.getDate(), "MMM dd,yyyy"));

        int presentPosition = bookmark.getSourceIndex();

        // Rounds the source index up to an even number for the right page, and the left page is
        // the one just before it. Example: index 5 gives oddOffset 1, rightIndex (2 + 1) * 2 = 6
        // and leftIndex 5; index 4 gives rightIndex 4 and leftIndex 3; index 0 gives rightIndex 0
        // and leftIndex -1.
        int oddOffset = presentPosition % 2;
        int rightIndex = (presentPosition / 2 + oddOffset) * 2;
        int leftIndex = rightIndex - 1;

        // The left side needs leftIndex of at least 1, so page 0 never appears there. A page
        // without a file path skips loading and leaves whatever the image view showed before.
        if (leftIndex - 1 >= 0 && leftIndex < pageList.size() && pageList.get(leftIndex).getFilePath() != null) {
            File leftFile = new File(pageList.get(leftIndex).getFilePath());

            // Loads the page thumbnail by an enfile-prefixed path, using memory-only cache
            // options.
            ImageLoader
                    .getInstance()
                    .displayImage(
                            "enfile://" + PdfIssueViewer.getThumbnailFile(leftFile),
                            leftPageImage,
                            ImageCacheManager.getInstance().getMemoryOnlyOptions());

        }

        // Index 0 passes this check, so the first page appears alone on the right side.
        if (rightIndex >= 0 && rightIndex < pageList.size() && pageList.get(rightIndex).getFilePath() != null) {
            File rightFile = new File(pageList.get(rightIndex).getFilePath());

            ImageLoader
                    .getInstance()
                    .displayImage(
                            "enfile://" + PdfIssueViewer.getThumbnailFile(rightFile),
                            rightPageImage,
                            ImageCacheManager.getInstance().getMemoryOnlyOptions());
        }

        // Restores the look from the bookmark's own flag, so a reused row does not keep the edit
        // state of the bookmark it showed before.
        if (bookmark.isEdit()) {
            showEditState();
        } else {
            stopEditing();
        }
    }

    public BookMarksInfo getBookmark() {
        return bookmark;
    }
}

/*
 * Renders one saved bookmark as a row with an editable name, page label, sync date and thumbnails
 * of the pages that form its spread. bindBookmark fills the row from a bookmark and the page list
 * given at construction, then picks view mode or edit mode from the bookmark's edit flag. The edit
 * icon switches to edit mode, confirm stores the typed name and cancel restores view mode, and the
 * bookmark's edit flag is kept in step with each switch. Confirm, menu and thumbnail taps go to
 * the TransitionListener, while edit and cancel are reported to the UserBookmarkListener.
 */
package melnevex.lib.ui.custom;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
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

import melnevex.lib.ImageCacheManager;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.ScreenUtils;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.ookbeeme.service.libraryapi.model.UserSyncBookMarkInfo;
import melnevex.lib.ui.UserBookmarkDialog;
import melnevex.lib.ui.listener.TransitionListener;
import pager.callback.PageScrollCallback;

public class BookmarkView extends LinearLayout
{
    private EditText            nameEdit;

    private Button              confirmButton;

    private ImageView           editIcon;

    private ImageView           menuIcon;

    private Button              cancelButton;

    private TextView            pageText;

    private TextView            dateText;

    private ImageView           leftImage;

    private ImageView           clearIcon;

    private ImageView           rightImage;

    private TransitionListener  actionListener;

    private String              infoPrefix;

    private ImageLoader         imageLoader;

    /**
     * Receives onEdit when editing starts and onDisable when it is cancelled; when null, those
     * events are dropped.
     */
    public UserBookmarkDialog.UserBookmarkListener listener;

    private InputMethodManager  inputMethodManager;

    private String              defaultName;

    private List<PageInfo>      pages;

    private PageScrollCallback  callback;

    public BookmarkView(Context context, String defaultMarkName, String infoPrefix,
            PageScrollCallback myPageScrollCallback, List<PageInfo> mergedPages)
    {
        super(context);
        pages = mergedPages;
        fadeOutAnimation = new AlphaAnimation(1, 0);
        fadeOutAnimation.setDuration(100);
        fadeInAnimation = new AlphaAnimation(0, 1);
        fadeInAnimation.setDuration(4000);
        // largeScreen becomes true only on a non-phone screen more than 400 wide and more than 800
        // high; it decides whether the date text is forced visible when switching modes.
        if (ScreenUtils.getScreenWidth(context) > 400 && !ScreenUtils.isPhone(context))
        {
            if (ScreenUtils.getScreenHeight(context) > 800)
            {
                largeScreen = true;
            }
        } else
        {
            largeScreen = false;
        }

        this.callback = myPageScrollCallback;
        LayoutInflater inflater = (LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.defaultName = defaultMarkName;
        this.infoPrefix = infoPrefix;
        // The layout is inflated into this view before bindViews, since bindViews looks up each
        // child by id in it.
        inflater.inflate(melnevex.lib.R.layout.bookmark_item, this, true);
        bindViews();
        inputMethodManager = (InputMethodManager)context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    private UserSyncBookMarkInfo markInfo;

    private AlphaAnimation       fadeOutAnimation;

    private AlphaAnimation       fadeInAnimation;

    private boolean              largeScreen = false;

    public void onUpdate()
    {
    }

    public void setListener(UserBookmarkDialog.UserBookmarkListener callback)
    {
        this.listener = callback;
    }

    public void onEditToggled(boolean isEdit)
    {
    }

    private OnClickListener clickListener = new OnClickListener() {
        public void onClick(View v)
        {
            // Confirm copies the typed text into the bookmark, so an empty entry is stored as the
            // empty string and setViewMode then displays defaultName in its place.
            if (v.getId() == melnevex.lib.R.id.bookmark_confirm_button)
            {
                String userMarkName = nameEdit.getText().toString();
                markInfo.setMarkName(userMarkName);
                nameEdit.setText(userMarkName);
                nameEdit.setEnabled(false);
                setViewMode();
            }
            // Runs for every view sharing this listener (both thumbnails, the menu icon and
            // confirm), after any confirm handling above.
            if (actionListener != null)
            {
                actionListener.onTransition(v, BookmarkView.this);
            }
        }
    };

    /**
     * Switches the row to read-only display: edit controls are removed with GONE, page text and
     * icons fade in, the name field is refilled from the bookmark, and the bookmark's edit flag is
     * cleared.
     */
    public void setViewMode()
    {
        nameEdit.setEnabled(false);
        setViewShown(confirmButton, false);
        setViewShown(cancelButton, false);
        setViewShown(clearIcon, false);
        setViewShown(pageText, true);
        setViewShown(editIcon, true);
        setViewShown(menuIcon, true);
        if (largeScreen)
        {
            dateText.setVisibility(VISIBLE);
        }
        if ("".equals(markInfo.getMarkName()))
        {
            nameEdit.setText(defaultName);
        } else
        {
            nameEdit.setText(markInfo.getMarkName());
        }
        nameEdit.setBackgroundColor(Color.parseColor("#22505050"));
        markInfo.setIsedit(false);
    }

    private void beginEditing()
    {
        confirmButton.setVisibility(VISIBLE);
        cancelButton.setVisibility(VISIBLE);
        nameEdit.setEnabled(true);
        nameEdit.requestFocus();
        nameEdit.selectAll();
        nameEdit.setBackgroundColor(Color.parseColor("#55505050"));
        clearIcon.setVisibility(View.VISIBLE);
        markInfo.setIsedit(true);
        nameEdit.setOnFocusChangeListener(new OnFocusChangeListener() {

            @Override
            public void onFocusChange(View v, boolean hasFocus)
            {
                if (hasFocus)
                {
                    inputMethodManager.showSoftInput(v, InputMethodManager.SHOW_IMPLICIT);
                } else
                {
                    inputMethodManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
                }

                inputMethodManager.toggleSoftInput(0, 0);
            }
        });
    }

    /**
     * The mirror of setViewMode: sets the bookmark's edit flag first, then shows confirm, cancel
     * and clear, hides the page text and both icons, and selects the whole name so typing replaces
     * it.
     */
    private void showEditControls()
    {
        markInfo.setIsedit(true);

        setViewShown(confirmButton, true);
        setViewShown(cancelButton, true);
        setViewShown(clearIcon, true);

        setViewShown(pageText, false);
        setViewShown(editIcon, false);
        setViewShown(menuIcon, false);

        nameEdit.setEnabled(true);
        nameEdit.selectAll();
        nameEdit.requestFocus();
        if (largeScreen)
        {
            dateText.setVisibility(VISIBLE);
        }
        nameEdit.setBackgroundColor(Color.parseColor("#55505050"));
    }

    /**
     * Showing plays the platform fade-in before making the view visible; hiding sets GONE at once
     * with no animation, so the view also stops taking layout space.
     */
    private void setViewShown(View view, boolean visible)
    {
        if (visible)
        {
            Animation animation = AnimationUtils.loadAnimation(view.getContext(), android.R.anim.fade_in);
            view.startAnimation(animation);
            view.setVisibility(VISIBLE);
        } else
        {
            view.setVisibility(GONE);
        }
    }

    private void bindViews()
    {
        nameEdit = (EditText)findViewById(melnevex.lib.R.id.bookmark_name_edit);
        dateText = (TextView)findViewById(melnevex.lib.R.id.bookmark_date_text);
        nameEdit.setEnabled(false);
        clearIcon = (ImageView)findViewById(melnevex.lib.R.id.bookmark_clear_icon);
        clearIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Clearing leaves the field empty; if it is then confirmed, the empty name makes
                // setViewMode show defaultName.
                nameEdit.setText("");

            }
        });
        pageText = (TextView)findViewById(melnevex.lib.R.id.bookmark_page_text);
        leftImage = (ImageView)findViewById(melnevex.lib.R.id.bookmark_left_image);
        rightImage = (ImageView)findViewById(melnevex.lib.R.id.bookmark_right_image);
        editIcon = (ImageView)findViewById(melnevex.lib.R.id.bookmark_edit_icon);
        menuIcon = (ImageView)findViewById(melnevex.lib.R.id.bookmark_menu_icon);
        leftImage.setOnClickListener(clickListener);
        rightImage.setOnClickListener(clickListener);
        menuIcon.setOnClickListener(clickListener);
        editIcon.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v)
            {
                // Edit mode is entered before the listener hears of it, so the listener sees the
                // bookmark with its edit flag already set.
                showEditControls();
                if (listener != null)
                {
                    listener.onEdit(markInfo);
                }
            }
        });

        confirmButton = (Button)findViewById(melnevex.lib.R.id.bookmark_confirm_button);
        confirmButton.setOnClickListener(clickListener);

        cancelButton = (Button)findViewById(melnevex.lib.R.id.bookmark_cancel_button);
        cancelButton.setOnClickListener(new OnClickListener() {
            public void onClick(View v)
            {
                // Cancel discards the typed text: setViewMode reloads the name from the bookmark,
                // which was not changed.
                setViewMode();
                if (listener != null)
                {
                    listener.onDisable(markInfo);
                }
            }
        });
    }

    public void setActionListener(TransitionListener listener)
    {
        this.actionListener = listener;
    }

    /**
     * Any exception thrown while binding is caught and discarded, leaving in place whatever was
     * set before it.
     */
    public void bindBookmark(UserSyncBookMarkInfo markInfo, PListInfo plistInfo)
    {
        try
        {
            this.markInfo = markInfo;

            int displayNum = markInfo.getPageindex() + 1;
            String pageName = plistInfo.getPage(markInfo.getPageindex()).getPageName();
            // An empty page name falls back to the one-based page number: page index 4 is shown as
            // 5.
            pageName = pageName.isEmpty() ? displayNum + "" : pageName;
            pageText.setText(pageName);
            if ("".equals(this.markInfo.getMarkName()))
            {
                nameEdit.setText(defaultName);
            } else
            {
                nameEdit.setText(this.markInfo.getMarkName());
            }
            dateText.setText(infoPrefix + "\n"
                    + ScreenUtils.formatDate(markInfo.getDateOfSyncLastDate(), "MMM dd,yyyy"));

            int pageIndex = markInfo.getPageindex();

            // Maps the page to its spread, with odd indexes rounding up to the next even right
            // page. Index 4 gives rightIndex 2, right page 4 and left page 3; index 5 gives
            // rightIndex 3, right page 6 and left page 5.
            int rightIndex = pageIndex / 2 + pageIndex % 2;

            int rightPage = rightIndex * 2;
            int leftPage = rightPage - 1;

            // The left thumbnail loads only when leftPage is at least 1 and in range, so index 0
            // (left page -1) shows only the right one; files are read through the enfile scheme
            // with memory-only caching.
            if ((leftPage - 1) >= 0 && leftPage < pages.size() && pages.get(leftPage).getFilePath() != null)
            {
                File leftThumbnail = new File(pages.get(leftPage).getFilePath());
                ImageLoader.getInstance().displayImage(
                        "enfile://" + PdfIssueViewer.getThumbnailFile(leftThumbnail),
                        leftImage, ImageCacheManager.getInstance().getMemoryOnlyOptions());
            }
            // The right page needs only a valid index and a file path; when either check fails,
            // the image view keeps whatever it showed before.
            if (rightPage >= 0 && rightPage < pages.size())
            {
                if (pages.get(rightPage).getFilePath() != null)
                {

                    File rightThumbnail = new File(pages.get(rightPage).getFilePath());

                    ImageLoader.getInstance().displayImage(
                            "enfile://" + PdfIssueViewer.getThumbnailFile(rightThumbnail),
                            rightImage, ImageCacheManager.getInstance().getMemoryOnlyOptions());

                }
            }

            // The stored edit flag restores the mode, so a row rebound while editing comes back in
            // edit mode.
            if (markInfo.isEdit())
            {
                showEditControls();
            } else
            {
                setViewMode();
            }
        } catch (Exception ex)
        {

        }

    }

    public UserSyncBookMarkInfo getMarkInfo()
    {
        return this.markInfo;
    }
}

/*
 * Shows one entry of the user's library in a RecyclerView and opens, downloads or describes it on
 * request. A tap on the row reloads the entry from the local library database by issue code for
 * the current user and opens it, through the audio helper for audiobooks and through OpeningDialog
 * otherwise. The menu and action buttons go through a throttled listener to a FormatMenu whose
 * callbacks open the entry, enqueue a download in a chosen format, show its info page, or remove
 * it from the download queue. The download and audio listeners record completion when content
 * finishes. bindItem sets libraryInfo, item and issueCode, which all of these read, so it must run
 * before any tap.
 */
package melnevex.libv3.ui.contentitem;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.appconfig.AppConfig;

import melnevex.lib.BaseIssue;
import melnevex.lib.DownloadQueue;
import melnevex.lib.EpubLoader;
import melnevex.lib.PdfIssueViewer;
import melnevex.lib.adapter.IssueListAdapter;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.database.OrmUserLibraryDatabaseManager;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.ui.FormatMenu;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.list.BadgeTransformation;
import melnevex.lib.ui.listener.ThrottledClickListener;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.v3.audio.ObAudioBook;
import melnevex.lib.v3.audio.ObAudioController;
import melnevex.lib.v3.audio.ObAudioControllerListener;
import melnevex.lib.v3.audio.ObAudioUtil;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.adapter.mylibrary.UserLibraryInfo;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.libv3.R;
import melnevex.libv3.service.shop.ObMeFreeRequestResult;
import melnevex.libv3.service.shop.ObServiceContext;
import melnevex.libv3.ui.base.dialog.OpeningDialog;
import melnevex.libv3.ui.base.fragments.ScreenHolder;
import melnevex.libv3.ui.feature.ContentItem;
import melnevex.libv3.utilities.DeepLinkRouter2;
import melnevex.libv3.utilities.LibraryDownloadUtils;

public class LibraryItemViewHolder extends RecyclerView.ViewHolder {

    protected View rootView;
    protected ImageView coverImage;
    private Context context;
    private UserLibraryInfo libraryInfo;
    private View menuButton;
    private View actionButton;
    private String issueCode;
    private TextView titleView;
    private TextView subtitleView;
    private ContentType contentType;
    /**
     * Stored by setPosition for subclasses, and not read in this class.
     */
    protected int position;
    private FragmentActivity activity;
    private ContentItem item;
    private FormatMenu actionDialog;
    /**
     * Runs the audio opener, the info deep link and the free-access request.
     */
    private ErrorHandlingSpiceManager callback;

    private View.OnClickListener clickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // The refresh indicator is turned on before the database lookup, so the user sees
            // progress while the entry is fetched and opened.
            ScreenHolder.getInstance().getScreen().setRefreshing(true, true);
            // The entry is read again from the database on each tap rather than reused from
            // libraryInfo, so the open uses the stored record as it is at tap time.
            final UserLibraryInfo info = OrmUserLibraryDatabaseManager.getInstance(v.getContext(), UserManager.getInstance().getSession().getAccount().getUserId())
                    .getUserLibraryInfo(issueCode);
            openLibraryItem(info);
        }
    };

    private ThrottledClickListener menuListener = new ThrottledClickListener() {
        @Override
        public void onThrottledClick(View v) {
            // The more and action buttons anchor the menu to themselves, while the wider menu
            // layout anchors it to the action button.
            if (v.getId() == R.id.more_button || v.getId() == R.id.action_button) {
                showPopupMenu(v);
            } else if (v.getId() == R.id.menu_layout) {
                showPopupMenu(actionButton);
            }
        }
    };

    /**
     * Only onInfoLoaded acts, and the other callbacks are left empty. The issue item passed in
     * must be a UserLibraryInfo, because it is cast before being marked complete.
     */
    protected ViewerDownloadListener downloadListener = new ViewerDownloadListener() {
        @Override
        public void onInfoLoaded(final IssueItem issueItem, final ContentFormat format) {
            ((UserLibraryInfo) issueItem).setComplete(true);
            // Completion is also saved in shared preferences under the issue code and format, so
            // it is kept outside this in-memory record.
            SharedPreferenceUtils.setDownloadComplete(context, issueItem.getIssueCode(), format, true);
        }

        @Override
        public void onStart() {

        }

        @Override
        public void onLoading(final boolean hasInfo) {

        }

        @Override
        public void onFinish() {

        }
    };

    private ObAudioControllerListener audioListener = new ObAudioControllerListener() {
        @Override
        public void onStartDownloadAudioBook(final ObAudioBook obAudioBook) {

        }

        @Override
        public void onDownloadedAudioBook(final ObAudioBook obAudioBook) {
            LibraryDownloadUtils.getLibraryUtils().setShouldUseCacheData(false);
            LibraryDownloadUtils.getLibraryUtils().setDownloadComplete(obAudioBook.getIssueCode(), ContentFormat.Audio, true);
            ScreenHolder.getInstance().getScreen().setRefreshing(true, false);
        }

        @Override
        public void onReadyToOpenAudioBook(final ObAudioBook obAudioBook) {

        }

        @Override
        public void onError(final int errorCode) {

        }

        // Always returns false, so the audio controller is never asked to cancel from this holder.
        @Override
        public boolean isCancelProcess() {
            return false;
        }
    };

    /**
     * Overridable, so subclasses can supply a different row listener. The constructor calls it
     * before bindViews and before any subclass field is initialised.
     */
    protected View.OnClickListener getClickListener(){
        return clickListener;
    }

    /**
     * The row-level click listener is attached here once, while the button listeners are attached
     * in bindItem.
     */
    public LibraryItemViewHolder(View rootView, FragmentActivity activity, ErrorHandlingSpiceManager callback, ContentType contentType) {
        super(rootView);
        this.rootView = rootView;
        rootView.setOnClickListener(getClickListener());
        this.context = rootView.getContext();
        this.callback = callback;
        this.contentType = contentType;
        this.activity = activity;
        bindViews(rootView);
    }

    /**
     * Subclasses may override this to bind extra views. The base version only looks up the cover,
     * the texts and the two menu views.
     */
    protected void bindViews(View v) {
        coverImage = (ImageView) v.findViewById(R.id.cover_image);
        titleView = (TextView) v.findViewById(R.id.title_text);
        subtitleView = (TextView) v.findViewById(R.id.subtitle_text);
        menuButton = v.findViewById(R.id.menu_layout);
        actionButton = v.findViewById(R.id.action_button);
    }

    /**
     * Both the action button and the menu layout are given menuListener on each bind. The item's
     * data must be a UserLibraryInfo, and its content type replaces the one given to the
     * constructor.
     */
    public void bindItem(ContentItem item) {
        this.item = item;
        actionButton.setOnClickListener(menuListener);
        menuButton.setOnClickListener(menuListener);

        libraryInfo = (UserLibraryInfo) this.item.getData();
        contentType = item.getContentType();
        // The issue code used for database lookups comes from the item's content id.
        this.issueCode = this.item.getContentId();

        titleView.setText(this.item.getTitle());
        subtitleView.setText(this.item.getSubtitle());
        coverImage.setImageBitmap(null);

        // BadgeTransformation draws on the cover using the sample flag and whether the active
        // format is complete. Clearing the bitmap first keeps a recycled row from showing the old
        // cover while loading.
        Glide.with(context).load(this.item.getImageUrl())
                .transform(new com.bumptech.glide.load.resource.bitmap.BitmapTransformation[]{new BadgeTransformation(context, libraryInfo.isSample(),
                        LibraryDownloadUtils.getLibraryUtils().isCompleteInfo(libraryInfo, libraryInfo.getActiveFormat()))})
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.SOURCE).animate(android.R.anim.fade_in).into(coverImage);
    }

    public ImageView getCoverImage() {
        return coverImage;
    }

    public void setPosition(int position) {
        this.position = position;
    }

    private void openLibraryItem(UserLibraryInfo info) {
        // Audiobooks go through the audio helper with the shared spice manager. All other types
        // are marked as coming from an action point and opened with their mature-content flag.
        if (info.getContentType() == ContentType.AUDIO) {
            ObAudioUtil.openAudiobook(activity, info, callback, new OpeningDialog(itemView.getContext()));
        } else {
            OpeningDialog openingDialog = new OpeningDialog(itemView.getContext());
            info.setIsFromActionPoint(true);
            openingDialog.openContent(activity, info, info.isMatureContent());
        }
    }

    /**
     * True only when at least two of PDF, EPUB and Ixvavel are set. For example, PDF plus EPUB
     * gives 2, which returns true, while a single format gives 1, which returns false.
     */
    private boolean hasMultipleFormats(UserLibraryInfo info) {
        int formatCount = 0;
        if (info.isPDFFormat()) {
            ++formatCount;
        }
        if (info.isEpubFormat()) {
            ++formatCount;
        }
        if (info.isIxvavelFormat()) {
            ++formatCount;
        }
        return formatCount > 1;
    }

    protected void showPopupMenu(final View v) {
        OrmUserLibraryDatabaseManager.getInstance(v.getContext(), UserManager.getInstance().getSession().getAccount().getUserId());
        // A new FormatMenu is built on every tap, using the libraryInfo from the last bind.
        actionDialog = new FormatMenu(v.getContext(), v, libraryInfo, true);
        actionDialog.setListener(new FormatMenu.FormatMenuListener() {
            @Override
            public void onOpen() {
                openLibraryItem(libraryInfo);
            }

            @Override
            public void onDelete() {

                // Despite the callback's name, it opens a format chooser in purchase mode and
                // queues a loader for the chosen format.
                LibraryDownloadUtils.getLibraryUtils().showFormatChooser(activity, libraryInfo, new LibraryDownloadUtils.FormatSelectedListener() {
                    @Override
                    public void onFormatSelected(ContentFormat format) {
                        BaseIssue issue;
                        // Audio gets an audio controller, Epub an EPUB loader, and any other
                        // format falls through to the PDF viewer, keyed by the current user id.
                        if(format.equals(ContentFormat.Audio)){
                            issue = new ObAudioController(itemView.getContext(), libraryInfo, audioListener);
                        } else if(format.equals(ContentFormat.Epub)){
                            issue = new EpubLoader(itemView.getContext(), libraryInfo, downloadListener);
                        }else{
                            issue = new PdfIssueViewer(AppSession.getInstance().getStorage().getUserId(), itemView.getContext(), libraryInfo, downloadListener, false);
                        }
                        // The queue entry uses the loader's own issue code, the entry's content
                        // type and the chosen format.
                        DownloadQueue.getInstance().addToQueue(new melnevex.lib.download.ContentItem(issue.getInfo().getIssueCode(), libraryInfo.getContentType(), issue, format), false);
                    }
                }, IssueListAdapter.MODE_PURCHASE);
            }

            @Override
            public void onInfo() {
                // SKILLLANE entries whose data is a UserLibraryInfo open through the library
                // utilities. A SKILLLANE entry with other data does nothing, and every other type
                // deep-links to its info page with its route data.
                if(item.getContentType() == ContentType.SKILLLANE){
                    if(item.getData() instanceof UserLibraryInfo) {
                        UserLibraryInfo info = (UserLibraryInfo) item.getData();
                        LibraryDownloadUtils.getLibraryUtils().openLibraryItem(info, activity, callback);
                    }
                }else {
                    DeepLinkRouter2.openLinkWithSublist(item.getContentId(), context.getResources().getString(R.string.info_title),
                            null, 0, activity, callback,
                            contentType.getIntValue(), item.getRouteData());
                }
            }

            @Override
            public void onUpdate() {
                // Only the queued download for this issue code is removed, and nothing is started
                // here.
                BaseLibraryUtils.removeFromDownloadQueue(libraryInfo.getIssueCode());
            }
        });
        actionDialog.show();
    }


    /**
     * Follows the same rules as the book row's free-access check, except that the folder name is
     * read from the MelnevexConfig context and the request runs on this holder's spice manager.
     * Results use the same per-issue cache key and are kept for five minutes.
     */
    public void checkFreeAccess(String issueCode, int contentType, com.octo.android.robospice.request.listener.RequestListener<ObMeFreeRequestResult> listener) {

        if (!MelnevexConfig.getInstance().getContext().getResources().getString(R.string.folder_name).equals(StorageManager.folderName)) {
            return;
        }
        com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest request;

        if (contentType == ContentType.BOOK.getIntValue() || contentType == ContentType.DISNEYBOOK.getIntValue() || contentType == ContentType.NOVEL.getIntValue()) {
            request = ObServiceContext.getInstance().requestMelnevexMeFreeForBook(issueCode, StorageManager.folderName);
        } else {
            request = ObServiceContext.getInstance().requestGetMelnevexMeFree(issueCode, StorageManager.folderName);
        }
        callback.execute(request, "key_is_can_jump_to_melnevex_me" + issueCode, AppConfig.Timeouts.TIMEOUT_FIVE_MINUTES_MS, listener);
    }

}

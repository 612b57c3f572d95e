/*
 * Shows a title-less, cancelable dialog that lists the music service's chapters in a RecyclerView
 * over an optional background bitmap, with a toggle between normal and chapter-editing modes. The
 * constructor inflates the layout, gathers the player controls into a DialogChapterHolder and
 * builds the adapter. When the window attaches, the holder is passed to the subclass through
 * eventDialogChapterCreate so that the subclass can drive those controls. Chapter taps coming from
 * the adapter are filtered here and forwarded to the AudioPlaybackListener, which carries out the
 * select, delete and download actions.
 */
package melnevex.lib.v3.audio.player;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.SimpleItemAnimator;

import melnevex.lib.R;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public abstract class DialogChapter extends Dialog {
    private DialogChapterHolder dialogChapterHolder;
    private RecyclerView mChapterRecycleView;
    private ImageView mImgview_cancel;
    private ImageView mBackgroundImageView;
    private TextView mEditChaptersTextView;
    private Context mContext;
    private MusicService mMusicService;
    private AudioPlaybackListener mAudioPlaybackListener;
    private Bitmap mBackgroundBitmap;

    private boolean mIsEditChapters = false;
    private boolean mAudioBookIsDownloaded = false;

    /**
     * Order matters: the window feature must be requested before setContentView, and initView must
     * run before initValue because initValue uses the views that initView looks up. musicService
     * must be non-null, since setAdapter reads its audio list straight away.
     */
    public DialogChapter(Context context, MusicService musicService, AudioPlaybackListener audioPlaybackListener, Bitmap backgroundBitmap) {
        super(context);
        this.mContext = context;
        this.mMusicService = musicService;
        this.mAudioPlaybackListener = audioPlaybackListener;
        this.mBackgroundBitmap = backgroundBitmap;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_chapter);
        setCancelable(true);
        initView();
        initValue();
    }

    public void setAudioBookIsDownloaded(boolean isDownloaded) {
        this.mAudioBookIsDownloaded = isDownloaded;
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Deferring the callback to attach time means the subclass gets a holder whose views and
        // adapter are already set up; it runs each time the dialog's window is attached.
        this.eventDialogChapterCreate(dialogChapterHolder);
    }

    private void initView() {
        mChapterRecycleView = findViewById(R.id.chapter_recycler_view);
        mImgview_cancel = findViewById(R.id.chapter_cancel_image);
        mBackgroundImageView = findViewById(R.id.background_image);
        mEditChaptersTextView = findViewById(R.id.edit_chapters_text);

        // The holder bundles the player controls so a subclass can bind them without reaching this
        // class's private fields.
        dialogChapterHolder = new DialogChapterHolder();

        dialogChapterHolder.bookNameTextView = findViewById(R.id.book_name_text);
        dialogChapterHolder.chapterTextView = findViewById(R.id.chapter_text);
        dialogChapterHolder.previousImageView = findViewById(R.id.previous_image);
        dialogChapterHolder.playSoundImageView = findViewById(R.id.play_sound_image);
        dialogChapterHolder.nextImageView = findViewById(R.id.next_image);
        dialogChapterHolder.dialogAudioSeekBar = findViewById(R.id.dialog_audio_seek_bar);
        dialogChapterHolder.currentTimeTextView = findViewById(R.id.current_time_text);
        dialogChapterHolder.durationTimeTextView = findViewById(R.id.duration_time_text);
        dialogChapterHolder.alphaOverlayFrameLayout = findViewById(R.id.alpha_overlay_layout);

        dialogChapterHolder.playSoundImageView.setSoundEffectsEnabled(false);
        dialogChapterHolder.nextImageView.setSoundEffectsEnabled(false);
        dialogChapterHolder.previousImageView.setSoundEffectsEnabled(false);
    }

    private void initValue() {
        if (mBackgroundBitmap != null) {
            mBackgroundImageView.setImageBitmap(mBackgroundBitmap);
        }
        mImgview_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dismiss();
            }
        });
        mEditChaptersTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each click flips the mode and swaps the label between the edit and done strings.
                // The adapter is then told, so it rebinds every row with or without delete icons.
                if (mIsEditChapters) {
                    mIsEditChapters = false;
                    mEditChaptersTextView.setText(mContext.getString(R.string.edit_chapters));
                } else {
                    mIsEditChapters = true;
                    mEditChaptersTextView.setText(mContext.getString(R.string.done_editing_chapters));
                }

                if (dialogChapterHolder.adapter != null) {
                    dialogChapterHolder.adapter.setModeEditChapters(mIsEditChapters);
                }
            }
        });
        mChapterRecycleView.setSoundEffectsEnabled(false);
        mChapterRecycleView.setLayoutManager(new LinearLayoutManager(mContext));
        // Change animations are turned off so that the full rebind on every mode switch does not
        // cross-fade the rows.
        if (mChapterRecycleView.getItemAnimator() instanceof SimpleItemAnimator) {
            ((SimpleItemAnimator) mChapterRecycleView.getItemAnimator()).setSupportsChangeAnimations(false);
        }
        setAdapter();
    }

    private void setAdapter() {
        // The adapter is created only once and uses the list returned by getAudios(), so later
        // changes to that list show up after notifyDataSetChanged.
        if (dialogChapterHolder.adapter == null) {
            dialogChapterHolder.adapter = new DialogChaptersAdapter(mMusicService, mContext, mMusicService.getAudios());
            dialogChapterHolder.adapter.setOnDialogChapterClickListener(new DialogChaptersAdapter.OnDialogChapterClickListener() {
                @Override
                public void onPlayPauseClick(View view, int chapterIndex) {
                    // A tap is ignored in edit mode, when the chapter is already the one playing,
                    // or when its encrypted file is shorter than getTotal(). For example, a file
                    // of 500 bytes with a total of 800 never reaches selectChapter.
                    if (mIsEditChapters) {
                        return;
                    }
                    ObStreamAudio audio = mMusicService.getAudios().get(chapterIndex);

                    if ((mMusicService.getCurrentChapter() == chapterIndex && mMusicService.isPlaying()) || (audio != null && audio.getEncryptFile().length() < audio.getTotal())) {
                        return;
                    } else {
                        if (mAudioPlaybackListener != null) {
                            mAudioPlaybackListener.selectChapter(chapterIndex);
                        }
                    }
                }

                @Override
                public void onDeleteClick(View view, int chapterIndex) {
                    if (mAudioPlaybackListener != null) {
                        mAudioPlaybackListener.deleteChapter(chapterIndex);
                    }
                }

                @Override
                public void onDownloadClick(View view, int chapterIndex) {
                    if (mAudioPlaybackListener != null) {
                        mAudioPlaybackListener.downloadChapter(chapterIndex);
                    }
                }
            });
            mChapterRecycleView.setAdapter(dialogChapterHolder.adapter);
        } else {
            dialogChapterHolder.adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void dismiss() {
        super.dismiss();
        // Simulating a click on the toggle resets both the flag and the adapter, so the next
        // showing starts in normal mode.
        if (mIsEditChapters) {
            mEditChaptersTextView.performClick();
        }
    }

    public abstract void eventDialogChapterCreate(DialogChapterHolder chapterHolder);


    /**
     * The fields are package-private and are filled in initView; adapter stays null until
     * setAdapter runs.
     */
    public class DialogChapterHolder {
        TextView bookNameTextView;
        TextView chapterTextView;

        ImageView previousImageView;
        ImageView playSoundImageView;
        ImageView nextImageView;

        SeekBar dialogAudioSeekBar;

        DialogChaptersAdapter adapter;

        TextView currentTimeTextView;
        TextView durationTimeTextView;

        RelativeLayout alphaOverlayFrameLayout;
    }
}

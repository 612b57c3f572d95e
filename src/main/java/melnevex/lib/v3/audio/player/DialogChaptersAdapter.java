/*
 * Binds each stream audio in a shared list to a chapter row showing its title, its duration in
 * minutes and seconds, a play or pause icon, and, depending on the mode, either a delete icon or
 * download status. Play/pause, delete and download taps are reported to a single
 * OnDialogChapterClickListener with the row's current position; the adapter starts no playback or
 * download itself. Edit mode is switched through setModeEditChapters, which rebinds every row.
 * Playback state is read from MusicService.getInstance() and from the constructor's service, and
 * download state from the ObAudioDownloader singleton.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

import melnevex.lib.R;
import melnevex.lib.v3.audio.ObAudioDownloader;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public class DialogChaptersAdapter extends RecyclerView.Adapter<DialogChaptersAdapter.ViewHolder> {

    private OnDialogChapterClickListener mListener;

    private MusicService mServe;
    private List<ObStreamAudio> mListObAudios;
    private Context mContext;
    private TimeFormatUtils mTimeFormatUtils;
    private boolean mIsEditChapters = false;

    /**
     * The list is kept by reference, not copied, so getItemCount and binding follow whatever the
     * caller's list holds.
     */
    public DialogChaptersAdapter(MusicService serv, Context context, List<ObStreamAudio> listObAudio) {
        this.mServe = serv;
        this.mContext = context;
        this.mTimeFormatUtils = new TimeFormatUtils();
        this.mListObAudios = listObAudio;
    }

    @Override
    public ViewHolder onCreateViewHolder(final ViewGroup parent, int i) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_dialog_chapter, parent, false);
        return new ViewHolder(v);
    }

    private void hideDeleteChapter(ViewHolder holder) {
        holder.mDeleteChapterImageView.setVisibility(View.GONE);
        // Clearing the listener as well as hiding the icon means a recycled row carries no delete
        // handler left over from another chapter.
        holder.mDeleteChapterImageView.setOnClickListener(null);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int idx) {
        final ObStreamAudio obAudio = mListObAudios.get(idx);

        // A missing audio or service shows a short "unavailable" toast and leaves the row unbound;
        // any exception raised by the toast is swallowed.
        if (obAudio == null || MusicService.getInstance() == null) {
            try {
                if (mContext == null) {
                    return;
                }

                Toast.makeText(mContext, mContext.getString(R.string.audio_unavailable), Toast.LENGTH_SHORT).show();
            } catch (Exception e) {
            }

            return;
        }

        // Set Icon Cover Select
        if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentChapter() == idx && MusicService.getInstance().isPlaying()) {
            // The pause icon marks only the row that is both the current chapter and playing;
            // every other row shows play.
            holder.mCoverSelect.setImageDrawable(ContextCompat.getDrawable(holder.mCoverSelect.getContext(), R.drawable.ic_chapter_pause));
        } else {
            holder.mCoverSelect.setImageDrawable(ContextCompat.getDrawable(holder.mCoverSelect.getContext(), R.drawable.ic_chapter_play));
        }

        // Assign OnClick Listener Set Cover Select
        holder.mCoverSelect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mListener != null) {
                    // The position is read at click time rather than captured as idx, so the
                    // reported index stays correct after items move.
                    mListener.onPlayPauseClick(view, holder.getAdapterPosition());
                }
            }
        });

        // Set Data Title Of Chapter
        holder.mChapterName.setText(obAudio.getTitle());

        // Set Duration Of Chapter
        final String duration = mTimeFormatUtils.longToStringMMSS(obAudio.getDuration() * 1000L);
        // getDuration is treated as seconds and scaled to milliseconds, so 125 becomes 125000
        // before longToStringMMSS formats it.
        holder.mChapterTime.setText(duration);

        // Setup On Edit Chapters Mode
        if (mIsEditChapters) {
            // In edit mode the download controls are hidden but keep their space (INVISIBLE).
            // Delete appears only for a fully downloaded chapter that is not the one currently
            // playing.
            holder.mPrepareDownloadImageView.setVisibility(View.INVISIBLE);
            holder.mProgressDownloadTextView.setVisibility(View.INVISIBLE);

            if (mServe.getCurrentChapter() == idx && mServe.isPlaying()) {
                hideDeleteChapter(holder);
            } else if (obAudio.getEncryptFile().length() >= obAudio.getTotal()) {
                holder.mDeleteChapterImageView.setVisibility(View.VISIBLE);
                holder.mDeleteChapterImageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (mListener != null) {
                            mListener.onDeleteClick(view, holder.getAdapterPosition());
                        }
                    }
                });
            } else hideDeleteChapter(holder);
        } else {
            hideDeleteChapter(holder);

            // A chapter counts as downloaded once its encrypted file's length reaches getTotal();
            // after that, neither download control is shown.
            if (obAudio.getEncryptFile().length() >= obAudio.getTotal()) {
                holder.mPrepareDownloadImageView.setVisibility(View.GONE);
                holder.mProgressDownloadTextView.setVisibility(View.GONE);
            } else {
                // The row being downloaded is matched to the downloader's current audio by
                // encrypted file name, not by object identity.
                if (ObAudioDownloader.getInstance() != null && ObAudioDownloader.getInstance().getCurrentDownloadObStreamAudio() != null && ObAudioDownloader.getInstance().getCurrentDownloadObStreamAudio().getEncryptFile().getName().equals(obAudio.getEncryptFile().getName())) {
                    try {
                        holder.mPrepareDownloadImageView.setVisibility(View.GONE);
                        holder.mProgressDownloadTextView.setVisibility(View.VISIBLE);
                        String downloadPercent = obAudio.getDownloadPercent() + " %";

                        // An unchanged label returns early, and values above 100 are never
                        // written; for example, 42 shows as "42 %".
                        if (downloadPercent.equals(holder.mProgressDownloadTextView.getText().toString())) {
                            return;
                        } else if (obAudio.getDownloadPercent() <= 100) {
                            holder.mProgressDownloadTextView.setText(obAudio.getDownloadPercent() + " %");
                        }
                    } catch (Exception e) {
                    }
                } else if (obAudio.getEncryptFile().length() < obAudio.getTotal() && holder.mPrepareDownloadImageView.getVisibility() != View.VISIBLE) {
                    // The download icon and its listener are set only when the icon is not already
                    // visible, so repeated binds of an idle row skip this work.
                    holder.mPrepareDownloadImageView.setVisibility(View.VISIBLE);
                    holder.mProgressDownloadTextView.setVisibility(View.GONE);
                    holder.mPrepareDownloadImageView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            if (mListener != null) {
                                mListener.onDownloadClick(view, holder.getAdapterPosition());
                            }
                        }
                    });
                }
            }
        }
    }

    @Override
    public int getItemCount() {
        return (mListObAudios.size());
    }

    protected class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView mCoverSelect;
        private TextView mChapterName;
        private TextView mChapterTime;

        private ImageView mPrepareDownloadImageView;
        private TextView mProgressDownloadTextView;

        private ImageView mDeleteChapterImageView;

        public ViewHolder(View view) {
            super(view);
            mCoverSelect = view.findViewById(R.id.cover_select_image);
            mChapterName = view.findViewById(R.id.chapter_name_text);
            mChapterTime = view.findViewById(R.id.chapter_time_text);

            mPrepareDownloadImageView = view.findViewById(R.id.prepare_download_image);
            mProgressDownloadTextView = view.findViewById(R.id.progress_download_text);
            mDeleteChapterImageView = view.findViewById(R.id.delete_chapter_image);
        }
    }

    public void setOnDialogChapterClickListener(OnDialogChapterClickListener listener) {
        mListener = listener;
    }

    public void setModeEditChapters(boolean isEdit) {
        // All rows are rebound because both the delete icon and the download controls depend on
        // the mode.
        mIsEditChapters = isEdit;
        this.notifyDataSetChanged();
    }

    public interface OnDialogChapterClickListener {
        void onPlayPauseClick(View view, int chapterIndex);

        void onDeleteClick(View view, int chapterIndex);

        void onDownloadClick(View view, int chapterIndex);
    }
}

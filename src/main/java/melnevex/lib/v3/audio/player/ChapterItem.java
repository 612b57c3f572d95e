/*
 * Abstract row view for one chapter: it inflates item_chapter into itself, and setInfo fills in
 * title, duration and play icon and picks the download indicator. The indicator compares the
 * encrypted file's length on disk with the chapter total from ObStreamAudio: a complete file hides
 * both indicators, the chapter currently downloading shows a percentage, and any other shorter
 * file shows the prepare-download icon. The play icon asks the MusicService singleton whether this
 * row's position is the current chapter and playing. Subclasses supply goNotifyDataSetChanged.
 */
package melnevex.lib.v3.audio.player;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;

import melnevex.lib.R;
import melnevex.lib.v3.audio.ObAudioChapter;
import melnevex.lib.v3.audio.player.model.ObStreamAudio;

public abstract class ChapterItem extends LinearLayout {
	private Context mContext;
	private ImageView mCoverSelect;
	private TextView mTxt_chapter;
	private TextView txt_time;
	private int mPosition;
	private TimeFormatUtils mTimeFormatUtils = new TimeFormatUtils();

	public ChapterItem(Context context) {
		// A position of -1 stands until setInfo assigns the real one.
		this(context, -1);
	}

	public ChapterItem(Context context, int position) {
		super(context);
		mContext = context;
		mPosition = position;
		init();
	}

	private void init() {
		LayoutInflater inflater = (LayoutInflater) mContext
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.item_chapter, this, true);
		mCoverSelect = (ImageView) findViewById(R.id.image_cover_select);
		mCoverSelect.setColorFilter(Color.BLACK);
		mTxt_chapter = (TextView) findViewById(R.id.txt_chapter);

		txt_time = (TextView) findViewById(R.id.txt_time);
		mPrepareDownloadImageView = (ImageView) findViewById(R.id.image_prepare_download);
		mProgressDownloadTextView = (TextView) findViewById(R.id.txt_progress_download);
		downloadingHandler = new Handler();
	}

	public void setInfo(ObAudioChapter chapter, int position, boolean isSelected) {		
		// A null chapter shows a message and leaves the row's earlier contents in place; failures
		// while showing the message are ignored.
		if (chapter == null) {
			try {
				Toast.makeText(mContext, mContext.getString(R.string.msg_chapter_unavailable), Toast.LENGTH_SHORT).show();
			} catch (Exception ex) {
				
			}
			return;
		}
		mTxt_chapter.setText(chapter.getTitle());
		// Duration is in seconds; multiplying by 1000L keeps the product in long arithmetic, so
		// 3600 seconds becomes 3600000 milliseconds without int overflow.
		String time = mTimeFormatUtils.longToStringMMSS(chapter.getDuration() * 1000L);
		// The position is stored before setDisplayPlayState because that method compares it with
		// the service's current chapter.
		mPosition = position;
		setDisplayPlayState();
		txt_time.setText(time);

		// Download progress status
		final ObStreamAudio aStreamAudio = new ObStreamAudio(chapter, mContext);

		// Equal lengths mean the encrypted file is fully downloaded.
		if (aStreamAudio.getEncryptFile().length() == aStreamAudio.getTotal()) {
			mPrepareDownloadImageView.setVisibility(View.GONE);
			mProgressDownloadTextView.setVisibility(View.GONE);
		} else {
			final ObStreamAudio download = aStreamAudio.getCurrentDownloadObStreamAudio();
			File currentFile = download.getEncryptFile();
			File nextFile = aStreamAudio.getEncryptFile();
			// Chapters are matched to the active download by encrypted file name.
			if (currentFile.getName().equals(nextFile.getName())) {
				try {
					mPrepareDownloadImageView.setVisibility(View.GONE);
					mProgressDownloadTextView.setVisibility(View.VISIBLE);
					// A percentage above 100 leaves the previous text in place.
					if (aStreamAudio.getDownloadPercent() <= 100) {
						mProgressDownloadTextView.setText(aStreamAudio.getDownloadPercent() + " %");
					}
				} catch (Exception ex) {
				}
			} else {
				// A file longer than the total falls through both branches and leaves the
				// indicators as a recycled row had them.
				if (aStreamAudio.getEncryptFile().length() < aStreamAudio
						.getTotal()) {
					mPrepareDownloadImageView.getVisibility();
					mPrepareDownloadImageView.setVisibility(View.VISIBLE);
					mProgressDownloadTextView.setVisibility(View.GONE);
				}
			}
		}
	}

	public abstract void goNotifyDataSetChanged();

	private ImageView mPrepareDownloadImageView;
	private TextView mProgressDownloadTextView;
	private Handler downloadingHandler;

	public void setDisplayPlayState() {

		// The null check keeps rows showing idle when no service instance exists yet.
		if (MusicService.getInstance() != null && MusicService.getInstance().getCurrentChapter() == mPosition &&
                MusicService.getInstance().isPlaying()) {
			mCoverSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_playing));
		}
        else {
			mCoverSelect.setImageDrawable(getResources().getDrawable(R.drawable.ic_chapter_idle));
		}
	}
}

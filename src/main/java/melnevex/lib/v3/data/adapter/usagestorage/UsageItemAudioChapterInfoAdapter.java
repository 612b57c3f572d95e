/*
 * Presents one downloaded audio chapter as a child row under an audiobook in the storage-usage
 * list. Name, code and pin key come from the wrapped ObAudioChapterData, so it must not be null;
 * size and date are set by the caller, and the remaining fields return fixed values.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public class UsageItemAudioChapterInfoAdapter implements UsageItemTarget {
		
		/**
		 * Shown as the size text until setSizeText is called.
		 */
		private String txtSize = "txtSize";
		private long mDatasize = 0;
		private String mTxt = "";
		private Date mModifiedDate;
		private ObAudioChapterData chapterDataInfo;
		/**
		 * Chapters have no children, so this list stays empty.
		 */
		List<UsageItemTarget> emptyArrayList = new ArrayList<UsageItemTarget>();


		public UsageItemAudioChapterInfoAdapter(ObAudioChapterData obAudioChapterData ) {
			this.chapterDataInfo = obAudioChapterData;
		}

		public ObAudioChapterData getAudioChapterData() {
			return chapterDataInfo;
		}

		

		@Override
		public String getText() {
			// A non-empty title replaces the text; an empty, non-null title leaves the current
			// text, which is "" or whatever setText stored.
			if( chapterDataInfo.getTitle() != null ) {
				if(!chapterDataInfo.getTitle().isEmpty()) {
					mTxt = chapterDataInfo.getTitle();
				}
			} else {
				// With no title, a chapter number of 3 gives "Chapter3", with no space.
				mTxt = "Chapter" + chapterDataInfo.getChapter();
			}
			return mTxt;
		}

		public void setText(String txt) {
			mTxt = txt;
		}


		public void setSizeText(String size) {
			txtSize = size;
		}

		@Override
		public String getSizeText() {
			return txtSize;
		}

		@Override
		public String getPinKeyCode() {
			// Gives "key_user_storage_prefix_pin_" + chapter ID + "_" + Audio format, so each
			// chapter has its own pin key.
			return "key_user_storage_prefix_pin_" + getCode() + "_" + getFormat().toString();
		}

		@Override
		public String getCode() {
			return String.valueOf(chapterDataInfo.getId());
		}

		@Override
		public ObAudioUserData getAudioUserData() {
			return null;
		}

		@Override
		public boolean isDisney(){
			return false;
		}

		@Override
		public List<UsageItemTarget> getListChild() {
			return emptyArrayList;
		}

		public void setDatasizeMB(long datasize) {
			mDatasize = datasize;
		}

		@Override
		public long getDataSizeMB() {
			return mDatasize;
		}

		public void setModifiedDate(Date modifiedDate) {
			this.mModifiedDate = modifiedDate;
		}

		@Override
		public Date getDateTime() {
			// An unset date reads as the current time on every call.
			if(mModifiedDate == null) {
				return new Date(System.currentTimeMillis());
			} else {
				return mModifiedDate;
			}
		}

		@Override
		public ContentFormat getFormat() {
			return ContentFormat.Audio;
		}

		@Override
		public int compareTo(UsageItemTarget another) {
			return 0;
		}

		@Override
		public MagazineIssueInfo getIssueInfo() {
			return null;
		}

		@Override
		public int getItemType() {
			// Equal to TYPE_USAGE_AUDIO_CHAPTER in UsageItemTarget.
			return 0;
		}

		@Override
		public LibraryIssueInfo getLibraryIssueInfo() {
			return null;
		}

		@Override
		public int getMagazineIssueType() {
			return 3;
		}

		@Override
		public String getDownload() {
			return "";
		}

		@Override
		public boolean isLibraryItem() {
			return false;
		}

		@Override
		public String getPathPic() {
			return "";
		}
		
		
	}

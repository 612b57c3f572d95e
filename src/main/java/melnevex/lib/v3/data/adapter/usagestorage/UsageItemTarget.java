/*
 * Defines the contract every row of the storage-usage list meets, whether an issue, an audiobook
 * or a chapter. Rows are sorted through compareTo, and getItemType picks the row kind from the
 * constants below. getListChild gives nested rows, and getPinKeyCode gives the key under which a
 * row's pinned state is kept.
 */
package melnevex.lib.v3.data.adapter.usagestorage;

import java.util.Date;
import java.util.List;

import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.v3.audio.model.ObAudioUserData;

public interface UsageItemTarget extends Comparable<UsageItemTarget>
	{
		/**
		 * Row kinds returned by getItemType; the values must stay distinct where rows are told
		 * apart by them.
		 */
		public static final int TYPE_SETTING_SECTION 		= 0;
		public static final int TYPE_USAGE_BOOK_ITEM 		= 1;
		public static final int TYPE_USAGE_AUDIO_BOOK_ITEM 	= 2;
		public static final int TYPE_USAGE_ITEM_SEPARATOR 	= 3;
		public static final int TYPE_USAGE_AUDIO_CHAPTER 	= 0;  // same value as TYPE_SETTING_SECTION

		public String getDownload();
		/**
		 * Redeclared from Comparable so each implementation states its own order; the issue and
		 * audiobook rows order by getDateTime.
		 */
		public int compareTo(UsageItemTarget another);
		public MagazineIssueInfo getIssueInfo();
		public LibraryIssueInfo getLibraryIssueInfo();
		public ObAudioUserData getAudioUserData();
		public int getMagazineIssueType();
		
		public String getSizeText();
		public String getPinKeyCode();
		public String getCode();
		public String getPathPic();
		
		public List<UsageItemTarget> getListChild();
		public long getDataSizeMB();
		public Date getDateTime();
		int getItemType();
		public ContentFormat getFormat();
		public String getText();
		public boolean isLibraryItem();
		boolean isDisney();
		
		
	}

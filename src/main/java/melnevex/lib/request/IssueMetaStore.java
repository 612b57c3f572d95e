/*
 * Keeps an issue's metadata on local storage as two files in the issue's PDF metadata folder: a
 * plist file and a JSON metabook file. loadPList reads and parses the plist first and only then
 * loads the metabook. savePList writes the raw plist bytes and then writes the metabook if one is
 * held. The parsed plist and metabook stay in fields, so the getters return whatever the last
 * load, save or setter left there. createPListLoader hands this store to a PListLoader, which
 * downloads the plist and stores it back here.
 */
package melnevex.lib.request;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.data.PListInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.account2.ComicDetail;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.utils.FileUtils;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class IssueMetaStore {

	public static final String PLIST_FILE_NAME = "plist.ob";
	public static final String METABOOK_FILE_NAME = "metabook.ob";

	/**
	 * The issue code of this item keys both file paths here and the asset request that PListLoader
	 * sends.
	 */
	private IssueItem issueCode;

	private int pageCount;

	private String issueFolder;

	private PListInfo plistInfo;

	protected ComicDetail metaBook;

	public IssueItem getIssueCode() {
		return issueCode;
	}

	public int getPageCount() {
		return pageCount;
	}

	public void setPListInfo(PListInfo plistInfo) {
		this.plistInfo = plistInfo;
	}

	public PListInfo getPListInfo() {
		return plistInfo;
	}

	public IssueMetaStore(IssueItem item, int pageCount, String issueFolder) {
		this.issueCode = item;
		this.pageCount = pageCount;
		this.issueFolder = issueFolder;
	}

	/**
	 * Returns the previous plistInfo, which may be null, when the file is missing or any step
	 * throws. The metabook is loaded only after the plist has been parsed without throwing.
	 */
	public PListInfo loadPList() {
		File file = getPListFile();
		if (file.exists()) {
			try {
				FileInputStream fis = new FileInputStream(file);
				plistInfo = parsePList(fis);
				fis.close();

				loadMetaBook();

			} catch (FileNotFoundException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return plistInfo;
	}

	public BaseRequest<PListInfo> createPListLoader() {

		return new PListLoader(this);
	}

	/**
	 * Returns true once the plist bytes are written, even if writing the metabook then fails,
	 * because saveMetaBook only prints its own errors. Returns false when the file cannot be
	 * opened or written.
	 */
	public boolean savePList(byte[] buffer) {

		try {
			FileOutputStream fos = new FileOutputStream(getPListFile());
			try {

				fos.write(buffer);
				fos.close();

				if (metaBook != null) {
					saveMetaBook();
				}

				return true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}

		return false;
	}

	public void saveMetaBook() {

		if (metaBook == null) {
			return;
		}

		try {
			FileOutputStream fos = new FileOutputStream(getMetaBookFile());
			try {

				// The metabook is stored as its JSON text, which loadMetaBook reads back into a
				// ComicDetail.
				fos.write(metaBook.toJson().toString().getBytes());
				fos.close();

			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Every failure, including a missing file, is silently ignored and leaves metaBook unchanged;
	 * the stream is closed once read.
	 */
	public void loadMetaBook() {
		try {

			File file = getMetaBookFile();
			FileInputStream fis = new FileInputStream(file);
			byte[] buffer = AppUtils.readAllBytes(fis);
			fis.close();
			String json = new String(buffer);
			JSONObject jsonObject = new JSONObject(json);
			metaBook = new ComicDetail(jsonObject);

		} catch (Exception e) {
		}
	}

	/**
	 * Both files resolve to the same folder, so an issue's plist and metabook always sit together.
	 */
	protected File getPListFile() {
		File folder = FileUtils.getIssueMetaDir(ContentFormat.PDF,
				issueCode.getIssueCode(), issueFolder);
		return new File(folder, PLIST_FILE_NAME);
	}

	protected File getMetaBookFile() {
		File folder = FileUtils.getIssueMetaDir(ContentFormat.PDF,
				issueCode.getIssueCode(), issueFolder);
		return new File(folder, METABOOK_FILE_NAME);
	}

	/**
	 * SAX and state errors are ignored here and the handler's plist is read anyway. An I/O error,
	 * or a failure while reading the root, propagates to loadPList, which catches it.
	 */
	private PListInfo parsePList(InputStream inStream) throws IOException {
		com.longevitysoft.android.xml.plist.PListXMLParser parser = new com.longevitysoft.android.xml.plist.PListXMLParser();
		parser.initParser();

		com.longevitysoft.android.xml.plist.PListXMLHandler handler = new com.longevitysoft.android.xml.plist.PListXMLHandler();
		parser.setHandler(handler);

		try {
			parser.parse(inStream);
		} catch (SAXException e) {
		} catch (IllegalStateException e) {
		}

		com.longevitysoft.android.xml.plist.domain.PList doc = handler.getPlist();
		// The root must be a dictionary; any other root type throws ClassCastException.
		com.longevitysoft.android.xml.plist.domain.Dict root = (com.longevitysoft.android.xml.plist.domain.Dict) doc.getRootElement();
		return new PListInfo(root);
	}

	/**
	 * Returns null when the parser reports an I/O or SAX error.
	 */
	public PListInfo parsePList(String buffer) {
		com.longevitysoft.android.xml.plist.PListXMLParser parser = new com.longevitysoft.android.xml.plist.PListXMLParser();
		parser.initParser();

		com.longevitysoft.android.xml.plist.PListXMLHandler handler = new com.longevitysoft.android.xml.plist.PListXMLHandler();
		parser.setHandler(handler);

		boolean success = true;
		try {
			parser.parse(buffer);
		} catch (IOException e) {
			e.printStackTrace();
			success = false;
		} catch (SAXException e) {
			e.printStackTrace();
			success = false;
		}

		if (!success) {
			return null;
		}

		com.longevitysoft.android.xml.plist.domain.PList doc = handler.getPlist();
		com.longevitysoft.android.xml.plist.domain.Dict root = (com.longevitysoft.android.xml.plist.domain.Dict) doc.getRootElement();
		return new PListInfo(root);
	}

	public void setMetaBook(ComicDetail metaBook) {
		this.metaBook = metaBook;
	}

	public ComicDetail getMetaBook() {
		return metaBook;
	}

}

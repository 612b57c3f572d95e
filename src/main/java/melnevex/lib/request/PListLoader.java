/*
 * Downloads an issue's plist through two chained requests. The first is an asset query for the
 * issue's PLIST file; the second downloads the primary URL of the first file that query returns.
 * The downloaded bytes are written through the IssueMetaStore and parsed; on success the plist is
 * set on that store and posted as the result. Every failure posts a failed Result with a message,
 * except when the request is no longer active after the download.
 */
package melnevex.lib.request;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.data.FileInfo;
import melnevex.lib.data.PListInfo;

import org.json.JSONObject;
import org.xml.sax.SAXException;

public class PListLoader extends BaseRequest<PListInfo> {

	private static final String PLIST_TYPE = "PLIST";
	private static final String XML_TYPE = "XML";
	private static final int ERROR_CODE = 503;
	private AccountApiClient api;
	private IssueMetaStore metaBook;

	public PListLoader(IssueMetaStore metaBook) {
		this.metaBook = metaBook;
	}

	@Override
	protected void start2() {

		// The asset request is built with a single issue code of "0"; the real issue code is
		// passed separately to getAssetFiles.
		List<String> issueCodes = new ArrayList<String>();
		issueCodes.add("0");

		// build request
		AccountApiClient apiClient = AppSession.getInstance().getApiClient();
		List<JSONObject> requestParams = new ArrayList<JSONObject>();
		JSONObject objP = apiClient.buildAssetRequest(issueCodes, PLIST_TYPE,
				XML_TYPE, 0);
		requestParams.add(objP);

		BaseRequest<List<FileInfo>> fileRequest = AppSession.getInstance()
				.getApiClient()
				.getAssetFiles(metaBook.getIssueCode().getIssueCode(),
						requestParams);

		fileRequest.setCallback(new RequestCallback<List<FileInfo>>() {
			@Override
			public void onResult(Result<List<FileInfo>> result) {
				if (result.isSuccess()) {
					List<FileInfo> fileItems = result.getData();
					// An empty file list posts a failure result, so the caller's callback still
					// fires in that case.
					if (0 < fileItems.size()) {
						// Only the first returned file is used; any others are ignored.
						FileInfo pList = fileItems.get(0);
						ImageDownloadTask task = new ImageDownloadTask(
								pList.getPrimaryUrl(), false);

						task.setCallback(new RequestCallback<byte[]>() {
							@Override
							public void onResult(Result<byte[]> result) {
								if (result == null) {
									String errorMess = "Error in connection. Please try again later.";
									postResult(new Result<PListInfo>(null,
											errorMess, false));
								} else {
									byte[] buffer = result.getData();
									if (buffer == null) {
										String errorMess = "Error in connection. Please try again later.";
										postResult(new Result<PListInfo>(null,
												errorMess, false));
										return;
									}
									// The raw bytes are saved before parsing, so the file on disk
									// is replaced even when parsing then fails or the request is
									// no longer active.
									String plistXml = new String(buffer);
									metaBook.savePList(result.getData());
									PListInfo plist = parsePList(plistXml);

									// no longer requesting
									if (!isRequesting()) {
										return;
									}

									if (plist == null) {
										// For a page count of 0 or 2 the message says "magazine",
										// otherwise "book". For example, a page count of 2 gives
										// "This magazine have a problem please contact support,
										// error code : 503".
										String bookName = "book";
										if (metaBook.getPageCount() == 0
												|| metaBook.getPageCount() == 2) {
											bookName = "magazine";
										}
										String errorMess = "This "
												+ bookName
												+ " have a problem please contact support, error code : "
												+ ERROR_CODE;
										postResult(new Result<PListInfo>(
												plist, errorMess, false));
										return;
									}

									// The plist is set on the store before the result is posted,
									// so a callback that reads the store already sees the new
									// plist.
									metaBook.setPListInfo(plist);
									postResult(new Result<PListInfo>(plist, "",
											true));
								}
							}

							@Override
							public void onCancelled() {
							}
						});
						task.setListener(new TaskFinishListener() {
							@Override
							public void onItemFinished(ImageDownloadTask iTask) {
							}
						});
						task.execute2(context);
					} else {
						String errorMess = "Error in connection. Please try again later.";
						postResult(new Result<PListInfo>(null, errorMess, false));
					}
				} else {
					String errorMess = "Error in connection. Please try again later.";
					postResult(new Result<PListInfo>(null, errorMess, false));
				}
			}

			@Override
			public void onCancelled() {
			}
		});
		fileRequest.execute2(context);
	}

	/**
	 * Returns null on an I/O or SAX error, or when the handler produced no document; start2
	 * reports either case as error code 503.
	 */
	private PListInfo parsePList(String buffer) {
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
		if (doc == null) {
			return null;
		}
		// The root must be a dictionary; any other root type throws ClassCastException inside the
		// download callback.
		com.longevitysoft.android.xml.plist.domain.Dict root = (com.longevitysoft.android.xml.plist.domain.Dict) doc.getRootElement();
		return new PListInfo(root);
	}

	@Override
	protected void cleanup() {
	}

}

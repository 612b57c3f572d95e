/*
 * Takes one PDF issue from its metadata through page download and thumbnail rendering to opening
 * the viewer. start() runs a pre-open check, loads the plist from the store on a worker thread or
 * requests it over the network, then loadPages indexes the pages, starts a thread that builds
 * ThumbnailInfo entries and starts a PageDownloadTask that reports back through
 * pageDownloadListener; openOffline skips the download. Each page is rendered on the background
 * handler: its PDF is drawn into a bitmap, saved as a bg image, and a smaller thumbnail is saved
 * beside it. The stopped flag is shared by every thread and callback and is checked before most
 * steps, and the viewer opens once page 0's bg file exists and coverReady is set, either directly
 * or through pendingReadyCallback.
 */
package melnevex.lib;

import app.log.DebugLog;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.RectF;
import android.os.Handler;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.config.DensityUtil;
import melnevex.lib.config.StorageManager;
import melnevex.lib.data.PListInfo;
import melnevex.lib.data.PageInfo;
import melnevex.lib.data.ui.ThumbnailInfo;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.FileListDownloader;
import melnevex.lib.request.IssueMetaStore;
import melnevex.lib.request.ItemList;
import melnevex.lib.request.ItemUpdater;
import melnevex.lib.request.LoadResult;
import melnevex.lib.request.PageDownloadTask;
import melnevex.lib.request.PageListLoader;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.request.Result;
import melnevex.lib.request.SamplePageListLoader;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.ui.ObViewerMainView;
import melnevex.lib.ui.listener.ConfirmDialogListener;
import melnevex.lib.ui.listener.PageInfoListener;
import melnevex.lib.ui.listener.ViewerDownloadListener;
import melnevex.lib.ui.c.items.DetailIssueItem;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.c.items.ReaderProgressListener;
import melnevex.lib.ui.custom.PDF;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.ui.dialog.DialogUtils;
import melnevex.lib.v3.utils.BaseLibraryUtils;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;
import melnevex.lib.v3.utils.Utils;
import melnevex.lib.widget.CallbackRunnable;

/**
 * Downloads a PDF issue, builds its page thumbnails and opens the viewer.
 */
public class PdfIssueViewer extends BaseIssue implements Serializable, ItemListener {

	/**
	 * Names of the subfolders that getBgFile and getThumbnailFile create next to each page's PDF
	 * file; generateThumbnails also uses THUMBNAIL_DIR_NAME to build the path stored in each
	 * ThumbnailInfo.
	 */
	public static final String BG_DIR_NAME = "bg";
	public static final String THUMBNAIL_DIR_NAME = "thumbnail";

	public static final String KEY_IS_GENERATE = "isGenerate";
	public static final String KEY_VIEWER_IMAGE_STORE = "viewerIamgeSotre";

	public static final String PREF_READER_PDF = "reader_pdf_preference";
	public static final String PREF_INVERT = "invert_preference";

	public static final String KEY_IS_INVERT = "isInver";
	public static final String KEY_IS_SINGLE_PAGE = "isSinglePage";

	private Context context;
	private IssueMetaStore metaLoader;
	private PListInfo plist;
	private RequestCallback<PListInfo> plistCallback;
	private Handler mainHandler;
	private Handler backgroundHandler;
	/**
	 * Runnable that runs generateThumbnails on its own thread; it is created once per load and set
	 * back to null by resetState.
	 */
	public CallbackRunnable thumbnailTask;

	/**
	 * Render tasks posted to backgroundHandler, keyed by source page index; a task removes its own
	 * entry when it finishes while not stopped, and cancelPendingThumbnails removes every
	 * remaining task from the handler.
	 */
	public Map<Integer, CallbackRunnable> pendingThumbnailTasks = new HashMap<Integer, CallbackRunnable>();
	/**
	 * Pages keyed by source page index, so a later page with the same index replaces the earlier
	 * one; cloneSelf hands this same map object to the clone, so clearing it in stopAllProcress
	 * affects both.
	 */
	private Map<Integer, PageInfo> pagesByIndex = new HashMap<Integer, PageInfo>();
	/**
	 * Cache filled by getSourceListPageInfo only while it is empty; pages indexed after that first
	 * call are not added to it.
	 */
	private List<PageInfo> sortedPages = new ArrayList<PageInfo>();
	private List<ThumbnailInfo> thumbnails = new ArrayList<ThumbnailInfo>();
	private BaseRequest<PListInfo> plistRequest;
	private PageDownloadTask interactiveRequest;
	private Dialog storeErrorDialog;
	private Dialog plistErrorDialog;
	
	private DetailIssueItem issueInfo;
	private String magazineId;
	
	private PageListLoader pageLoader;
	/**
	 * Deferred openViewer, stored when the cover is ready before coverReady is set; the thumbnail
	 * thread started in update() runs it after generateThumbnails.
	 */
	private ReadyCallback pendingReadyCallback;
	/**
	 * Counts pages whose thumbnail file already existed plus pages whose render task finished
	 * while not stopped; isCustomize compares it with the number of indexed pages.
	 */
	private int thumbnailGeneratedCount;
	private ViewerDownloadListener downloadListener;
	private ReaderProgressListener viewerDownloadListener;
	/**
	 * Set by openViewer and copied by cloneSelf; onOpenSameMagazine reopens the viewer only when
	 * it is true.
	 */
	private boolean viewerOpened;
	private boolean autoOpenPending;
	
	private boolean stopped;
	private boolean stopOnExit;
	private boolean downloading;
	private boolean coverReady = false;

	private double currentProgress = 0d;
	private double maxProgress = 100d;

	/**
	 * Its onStart moves the state to LoadInteractive, which setZoom then leaves in place instead
	 * of switching back to LoadPage.
	 */
	private FileListDownloader.Listener interactiveListener = new FileListDownloader.Listener() {

		@Override
		public void onStart() {
			setState(DownloadState.LoadInteractive);
		}

		@Override
		public void onFinished(boolean isSuccess) {
		}
	};

	/**
	 * Receives page-list batches, progress values and the final result from the PageDownloadTask
	 * bound in loadPages.
	 */
	private ItemUpdater<List<PageInfo>> pageDownloadListener = new ItemUpdater<List<PageInfo>>() {

		@Override
		public void onCancelled() {
		}

		@Override
		public void setViewSize(int viewWidth, int viewHeight) {
		}

		@Override
		public void onResult(Result<List<PageInfo>> result) {
			// The state becomes Finished before anything else, and is overwritten with Failed
			// below when the result is not a success; when stopped or offline, the request is only
			// asked to stop and no listener is told.
			setState(DownloadState.Finished);
			DebugLog.debug("Dev.testDownload", "finish Download");
			downloading = false;
			if (stopped || isOfflineMode()) {
				interactiveRequest.requestStop();
				return;
			}
			if (result.isSuccess()) {
				issueInfo.setIsDownloadedContent(true);
				if (viewerDownloadListener != null) {
					viewerDownloadListener.onFinished();
				}
				if (downloadListener != null) {
					downloadListener.onInfoLoaded(issueInfo, ContentFormat.PDF);
				}
				onCompleteDownload();
			} else {
				setState(DownloadState.Failed);
				if (Utils.isNetworkConnected(context)) {
					// On failure the issue is put back in the DownloadQueue as a new ContentItem
					// for this viewer, but only while the network is connected.
					DownloadQueue.getInstance().enqueueItem(new ContentItem(getInfo().getIssueCode(), getInfo().getContentType(), PdfIssueViewer.this, ContentFormat.PDF), true);
				}
				DebugLog.debug("Dev.testDownload", "download fail");
			}
		}

		@Override
		public void setZoom(double doubleValue) {
			if (stopped) {
				return;
			}
			// Progress only moves the state to LoadPage when the interactive phase has not
			// started.
			if (getState() != DownloadState.LoadInteractive) {
				setState(DownloadState.LoadPage);
			}
			// never report completion before the finish callback
			if (doubleValue >= 100) {
				doubleValue = 99.9;
			}
			// The cast truncates, so with the clamp above a reported 100 is stored as 99, and 57.8
			// as 57.
			issueInfo.setCurrentContentSize((int) doubleValue);
			if (viewerDownloadListener != null) {
				viewerDownloadListener.onContentProgress(doubleValue);
			}
		}

		@Override
		public void update(final List<PageInfo> pages, ItemList.Action action) {
			DebugLog.debug("Dev.request", "onItemComback");

			if (stopped) {
				DebugLog.debug("Dev.request", "call reuqest Cancel");
				interactiveRequest.cancel();
				return;
			}
			// An Add batch indexes the pages and starts the thumbnail thread the first time; when
			// a thread already exists its isCallBack is cleared and the new pages are indexed
			// without being passed to generateThumbnails.
			if (action == ItemList.Action.Add) {
				indexPages(pages);
				System.out.println("actionADD listinfo size " + pages.size());
				if (thumbnailTask != null) {
					thumbnailTask.isCallBack = false;
				} else {
					thumbnailTask = new CallbackRunnable() {
						@Override
						public void run() {
							generateThumbnails(pages);
							if (pendingReadyCallback != null) {
								pendingReadyCallback.onReady();
							}
						}
					};
					new Thread(thumbnailTask).start();
				}

				// Opens the viewer at once when page 0's bg file exists and generateThumbnails has
				// set coverReady; otherwise the opening is left to the thumbnail thread through
				// pendingReadyCallback.
				if (isCoverCached()) {
					if (coverReady) {
						openViewer();
					} else {
						pendingReadyCallback = new ReadyCallback() {
							@Override
							public void onReady() {
								openViewer();
							}
						};
					}
				}
			} else if (action == ItemList.Action.Update && pages.size() > 0) {
				indexPages(pages);
				for (PageInfo page : pages) {
					generateThumbnail(page);
				}
			}
		}

	};

	private PdfIssueViewer() {
	}

	public PdfIssueViewer(String magazineId, Context context, DetailIssueItem issueInfo, ViewerDownloadListener downloadListener, boolean stop) {
		super();
		this.magazineId = magazineId;
		this.context = context;
		this.issueInfo = issueInfo;
		this.downloadListener = downloadListener;
		this.stopOnExit = stop;
	}
	
	@Override
	public boolean isRequest() {
		// False until loadPages has bound a PageDownloadTask, and false again once that task stops
		// requesting.
		if (interactiveRequest == null) {
			return false;
		}
		return interactiveRequest.isRequesting();
	}
	
	@Override
	public boolean isStopped() {
		return stopped;
	}
	
	@Override
	public void setViewerDownloadListener(ReaderProgressListener viewerDownloadListener) {
		this.viewerDownloadListener = viewerDownloadListener;
	}
	
	@Override
	public boolean isCustomize() {
		// True while fewer thumbnails are counted than pages are indexed, for example 3 counted
		// out of 10 pages.
		return thumbnailGeneratedCount < pagesByIndex.size() ;
	}

	@Override
	public int getCounterThumbnailGened() {
		return thumbnailGeneratedCount;
	}

	@Override
	public List<PageInfo> getSourceListPageInfo() {

		// Sorts ascending by source page index, so pages indexed as 2, 0, 1 come back as 0, 1, 2.
		if (sortedPages.isEmpty()) {
			sortedPages.addAll(pagesByIndex.values());
			Comparator myComparator = new Comparator() {
				@Override
				public int compare(Object obj1, Object obj2) {
					PageInfo p1 = (PageInfo) obj1;
					PageInfo p2 = (PageInfo) obj2;
					return p1.getSourcePageIndex() > p2.getSourcePageIndex() ? +1 : -1;
				}
			};

			Collections.sort(sortedPages, myComparator);
		}
		
		return sortedPages;
	}

	@Override
	public Map<Integer, PageInfo> getMapPageInfo() {
		return pagesByIndex;
	}

	@Override
	public void onItemSelected(int itemId) {
		if (stopped) {
			return;
		}
		setState(DownloadState.LoadCover);
		// Integer division, so an itemId of 2500 stores 2; onItemRemoved below sets the maximum
		// the same way.
		issueInfo.setCurrentCoverSize(itemId/1000);
	}

	@Override
	public void onItemRemoved(int itemId) {
		issueInfo.setMaxCoverSize(itemId/1000);
	}

	@Override
	public PListInfo getPlist() {
		return plist;
	}
	
	@Override
	public List<ThumbnailInfo> getListThumbnail() {
		return thumbnails;
	}

	/**
	 * Return contain issue information
	 * 
	 * @return information of issue
	 */
	@Override
	public DetailIssueItem getInfo() {
		return issueInfo;
	}

	/**
	 * Stop all process
	 */
	@Override
	public void stopAllProcress() {
		// Marks stopped first so threads and callbacks already running bail out at their next
		// check, then detaches and cancels the plist request and the page download, and, if a page
		// loader was built, releases it, clears the shared page map, cancels queued renders and
		// resets thumbnail state.
		DebugLog.debug("Dev.TestStop", "stopitname" + issueInfo.getName() + " hashObject" + hashCode());
		setState(DownloadState.Stopped);
		stopped = true;
		plistCallback = null;
		issueInfo.clearProgressDownloadListener();
		if (metaLoader != null && plistRequest != null) {
			if (plistCallback != null) {
				return;
			}
			plistRequest.setCallback(null);
			plistRequest.cancel();
		}
		if (interactiveRequest != null) {
			// Cancelling and detaching the download is wrapped so an exception there does not
			// prevent the loader cleanup below.
			try {
				interactiveRequest.cancel();
				interactiveRequest.setCallback(null);
				interactiveRequest.setFileListener(null);
			} catch (Exception e) {
				e.printStackTrace();
			}
		
		}
		if (pageLoader != null) {
			pageLoader.release();
			pagesByIndex.clear();
			cancelPendingThumbnails();
			resetState();
		}
		downloading = false;
		viewerOpened = false;
	}

	@Override
	public void onOpenSameMagazine() {
		// Acts only when this object already opened the viewer once; auto open is forced on so the
		// guard in openViewer lets it through.
		if (viewerOpened) {
			if (downloadListener != null) {
				downloadListener.onStart();
			}
			autoOpenPending = false;
			setAutoOpen(true);
			openViewer();
		}
	}

	
	@Override
	public int getCurentInteractiveSuccess() {
		// While the download is running this is the finished interactive count plus one, for
		// example 2 done gives 3; otherwise 0.
		if (isRequest()) {
			return interactiveRequest.getInteractiveDone() + 1;
		}
		return 0;
	}
	
	@Override
	public int getInteractiveSize() {
		if (isRequest()) {
			return interactiveRequest.getInteractiveCount();
		}
		return 0;
	}
	

	/**
	 * Clearing pendingReadyCallback means a thumbnail thread that is still running finds no
	 * callback to run when it finishes.
	 */
	private void resetState() {
		if (thumbnailTask != null) {
			thumbnailTask.isCallBack = false;
		}
		thumbnails.clear();
		thumbnailGeneratedCount = 0;
		pendingReadyCallback = null;
		thumbnailTask = null;
		coverReady = false;
	}

	@Override
	public void start() {
		// Each object starts only once; a second call throws, and cloneSelf is the way to get a
		// fresh object for the same issue.
		if (isStart) {
			throw new IllegalStateException("Don't start this object many time time");
		}
		isStart = true;
		DebugLog.debug("Dev.TestStop", "Start Viewname" + issueInfo.getName() + " hashObject" + hashCode());
		setState(DownloadState.Prepare);
		// Handlers and context come from MagazineManager here, replacing the context given to the
		// constructor; backgroundHandler must be set before any thumbnail render is queued.
		mainHandler = MagazineManager.getInstance().getUiHandler();
		context = MagazineManager.getInstance().getContext();
		backgroundHandler = MagazineManager.getInstance().getPdfHandler();
		
		BaseLibraryUtils.getInstance().checkBeforeOpen(getInfo(), new ConfirmDialogListener() {

			@Override
			public void onCancel() {
				// When the pre-open check is cancelled, the issue is removed from the download
				// queue and nothing is loaded.
				if (downloadListener != null) {
					downloadListener.onFinish();
				}
				BaseLibraryUtils.removeFromDownloadQueue(getInfo().getIssueCode());
			}

			@Override
			public void onTrue() {
				if (stopped) {
					return;
				}
				setState(DownloadState.CheckStore);
				metaLoader = new IssueMetaStore(issueInfo, issueInfo.getMagazineIssueType(), magazineId);
				CallbackRunnable loadTask = new CallbackRunnable() {
				
					@Override
					public void run() {
						final Handler handler = MagazineManager.getInstance().getUiHandler();
						
						// The stored plist is read on this plain thread, and the result is handled
						// on the UI handler so dialogs and state changes run there.
						plist = metaLoader.loadPList();
						if (stopped) {
							return;
						}
						handler.post(new Runnable() {
							
							@Override
							public void run() {
								setState(DownloadState.LoadPlist);
								// Without a stored plist it is fetched over the network; without a
								// network a no-network dialog is shown and all downloads are
								// stopped.
								if (plist == null) {
									if (StorageManager.isNetworkAvailable(context, false)) {
										plistRequest = metaLoader.createPListLoader();
										plistCallback = new RequestCallback<PListInfo>() {

											@Override
											public void onResult(Result<PListInfo> result) {
												if (result.isSuccess()) {
													plist = result.getData();
													mainHandler.post(new Runnable() {
														@Override
														public void run() {
															// The issue metadata is written as JSON into the
															// issue's meta folder before pages are loaded, both
															// after a fetch and when the plist was already
															// stored.
															AppUtils.writeFileAtomic(new File(FileUtils.getIssueMetaDir(ContentFormat.PDF, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "information_issue.ob"), issueInfo.parseToJson().toString().getBytes(), false, false);
															if (stopped) {
																return;
															}
															loadPagesAfterMeta();
														}
													});
												} else {
													// The dialog is built once, only when the context is
													// an Activity; on later failures the existing dialog
													// is dismissed and shown again.
													if (plistErrorDialog == null && context instanceof Activity) {
														plistErrorDialog = DialogHelper.buildDialog((Activity) context,false,context.getResources().getString(R.string.load_issue_failed_title), result.getMessage() ,context.getResources().getString(R.string.load_issue_failed_button), null, true, true, null, null,null);
													} else {
														DialogUtils.dismissDialog(context, plistErrorDialog);
													} 
													DialogUtils.showDialog(context, plistErrorDialog);
													if (downloadListener != null) {
														downloadListener.onFinish();
													}
													// A failed plist fetch ends the whole run: the
													// listener is told it finished and MagazineManager
													// stops every download.
													MagazineManager.getInstance().stopAll();
												}
												plistCallback = null;
											}

											@Override
											public void onCancelled() {
											}
										};
										plistRequest.setCallback(plistCallback);
										plistRequest.execute2(context);
									}else{
										if (storeErrorDialog == null && context instanceof Activity) {
											storeErrorDialog = DialogHelper.buildDialog((Activity) context,false,context.getResources().getString(R.string.alert_title), context.getResources().getString(R.string.no_network_message) ,context.getResources().getString(R.string.no_network_button), null, true, true, null, null,null);
										} else {
											DialogUtils.dismissDialog(context, storeErrorDialog);
										}
										DialogUtils.showDialog(context, storeErrorDialog);
										if (downloadListener != null) {
											downloadListener.onFinish();
										}
										MagazineManager.getInstance().stopAll();
									}
								} else {
									AppUtils.writeFileAtomic(new File(FileUtils.getIssueMetaDir(ContentFormat.PDF, issueInfo.getIssueCode(), AppSession.getInstance().getStorage().getUserId()), "information_issue.ob"), issueInfo.parseToJson().toString().getBytes(), false, false);
									if (stopped) {
										return;
									}
									loadPagesAfterMeta();
								}							
							}
						});
					}
				};
				new Thread(loadTask).start();
			}

			@Override
			public void onFalse() {
				// When the check answers false, the download queue is stopped and requeued instead
				// of loading this issue.
				setState(DownloadState.CheckStore);
				if (downloadListener != null) {
					downloadListener.onFinish();
				}
				DownloadQueue.getInstance().stopAndRequeueAll();
			}
		});
	}

	@Override
	public boolean willStopOnExit() {
		return stopOnExit;
	}

	@Override
	public void openOffline() {// Open case is do not download
		// Runs entirely on the calling thread: the plist is read from the store, and
		// loadPages(true) only indexes pages and builds thumbnails without starting any download.
		super.openOffline();
		isStart = true;
		mainHandler = MagazineManager.getInstance().getUiHandler();
		context = MagazineManager.getInstance().getContext();
		backgroundHandler = MagazineManager.getInstance().getPdfHandler();
		metaLoader = new IssueMetaStore(issueInfo, issueInfo.getMagazineIssueType(), magazineId);
		MagazineManager.getInstance().getUiHandler();
		plist = metaLoader.loadPList();
		if (plist != null) {
			loadPages(true);
			if (downloadListener!=null) {
				downloadListener.onStart();
			}
		} else {
			if (downloadListener!=null) {
				downloadListener.onFinish();
			}
			// With no stored plist the offline issue cannot be shown, so the listener is finished
			// and an alert is shown instead.
			DialogHelper.showAlertDialog(context,false,context.getResources().getString(R.string.alert_title), context.getResources().getString(R.string.offline_issue_missing_message),context.getResources().getString(R.string.offline_issue_missing_button), null, true, true, null, null);
		}
	}

	@Override
	public ContentFormat getFormat() {
		return ContentFormat.PDF;
	}

	@Override
	public BaseIssue cloneSelf() {
		// The clone is not started and shares the page map; the thumbnails, plist, requests and
		// stopped flag are not carried over.
		PdfIssueViewer pdfItem = new PdfIssueViewer(magazineId, context, issueInfo, downloadListener, stopOnExit);
		pdfItem.viewerOpened = viewerOpened;
		pdfItem.setAutoOpen(this.isAutoOpen());
		pdfItem.mOpenVIewerListener = this.mOpenVIewerListener;
		pdfItem.pagesByIndex = this.pagesByIndex;
		pdfItem.setReadnowTk(this.isReadOnlineTk());
		return pdfItem;
	}

	private void loadPagesAfterMeta() {
		loadPages(false);
	}

	private void loadPages(final boolean openAfterLoad) {
		if (stopped) {
			return;
		}
		// Sample issues use SamplePageListLoader and full issues use PageListLoader; both read
		// from the same metaLoader.
		setState(DownloadState.LoadPage);
		if(issueInfo == null)
			return;
		if (issueInfo.isSample()) {
			pageLoader = new SamplePageListLoader(metaLoader);
		} else {
			pageLoader = new PageListLoader(metaLoader);
		}
		LoadResult loadResult = pageLoader.getSource();
		final List<PageInfo> pages = (List<PageInfo>) loadResult.getValue();
		// Thumbnails are built on a separate thread only when the loader already has pages; with
		// none, only the download below can supply them through update().
		if (pages.size() > 0) {
			indexPages(pages);
			thumbnailTask = new CallbackRunnable() {
				@Override
				public void run() {
					generateThumbnails(pages);
					// In offline mode the viewer opens after the thumbnails are built, but only
					// when page 0's bg file exists.
					if (openAfterLoad && isCoverCached()) {
						if (stopped) {
							return;
						}
						openViewer();
						if (downloadListener != null) {
							downloadListener.onFinish();
						}
					}
				}
			};
			
			new Thread(thumbnailTask).start();
		}
		// In offline mode no PageDownloadTask is bound, so isRequest stays false.
		if (openAfterLoad) {
			return;
		}
		// The loader is bound to the same LoadResult it returned, and the task reports through
		// pageDownloadListener, interactiveListener and this object's ItemListener methods.
		interactiveRequest = (PageDownloadTask) pageLoader.bind(loadResult);
		interactiveRequest.setListener(pageDownloadListener);
		interactiveRequest.setFinishListener(interactiveListener);
		interactiveRequest.setFileListener(this);
		interactiveRequest.setInteractiveListener(new DownloadQueue.DownloadCompleteListener() {
			
			@Override
			public void onDownloadStopped() {
				
			}
			
			@Override
			public void onDownloadFailed() {
				
			}
			
			@Override
			public void onDownloadComplete() {
				// Completion is recorded in shared preferences under the issue code and PDF format
				// before the listener is told.
				SharedPreferenceUtils.setDownloadComplete(context, issueInfo.getIssueCode(), ContentFormat.PDF,true);
				if (downloadListener != null) {
					downloadListener.onInfoLoaded(issueInfo, ContentFormat.PDF);
				}
			}
		});
		interactiveRequest.execute2(context.getApplicationContext());
	}

	private void indexPages(List<PageInfo> pages) {
		for (PageInfo page : pages) {
			pagesByIndex.put(page.getSourcePageIndex(), page);
		}
	}

	private void cancelPendingThumbnails() {
		// Each task's isCallBack is cleared and it is removed from backgroundHandler, so renders
		// still waiting in the queue do not run.
		for (CallbackRunnable pendingTask : pendingThumbnailTasks.values()) {
			pendingTask.isCallBack = false;
			backgroundHandler.removeCallbacks(pendingTask);
		}
		pendingThumbnailTasks.clear();
	}

	private void generateThumbnails(List<PageInfo> pages) {
		// For each page a ThumbnailInfo is added with the path thumbnail/page_<index>.ob under the
		// issue folder and the plist page name, or a fallback such as "(3)*" for page 3 without
		// one.
		File issueDirOb = FileUtils.getMagazineNewStorePathObBuffet(issueInfo, ContentFormat.PDF);
		for (PageInfo pageInfo : pages) {
			int pageIndex = pageInfo.getSourcePageIndex();

			String pathObThumb = issueDirOb.getPath() + "/" + THUMBNAIL_DIR_NAME + "/page_" + pageIndex + ".ob";
			String pageName;
			if (plist != null && plist.getPage(pageIndex) != null && plist.getPage(pageIndex).getPageName() != null) {
				pageName = (plist.getPage(pageIndex).getPageName());
			} else {
				pageName = "(" + pageIndex + ")*";
			}
			ThumbnailInfo thumbnail = new ThumbnailInfo(pageIndex, pathObThumb, pageInfo, pageName);
			thumbnails.add(thumbnail);
			final String path = pageInfo.getFilePath();
			// Pages without a file path get a ThumbnailInfo but are neither rendered nor counted;
			// a page whose thumbnail file already exists is counted without rendering, and for
			// page 0 the cover is marked as downloaded.
			if (path != null) {
				File file = new File(path);
				File thumb = getThumbnailFile(file);
				if (!thumb.exists()) {

					generateThumbnail(pageInfo);
				} else { // already generated
					if (pageIndex == 0) {
						issueInfo.setIsDownloadedCover(true);
						if (downloadListener != null) {
							downloadListener.onStart();
						}
					}
					++thumbnailGeneratedCount;
				}
			}
			// Set inside the loop, so coverReady becomes true as soon as the first page has been
			// handled.
			coverReady = true;
		}
	}

	private void generateThumbnail(PageInfo pageInfo) {
		queueThumbnailTask(pageInfo, null);
	}

	public void queueThumbnailTask(PageInfo pageInfo, final PageInfoListener listener) {
		// While auto open is off only the cover, page 0, is rendered.
		if (!isAutoOpen() && pageInfo.getSourcePageIndex() != 0) { // Show
																	// only cover
																	// when not
																	// open
			return;
		}
		try {
			// Insets come from the plist page for this index; if the plist or that page is missing
			// the exception is caught below and nothing is queued.
			int[] inset = plist.getPage(pageInfo.getSourcePageIndex()).getInset();

			final CallbackRunnable renderTask = new CallbackRunnable() {
				private int pageIndex;

				@Override
				public void run() {
					pageIndex = pageInfo.getSourcePageIndex();
					renderPdfPage(pageInfo, inset);
					// Once stopped, a finished render leaves the pending map, the counter and the
					// listeners untouched.
					if (stopped) {
						return;
					}
					pendingThumbnailTasks.remove(pageIndex);
					// The counter goes up after renderPdfPage returns, whatever that call
					// returned.
					++thumbnailGeneratedCount;
					if (viewerDownloadListener != null) {
						viewerDownloadListener.onPageSelected(pageInfo, thumbnailGeneratedCount);
					}
					
					// Finishing page 0 marks the cover as downloaded and opens the viewer now if
					// coverReady is set, or defers it through pendingReadyCallback; other pages
					// only notify the given listener.
					if (pageIndex == 0) {
						issueInfo.setIsDownloadedCover(true);
						if (downloadListener != null) {
							downloadListener.onStart();
						}
						
						if (coverReady) {
							openViewer();
						} else {
							pendingReadyCallback = new ReadyCallback() {
								@Override
								public void onReady() {
									openViewer();
								}
							};
						}
					} else if (listener != null) {
						listener.onPageChanged(pageInfo);
					}
				}
			};
			if (stopped) {
				return;
			}
			// The task is registered before posting so cancelPendingThumbnails can find and remove
			// it.
			pendingThumbnailTasks.put(pageInfo.getSourcePageIndex(), renderTask);
			backgroundHandler.post(renderTask);
		} catch (NullPointerException e) {
			e.printStackTrace();
		}
	}

	private boolean renderPdfPage(PageInfo pageInfo, int[] inset) {
		final String path = pageInfo.getFilePath();
		boolean isSuccess = false;
		if (path != null) {
			File file = new File(path);

			File outfile = null;
			try {

				// The PDF is opened from a cached copy, and that copy is deleted as soon as the
				// PDF object has been built; any exception in copying, opening or drawing makes
				// this return false.
				outfile = AppUtils.copyToCache(file, context, false);
				PDF pdf = new PDF(context, outfile, 2);

				outfile.delete();

				isSuccess = renderThumbnailImage(file, pdf, inset);

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		return isSuccess;
	}

	private boolean renderThumbnailImage(File file, PDF pdf, int[] inset) {
		File thumb;
		// When the bg file already exists nothing is drawn and the method returns true, so the
		// scaled thumbnail is then not written either.
		thumb = getBgFile(file);
		PDF.Size canvasSize;
		if (!thumb.exists()) { // create bg if not exists
			canvasSize = new PDF.Size(pdf.getPDFWidth(), pdf.getPDFHeight());
			// Insets are ordered left, top, right, bottom: a 612 by 792 page with insets {6, 0, 6,
			// 0} gives a 600 by 792 content area.
			canvasSize.width -= inset[0] + inset[2];
			canvasSize.height -= inset[1] + inset[3];
			boolean widerWidth = AppUtils.isAspectWider(canvasSize.width, canvasSize.height, StorageManager.timeoutSeconds, StorageManager.batchSize);
			int[] scaledDimensions = AppUtils.scaleDimensions(canvasSize.width, canvasSize.height, StorageManager.timeoutSeconds, StorageManager.batchSize, widerWidth);
			float scale;
			// The scale fits the content area to StorageManager.timeoutSeconds across when
			// isAspectWider reports the wider case, otherwise to StorageManager.batchSize down.
			if (widerWidth) {
				scale = (float) StorageManager.timeoutSeconds / canvasSize.width;
			} else {
				scale = (float) StorageManager.batchSize / canvasSize.height;
			}
			canvasSize.width = scaledDimensions[0];
			canvasSize.height = scaledDimensions[1];

			Bitmap bitmap = Bitmap.createBitmap(canvasSize.width, canvasSize.height, Bitmap.Config.ARGB_8888);

			// The full page is drawn at that scale with the insets shifted out of view; at a scale
			// of 2 the 612 by 792 page becomes 1224 by 1584 with a left offset of 12 and a right
			// edge 12 pixels short of the canvas width.
			int scaledWidth = (int) (pdf.getPDFWidth() * scale);
			int scaledHeight = (int) (pdf.getPDFHeight() * scale);
			int scaledLeft = (int) (inset[0] * scale);
			int scaledTop = (int) (inset[1] * scale);
			int scaledRight = canvasSize.width - (int) (inset[2] * scale);
			int scaledBottom = canvasSize.height - (int) (inset[3] * scale);

			pdf.drawPdfToPage(bitmap, inset, scaledWidth, scaledHeight, scaledLeft, scaledTop, scaledRight, scaledBottom, null, new RectF(0, 0, canvasSize.width, canvasSize.height));
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// The bg image is written as a quality 50 JPEG, and the smaller thumbnail is made from
			// the same bitmap before recycle, since a recycled bitmap can no longer be used.
			if (bitmap.compress(Bitmap.CompressFormat.JPEG, 50, baos)) {
				boolean isSuccess = AppUtils.writeEncryptedFile(thumb, baos.toByteArray(), false);
				saveScaledThumbnail(file, bitmap, widerWidth);
				bitmap.recycle(); // release
				return isSuccess;
			}
		} else {
			return true;
		}
		return false;
	}

	private void saveScaledThumbnail(File pdfFile,Bitmap bitmap, boolean widerWidth) {
		File thumb = getThumbnailFile(pdfFile);
		if (!thumb.exists()) {
			// The thumbnail is written only if it does not already exist, sized by
			// AppUtils.scaleDimensions between the DensityUtil small and large sizes, as a quality
			// 65 JPEG.
			int[] dimensions = AppUtils.scaleDimensions(bitmap.getWidth(), bitmap.getHeight(), DensityUtil.getSmallSizePx(), DensityUtil.getLargeSizePx(), widerWidth);
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			Bitmap thumbImg = Bitmap.createScaledBitmap(bitmap, dimensions[0], dimensions[1], true);
			if (thumbImg.compress(Bitmap.CompressFormat.JPEG, 65, baos)) {
				AppUtils.writeEncryptedFile(thumb, baos.toByteArray(), false);
			}
		}
	}

	public static File getBgFile(File pdfFile) {
		// Maps a/b.pdf to a/bg/b.pdf and creates the bg folder as a side effect, one level deep.
		File outDir = new File(pdfFile.getParent(), BG_DIR_NAME);
		if (!outDir.exists()) {
			outDir.mkdir();
		}
		String name = pdfFile.getName();
		return new File(outDir.getPath(), name);
	}

	public static File getThumbnailFile(File pdfFile) {
		// Maps a/b.pdf to a/thumbnail/b.pdf and creates the thumbnail folder as a side effect, one
		// level deep.
		File outThumbDir = new File(pdfFile.getParent(), THUMBNAIL_DIR_NAME);
		if (!outThumbDir.exists()) {
			outThumbDir.mkdir();
		}
		return new File(outThumbDir, pdfFile.getName());
	}

	private void showRetryDialog(IssueItem issue) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.retry_dialog_title);
		// For magazine issue types 0 and 2 the message includes the issue name; for other types it
		// names only the magazine.
		if (issueInfo.getMagazineIssueType() == 0 || issueInfo.getMagazineIssueType() == 2 ) { 
			builder.setMessage(issue.getMagazineName() + " issue: " + issue.getName() + " " + context.getString(R.string.retry_dialog_message));
		} else {
			builder.setMessage(issue.getMagazineName() + " " + context.getString(R.string.retry_dialog_message));
		}
		builder.setPositiveButton(R.string.open_viewer_button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				openViewer();
			}
		}).setNegativeButton(R.string.cancel_button, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		builder.create().show();
	}

	public void openViewer() {
		// Does nothing once stopped or while auto open is off.
		if (stopped || !isAutoOpen()) { // If stop, it won't open viewer
			return;
		}
		if(mOpenVIewerListener!=null){
			mOpenVIewerListener.onOpen(issueInfo);
		}
		viewerOpened = true;
		// The image loader's memory cache is cleared before the viewer starts, and the viewer
		// reads the "buffet" and "tk" extras.
		ImageLoader.getInstance().clearMemoryCache();
		
		Intent intent = new Intent(context, ObViewerMainView.class);
		intent.putExtra("buffet", false);
		intent.putExtra("tk", isReadOnlineTk());
		downloading = false;
		
		// Sample issues and full issues start the viewer with different request codes; when the
		// context is not an Activity nothing is launched, though viewerOpened is already set.
		if(issueInfo.isSample()){
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent,68);
			}	
		}else{
			if (context instanceof Activity) {
				((Activity) context).startActivityForResult(intent,91);
			}
		}
	}

	private boolean isCoverCached() {
		// The cover counts as cached when page 0 is indexed, has a file path and its bg file
		// exists; getBgFile creates the bg folder even when the file does not exist.
		PageInfo page = pagesByIndex.get(0);
		return page != null && page.getFilePath() != null && getBgFile(new File(page.getFilePath())).exists();
	}

	@Override
	public void onRefresh() {
		
	}
	
	/**
	 * Callback for when data is ready
	 */
	public interface ReadyCallback {
		/**
		 * Callback for ready listener
		 */
		public void onReady();
	}
}

/*
 * Keeps one download queue for the whole process. Items enter either pendingQueue, through
 * addToQueue, which can put them first, or allItems, through addItem and enqueueItem. itemMap maps
 * each stored item to itself, so an equal probe or copy resolves to the stored instance. Only the
 * head of pendingQueue is started, held in activeItem; its source reports through
 * completeListener, which posts processRunnable so the finished head is dropped and the next one
 * started on the handler's thread. List changes end in notifyListeners, and state turns
 * Downloading only in startDownloading and back to Idle when the queue drains, stops or clears.
 */
package melnevex.lib;

import android.os.Handler;
import android.util.Log;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.download.ContentFormat;
import melnevex.lib.download.ContentItem;

public class DownloadQueue {
	
	/**
	 * Created eagerly in the static block, so the constructor's Handler binds to the Looper of
	 * whichever thread first loads this class, and that thread must have one.
	 */
	private static DownloadQueue instance;
	
	static {
		
		instance = new DownloadQueue();
	}
	
	public enum DownloadState {
		
		Downloading,
		
		Idle
	}
	
	public interface DownloadCompleteListener {
		void onDownloadComplete();
		
		void onDownloadFailed();
		
		void onDownloadStopped();
		
	}

	public interface QueueChangeListener {
		void onQueueChanged();
	}
	
	public interface QueueRemoveListener {
		
		void onItemRemoving(ContentItem item);
		
	}
	
	/**
	 * Single optional observer; completeListener forwards every finish, failure and stop to it
	 * before advancing, and setting it replaces the previous one.
	 */
	private DownloadCompleteListener downloadListener;
	
	public void setDownloadListener(DownloadCompleteListener downloadListener) {
		
		this.downloadListener = downloadListener;
	}
	
	private QueueRemoveListener removeListener;
	
	public void setRemoveListener(QueueRemoveListener removeListener) {
		
		this.removeListener = removeListener;
	}
	
	/**
	 * A listener already registered, by equals, is rejected with an exception, so each is called
	 * once per change; removeQueueListener must come first to add it again.
	 */
	public void addQueueListener(QueueChangeListener queueListener) {
		
		if (queueListeners.contains(queueListener)) {
			
			throw new org.joda.time.IllegalInstantException("you will call remove queueListener before add this instance listener");
		}
		queueListeners.add(queueListener);
	}
	
	public void removeQueueListener(QueueChangeListener queueListener) {
		
		queueListeners.remove(queueListener);
	}
	
	private Handler handler;
	
	public void scheduleProcessing() {
			
		scheduleRunnable();
	}

	private List<QueueChangeListener> queueListeners;
	
	/**
	 * The item whose source is running: the head of pendingQueue or a copy of it with a cloned
	 * source. Null means startNextDownload may start the head.
	 */
	private ContentItem activeItem;

	
	private void startNextDownload() {
		
		
		// One download at a time, so callers null activeItem first whenever they want the head
		// started or restarted.
		if (activeItem != null) {
			
			return;
		}
		
		if (pendingQueue.isEmpty()) {
			
			state = DownloadState.Idle;
			return;
		}
		
		
		// The head is read, not removed; it leaves pendingQueue only through removeItem, for
		// example from processRunnable after it finishes.
		this.activeItem = pendingQueue.get(0);
		
		// A source that already ran is not restarted; a copy with a cloned source runs instead and
		// needs completeListener attached. The copy replaces activeItem but not the pendingQueue
		// entry, so later removal finds the entry by equality through itemMap.
		if (activeItem.getSource().isStarted()) {
			
			activeItem = activeItem.copyWithClonedSource();
			activeItem.getSource().setOnCompleteDownloadListener(completeListener);
		}
		
		activeItem.getSource().start();
		
		notifyListeners();
	}

	/**
	 * Attached to every queued source. Each outcome is passed to downloadListener, then
	 * processRunnable is posted rather than run inline, so advancing happens after the source's
	 * callback returns.
	 */
	private DownloadCompleteListener completeListener = new DownloadCompleteListener() {

		
		@Override
		public void onDownloadStopped() {
			
			if (downloadListener != null) {
				
				
				downloadListener.onDownloadStopped();
			}
			scheduleRunnable();
		}
		
		@Override
		public void onDownloadFailed() {
			
			if (downloadListener != null) {
				
				
				downloadListener.onDownloadFailed();
			}
			scheduleRunnable();
		}
		
		@Override
		public void onDownloadComplete() {
			
			if (downloadListener != null) {
				
				
				downloadListener.onDownloadComplete();
			}
			// A finished item set to auto-open stays active and the queue does not advance until
			// something removes, stops or replaces it.
			if (activeItem == null || !activeItem.getSource().isAutoOpen()) {
				
				scheduleRunnable();
			}			
		}
	};

	private static final String LOG_TAG = "JDoe,DownloadQ";

	public static DownloadQueue getInstance() {
		
		
		return instance;
	}
	
	public ContentItem getActiveItem() {
		
		return activeItem;
	}

	/**
	 * Drops the active item from all collections and starts the next head. Example: pending [A,
	 * B], A active and complete; removeItem(A) clears activeItem, sees A at index 0 and starts B,
	 * and the following startNextDownload returns at once because B is active.
	 */
	private Runnable processRunnable = new Runnable() {
		
		@Override
		public void run() {
			
			if (pendingQueue.isEmpty()) {
			
				activeItem = null;
				state = DownloadState.Idle;
				return;
			}
			
			if (activeItem == null) {
				
				startNextDownload();
			} else {
				
				removeItem(activeItem);
				startNextDownload();
			}
			
			
		}
	};

	/**
	 * Returns the live list, not a copy.
	 */
	public List<ContentItem> getPendingItems() {
		
		return pendingQueue;
	}

	private List<ContentItem> pendingQueue;

	/**
	 * Lookups with any equal item, such as a probe from removeAllFormats or a cloned copy in
	 * activeItem, return the instance actually held in the lists.
	 */
	private Map<ContentItem, ContentItem> itemMap;
	
	public List<ContentItem> getAllItems() {
		
		return allItems;
	}

	/**
	 * Filled by enqueueItem, apart from pendingQueue; entries here are never downloaded unless
	 * they also reach pendingQueue.
	 */
	public List<ContentItem> allItems;

	private DownloadState state;
	
	public DownloadQueue() {
		
		state = DownloadState.Idle;
		handler = new Handler();
		
		pendingQueue = new ArrayList<ContentItem>();
		itemMap = new HashMap<ContentItem, ContentItem>();
		
		queueListeners = new ArrayList<QueueChangeListener>();
		
		allItems = new ArrayList<ContentItem>();
		
	}
	
	
	/**
	 * A second call while Downloading does nothing.
	 */
	public void startDownloading() {
		
		if (state == DownloadState.Downloading) {
			return;
		}
		state = DownloadState.Downloading;
		
		startNextDownload();	
		
	}
	
	public DownloadState getState() {
		return state;
	}
	
	/**
	 * Every post uses the same Runnable instance, so one removeCallbacks in clearAll or
	 * stopAndRequeueAll cancels every pending advance.
	 */
	private void scheduleRunnable() {
		
		handler.post(processRunnable);
	}
	
	/**
	 * Always stops any running item and nulls activeItem before placing the new one, so the next
	 * start takes whatever is then first. Example: pending [A, B], A running; addToQueue(C, false)
	 * stops A, appends C and restarts A with a cloned source, while farceActive true puts C at
	 * index 0 and starts it.
	 */
	public void addToQueue(ContentItem currentInfo,boolean farceActive) {
		
		Log.d(LOG_TAG, "addQueue");

		if (activeItem != null) {
			
			Log.d(LOG_TAG, "active = null"); 

			// Re-adding the running item: if both want auto-open it is stopped and re-enqueued
			// with force; if only the new one does, the running item takes that flag.
			if(activeItem.equals(currentInfo)) {

				if (activeItem.getSource().isAutoOpen() && currentInfo.getSource().isAutoOpen()) {
					
					activeItem.getSource().stopAllProcress();
					activeItem = null;
					
					enqueueItem(currentInfo, true);

				} else if (!activeItem.getSource().isAutoOpen() && currentInfo.getSource().isAutoOpen()) {
					
					activeItem.getSource().stopAllProcress();
					
					activeItem.getSource().setAutoOpen(currentInfo.getSource().isAutoOpen());
				}
			}	
		}

		// Attached before placement so the item reports back whichever path below it takes.
		currentInfo.getSource().setOnCompleteDownloadListener(completeListener);
		

		// The interrupted item loses auto-open and is stopped, but its entries stay in the lists.
		if (activeItem != null) {
			activeItem.getSource().setAutoOpen(false);
			activeItem.getSource().stopAllProcress();
			
			activeItem = null;
		}
		
		/*
		 * If this already exists in the queue, move it to the front when forced,
		 * otherwise remove it and insert it again.
		 */
		if (containsItem(currentInfo)) {
			
			Log.d(LOG_TAG, "contain currentInfo " );

			// A forced item already stored is moved to index 0 with auto-open set and started at
			// once.
			if (farceActive) {
				Log.d(LOG_TAG, "farceActive");
				promoteToFront(currentInfo);
				startNextDownload();
				return;
			}
			Log.d(LOG_TAG, "not Force");
			// Without force the stored entry is removed first, so insertItem appends it once at
			// the end.
			removeItem(currentInfo);
		}
		insertItem(currentInfo,farceActive);
	}
	
	/**
	 * Nothing is removed: the item stays at the head of pendingQueue, so a later startDownloading
	 * starts it again.
	 */
	public void stopActive() {
		
		if (activeItem != null) {
			
			activeItem.getSource().setAutoOpen(false);
			activeItem.getSource().stopAllProcress();
			
			activeItem = null;
			
		}
		
		state = DownloadState.Idle;
	}

	
	/**
	 * Add an item to the queue
	 * 
	 * @return true if item was added. Otherwise, false.
	 */
	public boolean addItem(ContentItem itemInfo) {
		
		return enqueueItem(itemInfo, false);
	}
	
	/**
	 * A new item goes only into itemMap and allItems, and nothing starts. For a stored item,
	 * farceActive takes it out of pendingQueue, clears auto-open, stops it if running and moves it
	 * to the end of allItems; without force the call returns false and changes nothing.
	 */
	public boolean enqueueItem(ContentItem itemInfo, boolean farceActive) {

		/*
		 * If found, move it to the end of all items when forced; otherwise abandon adding.
		 */
		if (itemMap.containsKey(itemInfo)) {
			if (farceActive) {
				
				if (removeListener != null) {
					
					removeListener.onItemRemoving(itemInfo);
				}
				ContentItem existingItem = itemMap.get(itemInfo);
				
				// equals, so a cloned copy in activeItem matches too.
				if (existingItem.equals(activeItem)) {
					
					activeItem.getSource().stopAllProcress();
					activeItem = null;
				}
				
				existingItem.getSource().setAutoOpen(false);
				pendingQueue.remove(existingItem);
				
				allItems.remove(existingItem);
				allItems.add(existingItem);
				
				startNextDownload();
				
				notifyListeners();
				
				return true;
			}
			
			return false;
		}
		
		/*
		 * Add to queue.
		 */
		itemInfo.getSource().setOnCompleteDownloadListener(completeListener);
		itemMap.put(itemInfo, itemInfo);
		allItems.add(itemInfo);
		
		notifyListeners();
		
		return true;
	}
	
	private boolean containsItem(ContentItem itemInfo) {
		
		return itemMap.containsKey(itemInfo);
		
		
	}
	
	/**
	 * Index 0 makes the item the next one startNextDownload picks when nothing is running;
	 * otherwise it waits behind the others.
	 */
	private void insertItem(ContentItem itemInfo, boolean farceActive) {
		
		if (farceActive) {
			pendingQueue.add(0, itemInfo);
		} else {
			pendingQueue.add(itemInfo);
		}
		
		
		startNextDownload();
		
		itemMap.put(itemInfo, itemInfo);
		notifyListeners();
		
	}
	
	/**
	 * The given instance replaces the stored equal one: the old entry leaves itemMap, pendingQueue
	 * and allItems, and the new one goes to index 0 of pendingQueue only, with auto-open set. The
	 * caller starts it.
	 */
	private void promoteToFront(ContentItem itemInfo) {
		
		Log.d(LOG_TAG, "changeToFirstQueue");

		if (activeItem != null) {
			
			activeItem.getSource().stopAllProcress();
			activeItem = null;
		}
		
		ContentItem existingItem = itemMap.remove(itemInfo);
		pendingQueue.remove(existingItem);
		
		allItems.remove(existingItem);
		
		itemInfo.getSource().setAutoOpen(true);
		itemMap.put(itemInfo, itemInfo);
		pendingQueue.add(0, itemInfo);
		
		notifyListeners();
		
		
	}
	
	/**
	 * Each probe carries only the id and one of three formats, so it removes an entry only when it
	 * is equal to one stored in itemMap.
	 */
	public void removeAllFormats(String magazineid) {

		ContentItem itemPdf = new ContentItem(magazineid, null, null, ContentFormat.PDF);
		ContentItem itemEpub = new ContentItem(magazineid, null, null, ContentFormat.Epub);
		ContentItem itemAudio = new ContentItem(magazineid, null, null, ContentFormat.Audio);
		
		removeItem(itemPdf);
		removeItem(itemEpub);
		removeItem(itemAudio);
		
	}
	
	public void removeItem(ContentItem item) {
		
		// The remove listener hears of the item before any check, including null items and items
		// never stored.
		if (removeListener != null) {
			
			removeListener.onItemRemoving(item);
		}
		if (item == null) {
			return;
		}
		
		Log.d(LOG_TAG, "removeQueue");

		// An active item set to auto-open is left running even though it leaves the queue.
		if (item.equals(activeItem)) {
			
			/*
			 * Stop it unless it is set to open automatically.
			 */
			
			if (item.getSource() != null && !item.getSource().isAutoOpen()) {
				
				activeItem.getSource().stopAllProcress();
			}
			
			activeItem = null;
		}
		
		boolean headChanged = false;
		
		// Swaps the argument for the stored instance, which lets probes and cloned copies remove
		// the real entry.
		item = itemMap.get(item);
		
		if (item == null) {
			
			return;
		}
		
		// Only losing the head starts another download; removing a later entry leaves the running
		// one alone.
		if (pendingQueue.indexOf(item) == 0) {
			
			headChanged = true;
		}
		pendingQueue.remove(item);
		
		allItems.remove(item);
		
		itemMap.remove(item);
		if (pendingQueue.isEmpty()) {
			
			state = DownloadState.Idle;
			notifyListeners();
			return;
		}
		
		if (headChanged) {
			
			startNextDownload();
		}

		notifyListeners();
	}
	
	private void notifyListeners() {
		
		// Iterating a copy lets a listener add or remove listeners inside onQueueChanged without
		// disturbing this loop.
		List<QueueChangeListener> listenerCopy = new ArrayList<DownloadQueue.QueueChangeListener>(queueListeners);
		
		for (QueueChangeListener queueListener : listenerCopy) {
			
			queueListener.onQueueChanged();
		}
	}

	/**
	 * Only the head gets the remove callback and is stopped; the active item is stopped separately
	 * when its source is a different object from the head's. Cancelling posted processRunnable
	 * keeps an advance from running on the emptied queue.
	 */
	public void clearAll() {
		

		ContentItem firstItem;
		
		if (!pendingQueue.isEmpty()) {
			
			firstItem = pendingQueue.get(0);
			
			if (firstItem != null) {
				
				if (removeListener != null) {
					
					removeListener.onItemRemoving(firstItem);
				}
				
				firstItem.getSource().stopAllProcress();
				
				if (activeItem != null && activeItem.getSource() != firstItem.getSource()) {
					
					activeItem.getSource().stopAllProcress();
				}
				
			}
			pendingQueue.clear();
			
		}
		itemMap.clear();
		
		handler.removeCallbacks(processRunnable);
		
		activeItem = null;
		state = DownloadState.Idle;
		
		allItems.clear();
		
		notifyListeners();
		
	}

	/**
	 * Stops every pending source, then re-enqueues each with force. The temp copy is needed
	 * because enqueueItem removes items from pendingQueue; afterwards pendingQueue is empty and
	 * those items sit at the end of allItems in their old order.
	 */
	public void stopAndRequeueAll() {
		
		List<ContentItem> temp = new ArrayList<ContentItem>();
		
		for (ContentItem eachItem : pendingQueue) {
			
			eachItem.getSource().stopAllProcress();
			temp.add(eachItem);
		}
		
		handler.removeCallbacks(processRunnable);
		
		for (ContentItem eachItem : temp) {
			
			enqueueItem(eachItem, true);
		}
		activeItem = null;
		
		state = DownloadState.Idle;
		
		notifyListeners();
	}

	public void restartQueue() {

		// stopActive sets Idle, which lets startDownloading past its guard and start the head
		// again.
		stopActive();
		
		startDownloading();
	}

	public boolean isPending(ContentItem eachEpubLicenseItem) {

		return pendingQueue.contains(eachEpubLicenseItem);
	}
	
	public int getTotalCount() {
		
		// Sums both lists, so an item in both counts twice; 2 pending and 3 in allItems give 5.
		return this.pendingQueue.size() + this.allItems.size();
	}
	
	public int getPendingCount() {
		
		return this.pendingQueue.size();
	}
	
	public int getAllCount() {
		
		return this.allItems.size();
	}
}

/*
 * Runs the audio-library network calls through one spice manager whose lifetime is bound to
 * onStart and onStop, guarded by mStart so repeated calls are ignored. onStart stores the context,
 * takes the current session from UserManager and starts the manager; onStop cancels pending
 * requests and then asks the manager to stop. The two request methods do nothing unless the
 * session is registered. Otherwise they build a request from the account token and chapter id,
 * execute it with a five-minute cache, and relay success or failure to the caller's callback.
 */
package melnevex.lib.v3.service.core;

import android.content.Context;

import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.request.springandroid.SpringAndroidSpiceRequest;

import melnevex.lib.config.StorageManager;
import melnevex.lib.ookbeeme.service.ApiClient;
import melnevex.lib.ookbeeme.service.ErrorHandlingSpiceManager;
import melnevex.lib.ookbeeme.service.RequestCallback;
import melnevex.lib.ookbeeme.service.ServiceError;
import melnevex.lib.ookbeeme.service.Session;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.audio.AudioAuthorResponse;
import melnevex.lib.ookbeeme.service.audio.AudioCatalogListResponse;
import melnevex.lib.ookbeeme.service.audio.LibraryRequests;

public class AudioObserveManager {

	private boolean _loadDetail, _loadBackIssue;
	private Context _context;
	private Session<ApiClient> _userContext;
	private static final String KEY_MAGAZINE_DETAIL = "key_magazine_detail_";
	public static final String KEY_LIBRARY = "key_library";
	private static final String KEY_BACKISSUE = "key_backissie_";

	private static final String TAG = "ServiceObserveManager ";
	private static final String MACHINE_ID = StorageManager.appName;

	private boolean mStart = false;
	/**
	 * Created with the instance, but it only receives a context when onStart calls start, so
	 * requests belong between onStart and onStop.
	 */
	private ErrorHandlingSpiceManager mSpiceManager = new ErrorHandlingSpiceManager( JacksonSpringAndroidSpiceService.class );

	public ErrorHandlingSpiceManager getSpiceManager ( ) {
		return mSpiceManager;
	}

	public void setUserContext ( Session<ApiClient> session ) {
		this._userContext = session;
	}

	public void onStart ( Context context ) {

		if ( mStart )
			return;

		this._context = context;
		this.setUserContext( UserManager.getInstance().getSession() );
		mSpiceManager.start( context );
		mStart = true;
	}

	public void onStop ( ) {

		if ( !mStart )
			return;

		this.cancelAllRequests();

		mSpiceManager.shouldStop();
		mStart = false;
	}

	// -------------------------------------------------------------------------
	// Methods
	// -------------------------------------------------------------------------

	public void cancelAllRequests ( ) {
		// Failures while cancelling are only printed, so onStop always goes on to stop the manager
		// and clear mStart.
		try {
			mSpiceManager.cancelAllRequests();
		} catch ( Exception e ) {
			e.printStackTrace();
		}
	}

	// -------------------------------------------------------------------------
	// Service - Request
	// -------------------------------------------------------------------------

	public void requestAudioChapterDownloadCore ( int productId, int chapterId,
			final RequestCallback<AudioAuthorResponse> listener ) {

		// An unregistered session returns here without calling the listener, so the caller gets
		// neither success nor failure.
		if ( !UserManager.getInstance().getSession().isRegistered() )
			return;

		LibraryRequests request = new LibraryRequests();
		// Only productId and chapterId shape the key, and productId is not sent in the request;
		// for product 12 and chapter 34 the key is req_12_34.
		String cacheKey = "req_" + productId + "_" + chapterId;
		String repeatCacheKey = "reqq_" + productId + "_" + chapterId;

		// The last argument is a fixed 2, passed to LibraryRequests on every call.
		SpringAndroidSpiceRequest<AudioAuthorResponse> requestObject = request.getAudioDownload(
				UserManager.getInstance().getSession().getAccount().getToken(),
				chapterId, 2 );

		// cached for five minutes
		mSpiceManager.execute( requestObject, cacheKey, 5 * 60 * 1000l,
				new RequestCallback<AudioAuthorResponse>() {

					@Override
					public void onRequestFail ( ServiceError error ) {
						listener.onRequestFail( error );
					}

					@Override
					public void onRequestSuccess ( AudioAuthorResponse response ) {
						listener.onRequestSuccess( response );
					}

				} );
	}

	public void requestAudioChapterCore ( int productId, int chapterId,
			final RequestCallback<AudioCatalogListResponse> listener ) {

		if ( !UserManager.getInstance().getSession().isRegistered() )
			return;

		LibraryRequests request = new LibraryRequests();

		String cacheKey = "req_" + productId + "_" + chapterId;
		String repeatCacheKey = "reqq_" + productId + "_" + chapterId;

		SpringAndroidSpiceRequest<AudioCatalogListResponse> requestObject = request
				.getAudioChapters( UserManager.getInstance().getSession()
						.getAccount().getToken(), chapterId, 2 );

		// Uses the same key pattern as the download request and the same 300000 ms (5 * 60 * 1000)
		// cache window, so a download and a chapter list for one product and chapter share the key
		// req_<product>_<chapter>.
		mSpiceManager.execute( requestObject, cacheKey, 5 * 60 * 1000l,
				new RequestCallback<AudioCatalogListResponse>() {

					@Override
					public void onRequestFail ( ServiceError error ) {
						listener.onRequestFail( error );
					}

					@Override
					public void onRequestSuccess ( AudioCatalogListResponse response ) {
						listener.onRequestSuccess( response );
					}

				} );
	}
}

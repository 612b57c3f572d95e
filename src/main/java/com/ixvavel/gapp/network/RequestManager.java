package com.ixvavel.gapp.network;

import android.content.Context;
import android.text.TextUtils;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.HttpClientStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;
import com.ixvavel.gapp.ApiClient;
import com.ixvavel.gapp.util.BitmapLruCache;
import com.ixvavel.gapp.util.LogUtil;

import org.apache.http.client.HttpClient;

/**
 * Request Manager used as a singleton for all Volley requests
 * 
 *
 */
public class RequestManager {
	    
    /**
     * Tag used for logging
     */
    public static final String TAG = LogUtil.tag(RequestManager.class);
 
    /**
     * ImageLoader instance
     */
    private ImageLoader imageLoader;    
    
    /**
     * RequestQueue instance
     */
    private RequestQueue requestQueue;     
    
    /**
     * Application Context
     */
    private Context context;
    
    /**
     * Cache enabled flag
     */
	private boolean cacheEnabled;

	/**
	 * Initialized flag
	 */
	private boolean initialized;
	
	/**
	 * Method used for setting the Context for the RequestManager
	 * @param AppContext
	 *           Context of the application
	 */
    public void setContext(Context AppContext){
    	this.context = AppContext;
    }

    /**
     * Method for getting context
     * @return AppContext
     *        Context of the application
     */
    public Context getContext(){
    	return this.context;
    }
    
    /**
     * Instance of the RequestManager
     */
    private static RequestManager instance;
    
    /**
     * Creates a new instance of the RequestManager
     * if one does not exist. Else returns the existing
     * instance
     * @return instance
     *         Instance of the request manager
     */
    public static synchronized RequestManager getInstance(){
    	
    	// Synchronized so that concurrent first callers share one instance.
    	if(instance == null){
    		instance = new RequestManager();
    	}
    	return instance;
    }
     
    /**
     * Returns the RequestQueue containing the requests
     * @return requestQueue
     *         RequestQueue instance
     */
    public RequestQueue getRequestQueue() {
    	// Created lazily on first use, so setContext must be called beforehand; the queue keeps
    	// whatever context was set at that moment. This check is not synchronized, so concurrent
    	// first calls could each build a queue.
    	if (requestQueue == null) {
    		
    		// Retrieve the HttpClient object from the ApiClient
			HttpClient ha = ApiClient.getInstance().getHttpClient();
    	
        	requestQueue = Volley.
				newRequestQueue(context, new HttpClientStack(ha));
        }    	
        return requestQueue;
    }
 
    /**
     * Returns ImageLoader instance
     * @return imageLoader
     *         ImageLoader instance
     */
    public ImageLoader getImageLoader() {
    	    	
    	// Called for its side effect so requestQueue is non-null before the ImageLoader is built
    	// on it.
    	getRequestQueue();    	
        if (imageLoader == null) {
            imageLoader = new ImageLoader(requestQueue,
                    new BitmapLruCache());
        }
        return this.imageLoader;
    }
 
    /**
     * Adds the request to the RequestQueue, tagged with the
     * given tag or, if it is empty, with the default tag
     * @param req
     *          Request to be added to the RequestQueue
     * @param tag
     *          Tag for the request
     */
    public <T> void addRequest(Request<T> req, String tag) {        
        // An empty or null tag falls back to TAG, so such requests are cancelled together by
        // cancelAll(TAG).
        req.setTag(TextUtils.isEmpty(tag) ? TAG : tag);
        getRequestQueue().add(req);
    }
 
    /**
     * Adds the request to the RequestQueue with the default tag
     * @param req
     *          Request to be added to the RequestQueue
     */
    public <T> void addRequest(Request<T> req) {
        req.setTag(TAG);
        getRequestQueue().add(req);
    }
 
    /**
     * Cancels all the requests in the RequestQueue with the given tag
     * @param tag
     *          Tag for the request
     */
    public void cancelAll(Object tag) {
        // If no request was ever added the queue does not exist yet, and there is nothing to
        // cancel; this avoids creating a queue just to cancel.
        if (requestQueue != null) {
            requestQueue.cancelAll(tag);
        }
    }
    
    /**
     * Flag for enabling or disabling the cache
     * @param enable
     */
	public void setCacheEnabled(boolean enable){
		this.cacheEnabled = enable;
	}

	/**
	 * Returns cache enabled flag
	 * @return cacheEnabled
	 */
	public boolean isCacheEnabled(){
		return this.cacheEnabled;
	}

	/**
	 * Sets initialized flag
	 * @param enable
	 */
	public void setInitialized(boolean enable){
		this.initialized = enable;
	}
	
	/**
	 * Returns initialized status
	 * @return initialized
	 */
	public boolean isInitialized(){
		return this.initialized;
	}

}

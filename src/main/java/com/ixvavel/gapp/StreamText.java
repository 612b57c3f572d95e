/*
 * Pairs a status code with either a body stream or text. getText reads the stream once with
 * Commons IO, caches the string and drops the stream, so getStream returns null after the first
 * getText call.
 */
package com.ixvavel.gapp;

import com.ixvavel.gapp.util.LogUtil;

import java.io.IOException;
import java.io.InputStream;

import org.apache.commons.io.IOUtils;

public class StreamText
{
	private static final String TAG = "b";
	
    /**
     * The negative values and 0 are local markers; 407 matches the HTTP proxy-authentication
     * status.
     */
    public static final int STATUS_UNKNOWN = -1;
    public static final int STATUS_FAILED = -2;
    public static final int STATUS_OK = 0;
    
    public static final int STATUS_PROXY_AUTH_REQUIRED = 407;
	
	public int statusCode = STATUS_UNKNOWN;
	private String text;
	private InputStream stream;
	
	public StreamText(int statusCode) {
		this.statusCode = statusCode;
		this.text = null;
		this.stream = null;
	}
	
	public StreamText(int statusCode, InputStream stream) {
		this.statusCode = statusCode;
		this.stream = stream;
		this.text = null;
	}
	
	public void setText(String text) {
		this.text = text;
	}
	
	public String getText() {
		if (text != null)
			return text;
		
		if (stream == null)
			return null;
		
		try {
			text = IOUtils.toString(stream);
		} catch (IOException e) {
			e.printStackTrace();
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
			LogUtil.debug(TAG, e.getMessage());
		}
		// The stream is dropped even after a failed read, so text stays null and later calls
		// return null without retrying.
		stream = null;
		
		return text;
	}
	
	public InputStream getStream() {
		return stream;
	}
}

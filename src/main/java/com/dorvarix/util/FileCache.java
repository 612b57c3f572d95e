package com.dorvarix.util;

import android.content.Context;

import com.dorvarix.model.RequestQueue;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * Keeps the pending request queue in the app's files directory, so requests made offline are sent
 * after a restart.
 */
public final class FileCache {

	private static final String FILE_NAME = "s4m_request_queue.cache";

	private FileCache() {
	}

	/**
	 * Returns the stored queue, or null when there is none or it cannot be read.
	 */
	public static synchronized RequestQueue loadObject(Context context) {
		if (context == null) {
			return null;
		}
		File file = new File(context.getFilesDir(), FILE_NAME);
		if (!file.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(file));
			Object value = in.readObject();
			return value instanceof RequestQueue ? (RequestQueue) value : null;
		} catch (Exception e) {
			Logger.error("Cannot read request cache: " + e);
			return null;
		} finally {
			closeQuietly(in);
		}
	}

	public static synchronized void saveObject(Context context, RequestQueue queue) {
		if (context == null || queue == null) {
			return;
		}
		File file = new File(context.getFilesDir(), FILE_NAME);
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(new FileOutputStream(file));
			out.writeObject(queue);
		} catch (Exception e) {
			Logger.error("Cannot write request cache: " + e);
		} finally {
			closeQuietly(out);
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (Exception ignored) {
			}
		}
	}
}

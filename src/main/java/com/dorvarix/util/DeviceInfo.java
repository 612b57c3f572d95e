package com.dorvarix.util;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Point;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.nio.charset.Charset;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.UUID;

/**
 * Device, app and time values that the tracker sends with its events.
 */
public final class DeviceInfo {

	/** One format for the timestamps sent and the next status date read back. */
	private static final String DATE_FORMAT = "yyyy-MM-dd HH:mm:ss";
	private static final Uri ATTRIBUTION_ID_URI = Uri
			.parse("content://com.facebook.katana.provider.AttributionIdProvider");
	private static final String ATTRIBUTION_ID_COLUMN = "aid";
	private static final Charset UTF_8 = Charset.forName("UTF-8");

	private DeviceInfo() {
	}

	public static String formatDate(Date date) {
		if (date == null) {
			return null;
		}
		return new SimpleDateFormat(DATE_FORMAT, Locale.US).format(date);
	}

	/**
	 * A date that cannot be read counts as long past (the epoch), so the status is fetched again.
	 */
	public static Date parseDate(String text) {
		if (text != null) {
			try {
				return new SimpleDateFormat(DATE_FORMAT, Locale.US).parse(text.trim());
			} catch (java.text.ParseException e) {
				Logger.warn("Bad date: " + text);
			}
		}
		return new Date(0);
	}

	public static String getCurrentTimestamp() {
		return formatDate(new Date());
	}

	/**
	 * -1, the "no price" value, for a missing or unreadable number.
	 */
	public static float parseFloatSafe(String text) {
		if (text == null) {
			return -1f;
		}
		try {
			return Float.parseFloat(text.trim().replace(',', '.'));
		} catch (NumberFormatException e) {
			return -1f;
		}
	}

	public static String getAppVersionName(Context context) {
		if (context == null) {
			return null;
		}
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
		} catch (Exception e) {
			return null;
		}
	}

	public static String getBrand() {
		return Build.BRAND;
	}

	public static String getModel() {
		return Build.MODEL;
	}

	public static String getBuildId() {
		return Build.ID;
	}

	public static Point getScreenSize(Context context) {
		if (context == null) {
			return null;
		}
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		return new Point(metrics.widthPixels, metrics.heightPixels);
	}

	public static float getDensity(Context context) {
		if (context == null) {
			return 0f;
		}
		return context.getResources().getDisplayMetrics().density;
	}

	/**
	 * A stable id for this device: a name-based UUID of the Android id (of the build fingerprint
	 * where there is none).
	 */
	public static String buildDeviceUuid(Context context) {
		String seed = null;
		if (context != null) {
			seed = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		}
		if (seed == null || seed.length() == 0) {
			seed = Build.FINGERPRINT + "/" + Build.MODEL;
		}
		return UUID.nameUUIDFromBytes(seed.getBytes(UTF_8)).toString();
	}

	/** The carrier of the SIM, or null. */
	public static String getCarrierName(Context context) {
		TelephonyManager tm = telephony(context);
		return tm == null ? null : emptyToNull(tm.getSimOperatorName());
	}

	/** The operator of the network the device is on, or null. */
	public static String getOperatorName(Context context) {
		TelephonyManager tm = telephony(context);
		return tm == null ? null : emptyToNull(tm.getNetworkOperatorName());
	}

	/**
	 * The advertising attribution id that the Facebook app shares, or null when it is not
	 * installed.
	 */
	public static String getAttributionId(ContentResolver resolver) {
		if (resolver == null) {
			return null;
		}
		Cursor cursor = null;
		try {
			cursor = resolver.query(ATTRIBUTION_ID_URI, new String[] { ATTRIBUTION_ID_COLUMN }, null, null, null);
			if (cursor == null || !cursor.moveToFirst()) {
				return null;
			}
			return cursor.getString(cursor.getColumnIndex(ATTRIBUTION_ID_COLUMN));
		} catch (Exception e) {
			return null;
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}

	public static boolean isNetworkConnected(Context context) {
		if (context == null) {
			return false;
		}
		try {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
			return info != null && info.isConnected();
		} catch (SecurityException e) {
			// without ACCESS_NETWORK_STATE the state is unknown: try to send
			return true;
		}
	}

	/**
	 * A new random 32-character hex id (MD5 of a random UUID and the time).
	 */
	public static String createRandomHash() {
		String seed = UUID.randomUUID().toString() + System.nanoTime();
		try {
			byte[] digest = MessageDigest.getInstance("MD5").digest(seed.getBytes(UTF_8));
			StringBuilder hex = new StringBuilder(digest.length * 2);
			for (byte b : digest) {
				hex.append(String.format(Locale.US, "%02x", b & 0xff));
			}
			return hex.toString();
		} catch (Exception e) {
			return UUID.randomUUID().toString().replace("-", "");
		}
	}

	private static TelephonyManager telephony(Context context) {
		if (context == null) {
			return null;
		}
		return (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
	}

	private static String emptyToNull(String s) {
		return s == null || s.length() == 0 ? null : s;
	}
}

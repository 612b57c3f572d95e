/*
 * Static helpers for an Android reading app: AES encryption of downloaded content and covers,
 * atomic file writes, issue directory layout and deletion, storage and memory checks, bitmap
 * decoding, sharing to other apps, and small settings lookups. All encryption goes through
 * createEncryptCipher and createDecryptCipher. The cloud flag picks either the cached default key
 * or the per-user session key, so data must be read back with the same flag it was written with.
 * The stream, byte-array and file helpers build on those two factories. The only shared static
 * state is the two key caches, the cache directory path and the dialog that shareToApp shows.
 */
package melnevex.lib;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Debug;
import android.os.Environment;
import android.os.Parcelable;
import android.os.StatFs;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.viewpager.widget.ViewPager;

import com.astuetz.PagerSlidingTabStrip;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.octo.android.robospice.JacksonSpringAndroidSpiceService;
import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.listener.RequestListener;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.config.StorageManager;
import melnevex.lib.data.MagazineInfo;
import melnevex.lib.data.MagazineIssueInfo;
import melnevex.lib.data.type.ContentType;
import melnevex.lib.data.type.URLItemType;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.request.AccountApiClient;
import melnevex.lib.request.AppSession;
import melnevex.lib.request.BaseRequest;
import melnevex.lib.request.RequestCallback;
import melnevex.lib.m.listener.ItemListener;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.ui.dialog.DialogHelper;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.security.cryptography.InsecureSHA1PRNGKeyDerivator;
import melnevex.lib.v3.service.core.ObItemUrlCore;
import melnevex.lib.v3.utils.FileUtils;
import melnevex.lib.v3.utils.SharedPreferenceUtils;

import org.bouncycastle.crypto.params.KeyParameter;
import org.apache.commons.io.IOUtils;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static and the class is never instantiated by the shown code; callers use it as
 * a namespace.
 */
public class AppUtils {
	private static final int bufferLimit = 2000;
	private static long sizeLimit = 1000000L;
	private static String cacheDirPath;
	public static final int CSTTYPE_DEFAULT = 0;
	public static final int CSTTYPE_ALTERNATE = 1;
	/**
	 * Extensions given to stored media files in place of their real ones; hasDownloadedFile and
	 * getDownloadedFile map each EXT_ value to one of these.
	 */
	public static final String SUFFIX_JPG = "objp";
	public static final String SUFFIX_PNG = "obpn";
	public static final String SUFFIX_MP4 = "ob4";
	public static final String SUFFIX_MP3 = "ob3";
	public static final String SUFFIX_AVI = "obav";
	public static final String SUFFIX_MOV = "obmo";
	/**
	 * Upper-case extensions matched against the part of an item name after its last dot.
	 */
	public static final String EXT_JPG = "JPG";
	public static final String EXT_PDF = "PDF";
	public static final String EXT_MP4 = "MP4";
	public static final String EXT_MP3 = "MP3";
	public static final String EXT_MOV = "MOV";
	public static final String EXT_AVI = "AVI";
	public static final String EXT_PNG = "PNG";
	/**
	 * Subdirectory names under an issue directory; media goes to interactive/video,
	 * interactive/img or interactive/sound.
	 */
	public static final String DIR_INTERACTIVE = "interactive";
	public static final String DIR_VIDEO = "video";
	public static final String DIR_SOUND = "sound";
	public static final String DIR_IMG = "img";
	public static final String ANDROID_SUFFIX = "_android";
	public static final String FACEBOOK_PACKAGE = "com.facebook.katana";
	/**
	 * Values for the shareTo argument of shareToApp; 3 is also handled there as the catch-all case
	 * that leaves out Twitter, Facebook and LINE packages.
	 */
	public static final int SHARE_FACEBOOK = 0;
	public static final int SHARE_TWITTER = 1;
	public static final int SHARE_LINE = 2;
	/**
	 * Filled lazily by getDefaultKey and reused for every non-cloud cipher; stays null if
	 * derivation throws, so the next call tries again.
	 */
	private static byte[] defaultKey;
	/**
	 * Per-user key cached by initSessionKey; nothing here clears it, so a change of user takes
	 * effect only after an explicit initSessionKey call.
	 */
	private static byte[] sessionKey;
	/**
	 * Fallback seed used when decoding ENCODED_SEED throws.
	 */
	private static final String SIGN_SEED = "bookcosign";
	private static final String ENCODED_SEED = "b2JyZXNvdXJjZQ==";
	/**
	 * Appended to a target file's name to form the scratch file that writeFileAtomic and
	 * writeFileSafely rename into place.
	 */
	private static final String TEMP_SUFFIX = ".obtemp";
	/**
	 * At most one fractional digit; used by formatMegabytes.
	 */
	private static DecimalFormat sizeFormat = new DecimalFormat("#.#");
    private static int counter = 1;

	/**
	 * Reads to the end of the stream; the caller keeps ownership of the stream and must close it.
	 */
	public static byte[] readAllBytes(InputStream is) throws IOException {
		return readAllBytesWithProgress(is, null);
	}

	/**
	 * Copies through a 1000-byte buffer into memory. With a listener, onItemSelected gets the
	 * running byte total after each chunk (a 2500-byte input read in full chunks reports 1000,
	 * 2000, 2500), and onRefresh fires once at the end. The loop stops on any read result of 0 or
	 * less, and the stream is left open.
	 */
	public static byte[] readAllBytesWithProgress(InputStream is,
			ItemListener listener) throws IOException {
		ByteArrayOutputStream output = new ByteArrayOutputStream();
		int count = 0;
		byte[] buffer = new byte[1000];
		if (listener == null) {
			while ((count = is.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, count);
			}
		} else {
			while ((count = is.read(buffer, 0, buffer.length)) > 0) {
				output.write(buffer, 0, count);
				listener.onItemSelected(output.size());
			}
			listener.onRefresh();
		}
		byte[] bytes = output.toByteArray();
		output.close();
		return bytes;
	}

	/**
	 * Encrypting copy: it forwards with bufferMode set, so the output file is AES-encrypted with
	 * the key chosen by cloud.
	 */
	public static void copyStream(FileOutputStream fos, InputStream is,
			ItemListener il, boolean cloud) throws IOException {
		copyStreamWithCipher(fos, is, il, true, cloud);
	}

	/**
	 * Copies is into fos in 1024-byte chunks. When bufferMode is true the bytes pass through an
	 * AES CipherOutputStream; when false they are written as they are. Here true means encrypt,
	 * whereas in readFileDecrypted and openDecryptingStream true means skip decryption. Both
	 * branches close every stream, so the caller must not reuse them. The listener counts input
	 * bytes, not encrypted bytes, and gets onRefresh after the streams are closed.
	 */
	public static void copyStreamWithCipher(FileOutputStream fos,
			InputStream is, ItemListener il, boolean bufferMode, boolean cloud)
			throws IOException {
		int len;
		byte[] buf = new byte[1024];
		OutputStream os = fos;
		if (bufferMode) {
			os = new org.bouncycastle.crypto.io.CipherOutputStream(fos, createEncryptCipher(cloud));
			if (il != null) {
				int bby = 0;
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
					bby += len;
					il.onItemSelected(bby);
				}
			} else {
				while ((len = is.read(buf)) > 0) {
					os.write(buf, 0, len);
				}
			}
			// Closing the cipher stream is what writes the final padded block, so it has to come
			// before fos is closed.
			os.close();
			fos.close();
			is.close();
		} else {
			if (il != null) {
				int bby = 0;
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
					bby += len;
					il.onItemSelected(bby);
				}
			} else {
				while ((len = is.read(buf)) > 0) {
					fos.write(buf, 0, len);
				}
			}
			fos.close();
			is.close();
		}

		if (il != null)
			il.onRefresh();
	}

	/**
	 * Derives the non-cloud key once and caches it in defaultKey. The seed is ENCODED_SEED as
	 * decoded by HashEncoder, or SIGN_SEED if decoding throws. If derivation throws, the error is
	 * only logged and null is returned.
	 */
	public static byte[] getDefaultKey() {
		if (defaultKey == null) {
			String seed = SIGN_SEED;
			try {
				seed = new String(HashEncoder.decode(ENCODED_SEED), "UTF-8");
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
			try {
				defaultKey = deriveKey(seed);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		return defaultKey;
	}

	/**
	 * Returns the cached per-user key, deriving it on first use.
	 */
	public static byte[] getSessionKey() {
		if (sessionKey == null)
			initSessionKey();
		return sessionKey;
	}

	/**
	 * Rebuilds sessionKey from the same base seed as getDefaultKey plus the app name and the
	 * current user id, so each user gets a different key. Files written with cloud=true by one
	 * user do not decrypt under another user's key. AppSession storage must be ready, since the
	 * user id is read without a check. If derivation throws, the previous key stays.
	 */
	public static void initSessionKey() {
		String seed = SIGN_SEED;
		try {
			seed = new String(HashEncoder.decode(ENCODED_SEED), "UTF-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		seed = seed + StorageManager.appName
				+ AppSession.getInstance().getStorage().getUserId();
		try {
			sessionKey = deriveKey(seed);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Produces a 16-byte key from the seed's bytes in the platform default charset, which gives
	 * AES-128 in the cipher factories.
	 */
	private static byte[] deriveKey(String seed) throws Exception {
		return InsecureSHA1PRNGKeyDerivator.deriveInsecureKey(seed.getBytes(), 16);
	}

	/**
	 * One-shot encryption. With PKCS7 padding on 16-byte AES blocks, the ciphertext is the input
	 * rounded up to the next multiple of 16, plus a full block when the input is already aligned:
	 * 20 bytes give 32, and 16 bytes also give 32. getOutputSize gives exactly that size, so the
	 * whole buffer is returned.
	 */
	public static byte[] encrypt(byte[] in, boolean cloud) throws Exception {
		org.bouncycastle.crypto.BufferedBlockCipher cipher = createEncryptCipher(cloud);
		int oleng = cipher.getOutputSize(in.length);
		byte[] out = new byte[oleng];
		int ol1 = cipher.processBytes(in, 0, in.length, out, 0);
		cipher.doFinal(out, ol1);
		return out;
	}

	/**
	 * Builds a new AES/CBC cipher with PKCS7 padding, keyed by the session key when cloud is true
	 * and by the default key otherwise. A fresh instance per call matters because the cipher
	 * carries chaining state and cannot be shared between streams.
	 */
	public static org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher createEncryptCipher(boolean cloud) {
		org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(
				new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()),
				new org.bouncycastle.crypto.paddings.PKCS7Padding());
		byte[] keyBytes = cloud ? getSessionKey() : getDefaultKey();
		cipher.init(true, new KeyParameter(keyBytes));
		return cipher;
	}

	/**
	 * Decrypting twin of createEncryptCipher; it must be given the same cloud flag the data was
	 * written with, or padding removal in doFinal rejects the data or returns wrong bytes.
	 */
	public static org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher createDecryptCipher(boolean cloud) {
		org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher cipher = new org.bouncycastle.crypto.paddings.PaddedBufferedBlockCipher(
				new org.bouncycastle.crypto.modes.CBCBlockCipher(new org.bouncycastle.crypto.engines.AESEngine()),
				new org.bouncycastle.crypto.paddings.PKCS7Padding());
		byte[] keyBytes = cloud ? getSessionKey() : getDefaultKey();
		cipher.init(false, new KeyParameter(keyBytes));
		return cipher;
	}

	/**
	 * getOutputSize is only an upper bound here, because the padding length is unknown until
	 * doFinal strips it. The result is therefore copied into an array of the exact length: a
	 * 32-byte ciphertext of 20 data bytes gives an out of 32 and a newout of 20. Throws if the
	 * input is not a whole number of blocks or the padding is invalid.
	 */
	public static byte[] decrypt(byte[] in, boolean cloud) throws Exception {
		org.bouncycastle.crypto.BufferedBlockCipher cipher = createDecryptCipher(cloud);
		int oleng = cipher.getOutputSize(in.length);
		byte[] out = new byte[oleng];
		int ol1 = cipher.processBytes(in, 0, in.length, out, 0);
		ol1 += cipher.doFinal(out, ol1);
		byte[] newout = new byte[ol1];
		System.arraycopy(out, 0, newout, 0, ol1);
		return newout;
	}

	/**
	 * Encrypts and writes through the scratch-file-then-rename path.
	 */
	public static boolean writeEncryptedFile(File file, byte[] bytes, boolean cloud) {
		return writeFileAtomic(file, bytes, true, cloud);
	}


	/**
	 * Writes to <name>.obtemp in the same directory, then renames it onto file, so readers see
	 * either the old target or the complete new one. Returns true only when the rename succeeds.
	 * On a failure the result is false and the scratch file may be left behind. The parent
	 * directory must already exist.
	 */
	public static boolean writeFileAtomic(File file, byte[] bytes, boolean encrypt, boolean cloud) {
		File temp = new File(file.getParent(), file.getName() + TEMP_SUFFIX);
		boolean res = false;
		try {
			FileOutputStream out = new FileOutputStream(temp);
			if (encrypt) {
				org.bouncycastle.crypto.io.CipherOutputStream cout = new org.bouncycastle.crypto.io.CipherOutputStream(out, createEncryptCipher(cloud));
				// The cipher stream is closed before the rename because its close writes the last
				// padded block; renaming earlier would publish an incomplete file.
				try {
					cout.write(bytes);
					cout.flush();
					cout.close();
					res = temp.renameTo(file);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				try {
					out.write(bytes);
					res = temp.renameTo(file);
					out.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return res;
	}

	/**
	 * Unencrypted version of the scratch-file-then-rename write; any IOException gives false.
	 */
	public static boolean writeFileSafely(File f, byte[] bytes) {
		boolean res;
		try {
			File temp = tempFileFor(f);
			FileOutputStream out = new FileOutputStream(temp);
			out.write(bytes);
			out.flush();
			out.close();
			res = temp.renameTo(f);
		} catch (IOException e) {
			e.printStackTrace();
			res = false;
		}
		return res;
	}

	private static File tempFileFor(File file) {
		return new File(file.getParent(), file.getName() + TEMP_SUFFIX);
	}

	public static byte[] readFile(File file, boolean cloud) {
		return readFileDecrypted(file, false, cloud);
	}

	/**
	 * Reads the whole file. When bufferMode is true, the raw bytes are returned without
	 * decryption, which is how loadConfig reads its plain JSON. Otherwise the bytes are
	 * AES-decrypted with the key chosen by cloud. If the file cannot be read the result is null;
	 * if reading worked but decryption threw, the raw bytes are returned.
	 */
	public static byte[] readFileDecrypted(File file, boolean bufferMode, boolean cloud) {
		byte[] bytes = null;
		FileInputStream in;
		try {
			in = new FileInputStream(file);
			bytes = readAllBytes(in);
			in.close();
			if (bufferMode) {
				return bytes;
			}
			bytes = decrypt(bytes, cloud);
			in.close();
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return bytes;
	}

	public static InputStream openInputStream(File file, boolean cloud) {
		return openDecryptingStream(file, false, cloud);
	}
	/**
	 * Opens the file as a stream, wrapped in a decrypting CipherInputStream unless bufferMode is
	 * true. Returns null if the file cannot be opened or the cipher cannot be built; the caller
	 * owns the returned stream and must close it.
	 */
	public static InputStream openDecryptingStream(File file, boolean bufferMode,
			boolean cloud) {
		InputStream in;
		try {
			in = new FileInputStream(file);
			if (!bufferMode) {
				in = new org.bouncycastle.crypto.io.CipherInputStream(in, createDecryptCipher(cloud));
			}
			return in;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Decrypts the file into the app cache directory under the same name, replacing any earlier
	 * copy, and returns that cache path even if the copy failed. The cache directory is taken from
	 * the first context ever passed and reused for all later calls.
	 */
	public static File copyToCache(File file, Context ctx, boolean cloud) {
		File cacheFile;
		InputStream in;
		FileOutputStream fout = null;
		if (cacheDirPath == null)
			cacheDirPath = ctx.getCacheDir().getPath();
		cacheFile = new File(cacheDirPath, file.getName());
		in = openInputStream(file, cloud);

		try {
			fout = new FileOutputStream(cacheFile);
			IOUtils.copy(in, fout);
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			IOUtils.closeQuietly(fout);
			IOUtils.closeQuietly(in);
		}
		return cacheFile;
	}

	/**
	 * Delegates to LibraryFiles; csttype has no effect on the result.
	 */
	public static File getIssueDir(IssueItem issue, int csttype) {
		return LibraryFiles.getIssueDirectoryOf(issue);
	}

	@Deprecated
	public static File getIssueDir(MagazineIssueInfo issue, int csttype) {
		return LibraryFiles.getIssueDirectoryOf(issue);
	}

	// The csttype argument is not used.
	public static boolean hasDownloadedFile(File issueDir, String html5,
			int csttype) {
		return hasDownloadedFile(issueDir, html5);
	}

	/**
	 * Checks for a downloaded media file under <issueDir>/interactive, creating that directory if
	 * it is missing. The name is split at its last dot, the extension is upper-cased and swapped
	 * for the stored suffix: "clip.mp4" becomes interactive/video/clip.ob4 and "pic.png" becomes
	 * interactive/img/pic.obpn. Unknown extensions return false.
	 */
	public static boolean hasDownloadedFile(File issueDir, String html5) {
		File interactive = new File(issueDir, DIR_INTERACTIVE);
		if (!interactive.exists()) {
			interactive.mkdir();
		}
		// start is one past the last dot, so fileName keeps the dot and only the suffix is
		// appended; a name with no dot counts as all extension, so "mp4" maps to
		// interactive/video/ob4.
		int start = html5.lastIndexOf('.') + 1;
		String ext = html5.substring(start).toUpperCase();
		String fileName = html5.substring(0, start);
		File metaFile = null;
		boolean isSuccess = false;
		if (ext.equals(EXT_AVI)) {
			fileName += SUFFIX_AVI;
			metaFile = new File(new File(interactive, DIR_VIDEO), fileName);
			isSuccess = metaFile.exists();
		} else if (ext.equals(EXT_JPG)) {
			fileName += SUFFIX_JPG;
			metaFile = new File(new File(interactive, DIR_IMG), fileName);
			isSuccess = metaFile.exists();
		} else if (ext.equals(EXT_PNG)) {
			fileName += SUFFIX_PNG;
			metaFile = new File(new File(interactive, DIR_IMG), fileName);
			isSuccess = metaFile.exists();
		} else if (ext.equals(EXT_MP4)) {
			fileName += SUFFIX_MP4;
			metaFile = new File(new File(interactive, DIR_VIDEO), fileName);
			isSuccess = metaFile.exists();
		} else if (ext.equals(EXT_MOV)) {
			fileName += SUFFIX_MOV;
			metaFile = new File(new File(interactive, DIR_VIDEO), fileName);
			isSuccess = metaFile.exists();
		} else if (ext.equals(EXT_MP3)) {
			fileName += SUFFIX_MP3;
			metaFile = new File(new File(interactive, DIR_SOUND), fileName);
			isSuccess = metaFile.exists();
		}
		return isSuccess;
	}

	// The csttype argument is not used.
	public static File getDownloadedFile(File issueDir, String html5, int csttype) {
		return getDownloadedFile(issueDir, html5);
	}

	/**
	 * Uses the same name mapping as hasDownloadedFile but returns the path. It creates the
	 * interactive directory and the video, img or sound subdirectory as needed, so the caller can
	 * write straight to the result. For an extension outside the six known ones it returns the
	 * interactive directory itself, so callers must check before treating the result as a file.
	 */
	public static File getDownloadedFile(File issueDir, String html5) {
		File interactive = new File(issueDir, DIR_INTERACTIVE);
		if (!interactive.exists()) {
			interactive.mkdir();
		}
		int start = html5.lastIndexOf('.') + 1;
		String fileType = html5.substring(start).toUpperCase();
		String fileName = html5.substring(0, start);
		File metaFile;
		if (fileType.equals(EXT_AVI)) {
			metaFile = new File(interactive, DIR_VIDEO);
			if (!metaFile.exists()) {
				metaFile.mkdir();
			}
			fileName += SUFFIX_AVI;
			metaFile = new File(metaFile, fileName);
			return metaFile;
		} else if (fileType.equals(EXT_JPG)) {
			metaFile = new File(interactive, DIR_IMG);
			if (!metaFile.exists()) {
				metaFile.mkdir();
			}
			fileName += SUFFIX_JPG;
			metaFile = new File(metaFile, fileName);
			return metaFile;
		} else if (fileType.equals(EXT_PNG)) {
			metaFile = new File(interactive, DIR_IMG);
			if (!metaFile.exists()) {
				metaFile.mkdir();
			}
			fileName += SUFFIX_PNG;
			metaFile = new File(metaFile, fileName);
			return metaFile;
		} else if (fileType.equals(EXT_MP4)) {
			metaFile = new File(interactive, DIR_VIDEO);
			if (!metaFile.exists()) {
				metaFile.mkdir();
			}
			fileName += SUFFIX_MP4;
			metaFile = new File(metaFile, fileName);
			return metaFile;
		} else if (fileType.equals(EXT_MOV)) {
			metaFile = new File(interactive, DIR_VIDEO);
			if (!metaFile.exists()) {
				metaFile.mkdir();
			}
			fileName += SUFFIX_MOV;
			metaFile = new File(metaFile, fileName);
			return metaFile;
		} else if (fileType.equals(EXT_MP3)) {
			metaFile = new File(interactive, DIR_SOUND);
			if (!metaFile.exists()) {
				metaFile.mkdir();
			}
			fileName += SUFFIX_MP3;
			metaFile = new File(metaFile, fileName);
			return metaFile;
		}
		return interactive;
	}

	/**
	 * Returns false when the info is null or no cover exists; otherwise it returns the result of
	 * the delete.
	 */
	public static boolean deleteCover(MagazineIssueInfo magazineIssueInfos,
			int csttype) {
		if (magazineIssueInfos == null) {
			return false;
		}
		File cover = getCoverFile(magazineIssueInfos, csttype);
		if (cover.exists())
			return cover.delete();
		return false;
	}

	/**
	 * Bitmap.CompressFormat.JPEG prints as its enum name, so the file is Cover.JPEG in the issue
	 * directory, the same literal name replaceDirKeepCover looks for. csttype is ignored.
	 */
	public static File getCoverFile(MagazineIssueInfo mag, int csttype) {
		return new File(LibraryFiles.getIssueDirectoryOf(mag), "Cover."
				+ Bitmap.CompressFormat.JPEG);
	}

	/**
	 * With keepAspectRatio, the width is set to resizeWidth and the height follows the source
	 * ratio; without it, the height is set to resizeHeight and the width follows. Integer math
	 * truncates: 1000x500 to width 300 gives 300x150, and 1000x333 gives 300x99. A zero source
	 * width or height, whichever is the divisor, throws ArithmeticException.
	 */
	public static int[] scaleDimensions(int width, int height, int resizeWidth,
			int resizeHeight, boolean keepAspectRatio) {
		int[] result = new int[2];
		if (keepAspectRatio) {
			result[0] = resizeWidth;
			result[1] = height * resizeWidth / width;
		} else {
			result[1] = resizeHeight;
			result[0] = width * resizeHeight / height;
		}
		return result;
	}

	/**
	 * Scales to resizeWidth with the height taken from the source ratio, so 800x600 to 400 gives
	 * 400x300; the last two arguments do not change the result.
	 */
	public static int[] scaleByWidth(int width, int height, int resizeWidth,
			int resizeHeight, boolean keepAspectRatio) {
		int[] result = new int[2];
		result[0] = resizeWidth;
		result[1] = height * resizeWidth / width;
		return result;
	}

	/**
	 * True for numbers of at least ten characters that start with '0'; null or shorter input gives
	 * false, so "0812345678" is true and "081234567" is false.
	 */
	public static boolean startsWithZero(String phoneNumber) {
		if (phoneNumber == null || phoneNumber.length() < 10)
			return false;
		CharSequence firstNumber = phoneNumber.subSequence(0, 1);
		if (firstNumber.equals("0"))
			return true;
		return false;
	}

	/**
	 * Returns false when there is no active network; otherwise the result depends on the active
	 * network's type.
	 */
	public static boolean isWifiConnected(Context context) {
		ConnectivityManager connectivityManager = (ConnectivityManager) context
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo activeNetInfo = connectivityManager
				.getActiveNetworkInfo();
		if (activeNetInfo == null)
			return false;
		return activeNetInfo.getType() == android.net.ConnectivityManager.TYPE_MOBILE;
	}

	/**
	 * The total size is divided down to whole MiB in long arithmetic before the divide by 1024.0,
	 * so anything below 1 MiB is dropped: 3,221,225,472 bytes give 3072 MiB and then 3.0.
	 */
	public static double getTotalSpaceGb(String path) {
		StatFs stat = new StatFs(path);
		long bytesAvailable = (long) stat.getBlockCount()
				* (long) stat.getBlockSize();
		return (bytesAvailable / (1024 * 1024)) / 1024.0;
	}

	/**
	 * Space available to the app, formatted for display by the platform Formatter.
	 */
	public static String getAvailableSpace(String path, Context context) {
		StatFs stat = new StatFs(path);
		long bytesAvailable = (long) stat.getBlockSize()
				* (long) stat.getAvailableBlocks();
		return Formatter.formatFileSize(context, bytesAvailable);
	}

	public static String getTotalSpace(String path, Context context) {
		StatFs stat = new StatFs(path);
		long totalSpace = (long) stat.getBlockSize()
				* (long) stat.getBlockCount();
		return Formatter.formatFileSize(context, totalSpace);
	}

	public static String[] buildStorageLabels(final String[] storageDirs,
			Context context) {
		// Builds one label per directory, in the same order. The path equal to the external
		// storage directory gets the primary-storage string and every other path the
		// secondary-storage string. Each label is followed by available/(total), for example
		// "<primary> 1.2 GB/(16 GB)".
		String[] storageLabels = new String[storageDirs.length];
		DecimalFormat decimalFormat;
		for (int i = 0; i < storageDirs.length; i++) {
			String path = storageDirs[i];
			decimalFormat = new DecimalFormat("%#.##");
			if (path.equals(Environment.getExternalStorageDirectory().getPath())) {
				String label = context.getString(R.string.primaryStorage)
						+ " "
						+ getAvailableSpace(path, context)
						+ "/"
						+ "("
						+ getTotalSpace(path, context)
						+ ")";
				storageLabels[i] = label;
			} else {
				String label = context.getString(R.string.secondaryStorage)
						+ " "
						+ getAvailableSpace(path, context)
						+ "/"
						+ "(" + getTotalSpace(path, context) + ")";
				storageLabels[i] = label;
			}
		}
		return storageLabels;
	}

	/** This device's id as the services know it (the registered devices list it under this name). */
	public static String getDeviceId() {
		return StorageManager.appName;
	}

	/** The device's country, as the ISO code of its default locale (for example "TH"). */
	public static String getCountryCode() {
		return java.util.Locale.getDefault().getCountry();
	}

	/**
	 * Writes four StorageManager values as plain JSON to config.txt in the primary directory,
	 * under the same keys loadConfig reads back, so the pairing of each field with its key must
	 * stay identical in both methods.
	 */
	public static boolean saveConfig() {
		File file = new File(StorageManager.getPrimaryDir(), "config.txt");
		JSONObject obj = new JSONObject();
		try {
			obj.put("verti_screen_width", StorageManager.timeoutSeconds);
			obj.put("verti_screen_height", StorageManager.batchSize);
			obj.put("hori_screen_width", StorageManager.maxRetries);
			obj.put("hori_screen_height", StorageManager.retryDelay);
		} catch (JSONException e) {
			e.printStackTrace();
			return false;
		}
		writeFileAtomic(file, obj.toString().getBytes(), false, false);
		return true;
	}

	/**
	 * Reads the file raw (bufferMode true, no decryption) to match the plain write in saveConfig.
	 * If the text is not JSON, or any of the four keys is missing or not an int, the file is
	 * deleted and false is returned. StorageManager fields assigned before the failing key keep
	 * their new values.
	 */
	public static boolean loadConfig(File file) {
		byte[] files = readFileDecrypted(file, true, false);
		JSONObject job;
		String strJson = new String(files);
		try {
			job = new JSONObject(strJson);
		} catch (JSONException e1) {
			file.delete();
			e1.printStackTrace();
			return false;
		}
		try {
			StorageManager.maxRetries = job
					.getInt("hori_screen_width");
			StorageManager.retryDelay = job
					.getInt("hori_screen_height");
			StorageManager.timeoutSeconds = job
					.getInt("verti_screen_width");
			StorageManager.batchSize = job
					.getInt("verti_screen_height");
			return true;
		} catch (JSONException je) {
			file.delete();
			je.printStackTrace();
		}
		return false;
	}

	/**
	 * Decrypts the text with TripleDesCipher using the given key and IV; any failure is logged and
	 * yields null.
	 */
	public static String decryptWithKey(String tempBaseUrl, String desKey, String desIV) {
		TripleDesCipher cipher = new TripleDesCipher(desKey);
		cipher.setIv(desIV);
		String out = null;
		try {
			out = cipher.decrypt(tempBaseUrl);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return out;
	}

	/**
	 * Resolves the directory from the item's issue code alone.
	 */
	public static File getIssueDirectoryOf(IssueItem item) {
		return LibraryFiles.getIssueDirectory(item.getIssueCode());

	}

	/**
	 * Builds the URL request for the item and type through the given client, attaches the callback
	 * and starts it with execute2; the result arrives through the callback.
	 */
	public static void requestUrl(Context ctx, String itemCode,
			URLItemType type,
			RequestCallback<String> callback, AccountApiClient apiClient) {
		BaseRequest<String> request = apiClient.getItemUrlByType(
				type, itemCode);
		request.setCallback(callback);
		request.execute2(ctx);
	}

	/**
	 * Starts a dedicated SpiceManager bound to mContext, runs the item URL request and hands the
	 * outcome to callback. The manager is asked to stop on both success and failure, so each call
	 * uses its own short-lived manager.
	 */
	public static void fetchItemUrl(Context mContext, final String issueCode, final int type, final UrlCallback callback) {
    	final SpiceManager spiceManager = new SpiceManager(
                JacksonSpringAndroidSpiceService.class);
        spiceManager.start(mContext);
        spiceManager.execute(AppSession.getInstance().getApiClient().getItemUrl(type, issueCode), new RequestListener() {
			@Override
			public void onRequestFailure(SpiceException spiceException) {
				 Log.d("testurl", "fail");
		         spiceManager.shouldStop();
		         callback.onFailure(spiceException);
			}

			@Override
			public void onRequestSuccess(Object b) {
				handleResult((ObItemUrlCore)b);
			}

			public void handleResult(ObItemUrlCore result) {
		          Log.d("testurl",  "" + result.getUrl());
		          spiceManager.shouldStop();
		          callback.onSuccess(result);
			}
		});
	}

	/**
	 * Opens the system chooser for plain-text share targets; ctx must be able to start activities.
	 */
	public static void shareText(final Context ctx, final String strmsg) {
		final Intent intent = new Intent(android.content.Intent.ACTION_SEND);
		intent.setType("text/plain");
		intent.putExtra(android.content.Intent.EXTRA_TEXT, strmsg);
		ctx.startActivity(Intent.createChooser(intent, "Your Chooser Title"));
	}

	/**
	 * Uses request code 14, the same code the choosers in shareToApp use, so the activity's result
	 * handler cannot tell these shares apart by code.
	 */
	public static void shareImage(final Activity activity, final Uri uri) {
		Intent share = new Intent(Intent.ACTION_SEND);
		share.setType("image/*");
		share.putExtra(Intent.EXTRA_STREAM, uri);
		activity.startActivityForResult(
				Intent.createChooser(share, "Choose Application"), 14);
	}

	/**
	 * Receives the outcome of fetchItemUrl; each request ends in exactly one of the two calls.
	 */
	public static interface UrlCallback {
		void onSuccess(ObItemUrlCore result);

		void onFailure(SpiceException e);
	}

	/**
	 * Asks the package manager for the package; NameNotFoundException means it is not installed.
	 */
	public static boolean isPackageInstalled(Context context, String packagename) {
		PackageManager pm = context.getPackageManager();
		boolean app_installed = true;
		try {
			pm.getPackageInfo(packagename, PackageManager.GET_ACTIVITIES);
		} catch (PackageManager.NameNotFoundException e) {
			app_installed = false;
		}
		return app_installed;
	}

	/**
	 * The dialog currently shown by shareToApp. It is static so the option listeners can dismiss
	 * it after starting a share, and each new dialog replaces it.
	 */
	private static AppCompatDialog shareDialog;

	/**
	 * Inflates the share layout with the options from R.array.shareOptions. A click is routed by
	 * comparing the item text with the text-share and photo-share strings, so array order does not
	 * matter but the entries must match those strings exactly. Any other entry does nothing. An
	 * empty title hides the title view.
	 */
	private static AppCompatDialog createShareDialog(
			final Context context, String title,
			final View.OnClickListener onShareTextListner,
			final View.OnClickListener onSharePhotoListner) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View dialogView = inflater.inflate(R.layout.dialogShare, null);
		TextView titleTV = (TextView) dialogView
				.findViewById(R.id.shareTitle);
		ListView listView = (ListView) dialogView
				.findViewById(R.id.shareList);
		listView.setDivider(null);
		listView.setDividerHeight(0);
		final String[] items = context.getResources().getStringArray(R.array.shareOptions);
		listView.setAdapter(new ArrayAdapter<String>(context,
				R.layout.itemShareOption, android.R.id.text1,
				items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				if (items[position].equals(context
						.getString(R.string.shareOptionText))) {
					if (onShareTextListner != null) {
						onShareTextListner.onClick(view);
					}
				} else if (items[position].equals(context
						.getString(R.string.shareOptionPhoto))) {
					if (onSharePhotoListner != null) {
						onSharePhotoListner.onClick(view);
					}
				}
			}
		});
		if (!TextUtils.isEmpty(title)) {
			titleTV.setText(title);
		} else {
			titleTV.setVisibility(View.GONE);
		}
		builder.setView(dialogView);
		return builder.create();
	}

	/**
	 * For Facebook, an installed app gets a two-option dialog; otherwise the store page opens. The
	 * text option shares url as a link, or a link content titled with the message when url is
	 * empty; the photo option shares imagePath with the message as caption. Other targets query
	 * every activity that accepts image/jpeg and keep those whose lower-cased package or activity
	 * name contains packageToShareTo, so that argument must be lower case to match.
	 */
	public static void shareToApp(String packageToShareTo, String imagePath,
			String message, String url, final Activity activity,
			int shareTo) {
		if (shareTo == SHARE_FACEBOOK) {
			if (isPackageInstalled(activity, FACEBOOK_PACKAGE)) {
				shareDialog = createShareDialog(activity,
						activity.getString(R.string.shareFacebookTitle), new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								ShareLinkContent linkContent = !TextUtils.isEmpty(url) ? new ShareLinkContent.Builder()
										.setContentUrl(Uri.parse(url))
										.build() : new ShareLinkContent.Builder()
										.setContentTitle(message)
										.build();
								ShareDialog.show(activity, linkContent);
								if (shareDialog != null && shareDialog.isShowing()) {
									shareDialog.dismiss();
								}
							}
						}, new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								SharePhoto.Builder photoBuilder = new SharePhoto.Builder()
										.setImageUrl(Uri.fromFile(new File(imagePath)));
		                        if (!TextUtils.isEmpty(message)) {
		                            photoBuilder.setCaption(message);
		                        }
								SharePhoto photo = photoBuilder.build();
								SharePhotoContent photoContent = new SharePhotoContent.Builder()
										.addPhoto(photo)
										.build();
								ShareDialog.show(activity, photoContent);
								if (shareDialog != null && shareDialog.isShowing()) {
									shareDialog.dismiss();
								}
							}
						});
				shareDialog.show();
			} else {
				openMarket(activity, FACEBOOK_PACKAGE);
			}
		} else {
			// Any exception lands in the catch below, including the IndexOutOfBoundsException from
			// remove(0) when no activity matched. The catch opens the store for Twitter or LINE,
			// or shows a not-found alert otherwise.
			try {
				List<Intent> targetedShareIntents = new ArrayList<Intent>();
				Intent share = new Intent(Intent.ACTION_SEND);
				share.setType("image/jpeg");
				List<ResolveInfo> resInfo = activity.getPackageManager()
						.queryIntentActivities(share, 0);
				// With no matching activities at all, no chooser starts and only the log below
				// runs.
				if (!resInfo.isEmpty()) {
					for (ResolveInfo info : resInfo) {
						Intent targetedShare = new Intent(Intent.ACTION_SEND);
						targetedShare.setType("image/jpeg");

						if (info.activityInfo.packageName.toLowerCase().contains(
								packageToShareTo)
								|| info.activityInfo.name.toLowerCase()
										.contains(packageToShareTo)) {
							// message is checked with isEmpty, so callers pass an empty string
							// rather than null.
							if (!message.isEmpty()) {
								targetedShare.putExtra(Intent.EXTRA_TEXT,
										message);
							}
							// shareTo 3 is the catch-all: every match except Twitter, Facebook and
							// LINE packages gets the image and is pinned to its package.
							if (shareTo == 3) {
								final String packageName = info.activityInfo.packageName;
								if (!packageName.contains("twitter")
										&& !packageName.contains(FACEBOOK_PACKAGE)
										&& !packageName.contains("line")) {
									targetedShare.putExtra(Intent.EXTRA_STREAM,
											Uri.fromFile(new File(imagePath)));
									targetedShare
											.setPackage(info.activityInfo.packageName);
									targetedShareIntents.add(targetedShare);
								}
							} else if (shareTo == SHARE_LINE) {
								// LINE is handled on the first matching activity: a dialog offers
								// text or photo, and the method returns without building the
								// chooser below, so later matches are never examined.
								if (isPackageInstalled(activity,
										"jp.naver.line.android")) {
									shareDialog = createShareDialog(activity,
											activity.getString(R.string.shareLineTitle),
											new View.OnClickListener() {
										@Override
										public void onClick(View v) {
											// A separate text/plain intent is built, so the
											// image-typed targetedShare stays available for the
											// photo option.
											Intent targetedShare = new Intent(
													Intent.ACTION_SEND);
											targetedShare.putExtra(
													Intent.EXTRA_TEXT, message);
											targetedShare.addFlags(
													Intent.FLAG_ACTIVITY_NEW_TASK);
											targetedShare.setType("text/plain");
											try {
												targetedShare
														.setPackage(info.activityInfo.packageName);
												activity.startActivity(targetedShare);
											} catch (android.content.ActivityNotFoundException ex) {
												ex.printStackTrace();
											}
											if (shareDialog != null && shareDialog.isShowing()) {
												shareDialog.dismiss();
											}
										}
									}, new View.OnClickListener() {

										@Override
										public void onClick(View v) {
											// The photo option adds the image to the outer
											// targetedShare and launches a chooser from the
											// collected list; the first entry becomes the main
											// intent and the rest become extra choices.
											targetedShare.putExtra(
													Intent.EXTRA_STREAM,
													Uri.fromFile(new File(imagePath)));
											targetedShare
													.setPackage(info.activityInfo.packageName);
											targetedShareIntents.add(targetedShare);
											Intent chooserIntent = Intent.createChooser(
													targetedShareIntents.remove(0), "Select app to share");
											chooserIntent.putExtra(
													Intent.EXTRA_INITIAL_INTENTS,
													targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
											try {
												activity.startActivityForResult(chooserIntent, 14);
											} catch (android.content.ActivityNotFoundException ex) {
												ex.printStackTrace();
											}

											if (shareDialog != null && shareDialog.isShowing()) {
												shareDialog.dismiss();
											}
										}
									});
									shareDialog.show();
								} else {
									openMarket(activity,
											"jp.naver.line.android");
								}
								return;
							} else {
								// Twitter and any other value: each match gets the image and is
								// pinned to its package.
								targetedShare.putExtra(Intent.EXTRA_STREAM,
										Uri.fromFile(new File(imagePath)));
								targetedShare
										.setPackage(info.activityInfo.packageName);
								targetedShareIntents.add(targetedShare);
							}
						}
						Log.d("Utils", info.toString());

					}
					// The first collected intent becomes the chooser's main target and the rest
					// its initial extras.
					Intent chooserIntent = Intent.createChooser(
							targetedShareIntents.remove(0), "Select app to share");
					chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
							targetedShareIntents.toArray(new Parcelable[targetedShareIntents.size()]));
					activity.startActivityForResult(chooserIntent, 14);
				}
				Log.i("Utils ALL", resInfo.toString());
			} catch (Exception e) {
				Log.v("VM", "Exception while sending image on " + packageToShareTo + " "
						+ e.getMessage());
				// packages names the app in the alert; it is filled only for Facebook, since
				// Twitter and LINE return after opening the store.
				String packages = "";
				if (shareTo == SHARE_FACEBOOK) {
					packages = "Facebook";
				} else if (shareTo == SHARE_TWITTER) {
					openMarket(activity, "com.twitter.android");
					return;
				} else if (shareTo == SHARE_LINE) {
					openMarket(activity, "jp.naver.line.android");
					return;
				} else if (shareTo == 3) {
					packages = "";
				}
				Resources r = activity.getResources();
				DialogHelper.showAlertDialog(activity, false, "Application not found", r.getString(R.string.appNotFoundMessage) + " " + packages + " " + "app",
						r.getString(R.string.dialogOk), "",
						true, false, new DialogHelper.PositiveClickListener() {

					@Override
					public void clickPositive() {
					}
				}, new DialogHelper.NegativeClickListener() {

					@Override
					public void clickNegative() {
					}
				});
			}
		}
	}

	/**
	 * Overload without a url, so the Facebook text option falls back to a link content titled with
	 * the message.
	 */
	public static void shareToApp(String packageToShareTo, String imagePath,
			String message, Activity activity, int shareTo) {
		shareToApp(packageToShareTo, imagePath, message, "", activity, shareTo);
	}

	/**
	 * Tries the market scheme first and falls back to the Play Store web page when no activity
	 * handles that scheme.
	 */
	public static void openMarket(Context context, String packageName) {
		try {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("market://details?id=" + packageName)));
		} catch (ActivityNotFoundException anfe) {
			context.startActivity(new Intent(Intent.ACTION_VIEW, Uri
					.parse("https://play.google.com/store/apps/details?id="
							+ packageName)));
		}
	}

	/**
	 * Magazine-type content (magazine type 0 or issue type 2) lives under magazine/<head>/<issue>
	 * in the primary directory; everything else lives under books/<head>/<issue>.
	 */
	public static File getIssueDirectory(MagazineIssueInfo info) {
		if (info.getMagazineType() == 0
				|| info.getMagazineIssueType() == 2) {
			return new File(StorageManager.getPrimaryDir(), "magazine/"
					+ info.getHeadCode() + "/" + info.getMagazineIssueCode());
		} else {
			return new File(StorageManager.getPrimaryDir(), "books/"
					+ info.getHeadCode() + "/" + info.getMagazineIssueCode());
		}
	}

	/**
	 * Same split as getIssueDirectory, but under obmagazines or obbooks in the given root, the
	 * layout that saveMagazineCover writes into.
	 */
	private static File getIssueDirectoryIn(File dir, MagazineIssueInfo info) {
		if (info.getMagazineType() == 0
				|| info.getMagazineIssueType() == 2) {
			return new File(dir, "obmagazines/" + info.getHeadCode() + "/"
					+ info.getMagazineIssueCode());
		} else {
			return new File(dir, "obbooks/" + info.getHeadCode() + "/"
					+ info.getMagazineIssueCode());
		}
	}

	/**
	 * Removes the issue's metadata directory and its content directory, each only if it is
	 * non-null and exists; a failure on one is logged and the other is still attempted.
	 */
	public static void deleteIssueFiles(ContentFormat format, String issueCode, String headCode) {
        File metaDir = FileUtils.getIssueMetaDir(format, issueCode, headCode);
        File dir = LibraryFiles.getDirectoryFor(format, issueCode);
		if (metaDir != null && metaDir.exists()) {
			try {
				org.apache.commons.io.FileUtils.deleteDirectory(metaDir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		if (dir != null && dir.exists()) {
			try {
				org.apache.commons.io.FileUtils.deleteDirectory(dir);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Clears an issue from every place it may occupy. That covers the top-level issue directory
	 * and the per-user magazine or books directory under the primary app directory, and the
	 * secondary one when present. It also covers the obmagazines or obbooks directory, which is
	 * emptied but keeps its Cover.JPEG so the cover can still be shown. EPUB issues also lose the
	 * per-user epub directory and the directory from getIssueDirectoryOf.
	 */
	public static void deleteIssue(MagazineIssueInfo info) {
		// File.delete removes this only when it is a file or an empty directory.
		File file = getIssueDirectory(info);
		if (file.exists())
			file.delete();

		if (info.getMagazineType() == 0
				|| info.getMagazineType() == 2) {
			File magazine = new File(StorageManager.getPrimaryAppDir(), AppSession
					.getInstance().getStorage().getUserId() + "/magazine/"
					+ info.getMagazineIssueCode());
			if (magazine.exists()) {
				deleteRecursively(magazine);
			}
			File original = getIssueDirectoryIn(StorageManager.getPrimaryDir(),
					info);
			replaceDirKeepCover(original);
			if (StorageManager.getSecondaryDir() != null) {
				magazine = new File(StorageManager.getSecondaryAppDir(), AppSession
						.getInstance().getStorage().getUserId() + "/magazine/"
						+ info.getMagazineIssueCode());
				if (magazine.exists()) {
					deleteRecursively(magazine);
				}
				original = getIssueDirectoryIn(StorageManager.getSecondaryDir(),
						info);
				replaceDirKeepCover(original);
			}
		} else {
			File book = new File(StorageManager.getPrimaryAppDir(), AppSession
					.getInstance().getStorage().getUserId() + "/books/"
					+ info.getMagazineIssueCode());
			if (book.exists()) {
				deleteRecursively(book);
			}
			File original = getIssueDirectoryIn(StorageManager.getPrimaryDir(),
					info);
			replaceDirKeepCover(original);
			File secondaryDir = StorageManager.getSecondaryDir();
			if (secondaryDir != null) {
				book = new File(StorageManager.getSecondaryAppDir(), AppSession
						.getInstance().getStorage().getUserId() + "/books/"
						+ info.getMagazineIssueCode());
				if (book.exists()) {
					deleteRecursively(book);
				}
				original = getIssueDirectoryIn(secondaryDir,
						info);
				replaceDirKeepCover(original);
			}
		}
		// The cast below requires the info to also be an IssueItem.
		if (info.isEpubFormat()) {
			File epub = new File(StorageManager.getPrimaryAppDir(), AppSession
					.getInstance().getStorage().getUserId() + "/epub/"
					+ info.getMagazineIssueCode());
			if (epub.exists()) {
				deleteRecursively(epub);
			}
			epub = getIssueDirectoryOf((IssueItem) info);
			deleteRecursively(epub);
		}
	}

	// Empties the directory but keeps its cover image.
	private static void replaceDirKeepCover(File file) {
		// Copies the cover out to <primary>/temp/Cover.JPEG before the recursive delete and back
		// into the recreated directory afterwards. The temp copy stays and is overwritten on the
		// next call. Bytes are copied unchanged, so an encrypted cover stays encrypted. An I/O
		// failure partway through is logged and can leave the directory without its cover.
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File dir = null;
		File tempCover = null;
		File coverFile = new File(file, "Cover.JPEG");
		try {
			if (coverFile.exists()) {
				fis = new FileInputStream(coverFile);
				dir = new File(StorageManager.getPrimaryDir(), "temp");
				if (!dir.exists()) {
					dir.mkdir();
				}
				tempCover = new File(dir, "Cover.JPEG");
				fos = new FileOutputStream(tempCover);
				pipe(fis, fos);
				fis.close();
				fos.close();
				fos.flush();
			}

			// deleteRecursively skips config.txt paths, so the directory may survive; mkdir then
			// simply returns false.
			deleteRecursively(file);
			file.mkdir();
			// tempCover is set only when a cover existed, so directories without one are left
			// empty.
			if (tempCover != null) {
				fis = new FileInputStream(tempCover);
				fos = new FileOutputStream(coverFile);
				pipe(fis, fos);
				fis.close();
				fos.close();
				fos.flush();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void forEachFile(File file, File originalMetaDir) {
		if (file == null)
			return;
		if (file.isDirectory()) {
			if (file.listFiles() == null) {
				return;
			}
			for (File f : file.listFiles()) {
				forEachFile(f, originalMetaDir);
			}

		}

	}

	/**
	 * Deletes depth-first. Any entry whose path contains "config.txt" is skipped, which also keeps
	 * its parent directories, because a non-empty directory cannot be deleted. A directory whose
	 * listing fails is left untouched.
	 */
	public static void deleteRecursively(File file) {
		if (file == null)
			return;
		if (file.isDirectory()) {
			if (file.listFiles() == null)
				return;
			for (File f : file.listFiles()) {
				if (!f.toString().contains("config.txt"))
					deleteRecursively(f);
			}
		}
		file.delete();
	}

	/**
	 * Copies until end of stream; neither stream is closed here.
	 */
	private static void pipe(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
	}

	/**
	 * Byte-for-byte copy, so encrypted content stays encrypted under the same key.
	 */
	private static void copyFile(File fromFile, File toFile) throws IOException {
		FileInputStream fis = new FileInputStream(fromFile);
		FileOutputStream fos = new FileOutputStream(toFile);
		pipe(fis, fos);
		fis.close();
		fos.close();
	}

	public static void appendLogLine(String logName, String line) {
		writeLogFile(logName, line, false);
	}

	/**
	 * Appends one line to <logName>.txt at the root of external storage, creating the file if it
	 * is missing; forceRecreate deletes it first, so the file then holds only this line.
	 */
	public static void writeLogFile(String logName, String line,
			boolean forceRecreate) {
		File file = new File(Environment.getExternalStorageDirectory(), logName
				+ ".txt");
		if (forceRecreate)
			file.delete();
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		try {
			BufferedWriter sw = new BufferedWriter(new FileWriter(
					file, true));
			sw.append(line);
			sw.newLine();
			sw.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int res) {
		Toast.makeText(context, res, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Convenience form that shows the low-memory toast whenever the check fails.
	 */
	public static boolean isMemoryLow(Context ctx, long bufferSize) {
		return checkMemoryLow(ctx, bufferSize, true);
	}

	/**
	 * Treats the request as too large when it exceeds the heap limit minus the native heap in use.
	 * For example, a 2000x1500 bitmap at 2 bytes per pixel asks for 6,000,000 bytes. The toast is
	 * shown only when showToast is set.
	 */
	public static boolean checkMemoryLow(Context ctx, long bufferSize, boolean showToast) {
		if (bufferSize > Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize()) {
			if (showToast) {
				showToast(ctx, R.string.lowMemory);
			}
			return true;
		}
		return false;
	}

	public static Bitmap decodeSampledBitmap(Context context, String file,
			int resizeWidth, int resizeHeight) {
		return decodeSampledBitmap(context, file, resizeWidth, resizeHeight,
				false);
	}

	/**
	 * Without autoSample, a bounds-only decode reads the image size, and the sample size is the
	 * smaller of the two ratios: 2000x1500 for 500x500 gives min(4, 3) = 3. With autoSample the
	 * image decodes at full size. Decoding uses RGB_565, half the memory of ARGB_8888. A zero
	 * target width or height throws ArithmeticException.
	 */
	public static Bitmap decodeSampledBitmap(Context context, String file,
			int resizeWidth, int resizeHeight, boolean autoSample) {
		BitmapFactory.Options options = null;
		int sampleSize = 1;
		if (!autoSample) {
			options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			options.inScaled = true;
			BitmapFactory.decodeFile(file, options);

			// Calculate inSampleSize
			int width = options.outWidth;
			int height = options.outHeight;
			sampleSize = Math.min(width / resizeWidth, height / resizeHeight);

			// width * height * 2 estimates the RGB_565 bytes of the full-size image; if that would
			// not fit, sampling jumps to 8.
			if (isMemoryLow(context, width * height * 2)) {
				sampleSize = 8;
			}
		}
		options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		options.inScaled = false;
		options.inPurgeable = true;
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(file, options);
	}

	/**
	 * False for null or a missing path.
	 */
	public static boolean fileExists(String path) {
		if (path == null)
			return false;
		File file = new File(path);
		if (!file.exists()) {
			return false;
		}
		return true;
	}

	/**
	 * Encrypts the cover with the default key (cloud false) into Cover.JPEG in the issue
	 * directory, creating parent directories first; true only after both streams close without
	 * error.
	 */
	public static boolean saveCover(MagazineIssueInfo info, byte[] imageRaw,
			int csttype) {
		boolean result = false;
		File file = getCoverFile(info, csttype);
		if (!file.exists())
			file.getParentFile().mkdirs();
		try {
			FileOutputStream fout = new FileOutputStream(file);
			OutputStream out = new org.bouncycastle.crypto.io.CipherOutputStream(fout, createEncryptCipher(false));
			try {
				out.write(imageRaw);
				out.close();
				fout.close();
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Writes the encrypted cover to obmagazines/<magazine>/Cover.JPEG and copies those encrypted
	 * bytes into the latest issue's folder beside it. Both the magazine's and the latest issue's
	 * cover paths are pointed at the magazine-level file. Directories are created one level at a
	 * time, so the primary directory must already exist.
	 */
	public static boolean saveMagazineCover(MagazineInfo info, byte[] imageRaw) {
		boolean result = false;
		File magazineDirectory = new File(StorageManager.getPrimaryDir(),
				"obmagazines");
		if (!(magazineDirectory.isDirectory() || magazineDirectory.exists())) {
			magazineDirectory.mkdir();
		}
		File magazineCodeDirectory = new File(magazineDirectory, info.getMagazineCode());
		if (!magazineCodeDirectory.isDirectory() || !magazineCodeDirectory.exists()) {
			magazineCodeDirectory.mkdir();
		}
		File magazineCoverFile = new File(magazineCodeDirectory, "Cover."
				+ Bitmap.CompressFormat.JPEG);
		File issueCodeDirectory = new File(magazineCodeDirectory, info.getLastedMagazineIssueInfo().getMagazineIssueCode());
		if (!issueCodeDirectory.exists() && !issueCodeDirectory.isDirectory()) {
			issueCodeDirectory.mkdir();
		}
		File magazineIssueCoverFile = new File(issueCodeDirectory, "Cover."
				+ Bitmap.CompressFormat.JPEG);
		try {
			FileOutputStream fout = new FileOutputStream(magazineCoverFile);
			OutputStream out = new org.bouncycastle.crypto.io.CipherOutputStream(fout, createEncryptCipher(false));
			try {
				out.write(imageRaw);
				out.close();
				fout.close();
				copyFile(magazineCoverFile, magazineIssueCoverFile);
				info.setCoverPath(magazineCoverFile.getPath());
				info.getLastedMagazineIssueInfo().setCoverPath(
						magazineCoverFile.getPath());
				result = true;
			} catch (IOException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Returns the SHA-256 of the UTF-8 text, encoded by HashEncoder, or an empty string if hashing
	 * fails.
	 */
	public static String sha256Hex(String content) {
		byte[] bytes;
		try {
			bytes = MessageDigest.getInstance("SHA-256").digest(content.getBytes("UTF-8"));
			return HashEncoder.encode(bytes);
		} catch (NoSuchAlgorithmException e) {
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * Both divisions are on longs, so the value is cut to whole megabytes before formatting:
	 * 1,572,864 bytes give "1 Mb", not "1.5 Mb".
	 */
	public static final String formatMegabytes(long bytes) {
		return sizeFormat.format(bytes / 1024 / 1024) + " Mb";
	}

	/**
	 * False on rooted devices; otherwise true only when /proc/cpuinfo mentions both Intel and
	 * Atom, capitalised or lower case. Any exception gives false.
	 */
	public static boolean isIntelAtomCpu() {
		try {
			if (com.stericson.RootTools.RootTools.isRootAvailable())
				return false;
			String cpuInfo = readCpuInfo();
			boolean intel = cpuInfo.contains("Intel")
					|| cpuInfo.contains("intel");
			boolean atom = cpuInfo.contains("Atom") || cpuInfo.contains("atom");
			if (intel && atom) {
				return true;
			}
			return false;
		} catch (Exception ex) {

		}
		return false;
	}

	/**
	 * Returns the whole file with a newline after each line, or an empty string if the file is
	 * missing; on a read error it returns whatever was read so far.
	 */
	public static String readCpuInfo() {
		StringBuffer sb = new StringBuffer();
		if (new File("/proc/cpuinfo").exists()) {
			try {
				BufferedReader br = new BufferedReader(new FileReader(new File(
						"/proc/cpuinfo")));
				String aLine;
				while ((aLine = br.readLine()) != null) {

					sb.append(aLine + "\n");
				}
				br.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();

	}

	/**
	 * Relative path segment built from the app name.
	 */
	public static String getDevaPath() {
		return "deva/" + StorageManager.appName;
	}

	/**
	 * Needs a signed-in UserManager session; the profile is read without null checks, as in
	 * getMelnevexPath.
	 */
	public static String getMePath() {
		return "me/"
				+ UserManager.getInstance().getSession().getAccount().getProfile()
						.getMelnevexNumericId();
	}
	
	public static String getMelnevexPath() {
		return "bookco/"
				+ UserManager.getInstance().getSession().getAccount().getProfile()
						.getUserId();
	}

	/**
	 * setConcat(scale, matrix) applies the desaturation first, then scales red by 1, green by 0.95
	 * and blue by 0.82, giving a warm grey tint.
	 */
	public static ColorMatrixColorFilter getGrayscaleFilter() {
		ColorMatrix colorMatrix = new ColorMatrix();
		colorMatrix.setSaturation(0);
		ColorMatrix colorScale = new ColorMatrix();
		colorScale.setScale(1, 0.95f, .82f, 1.0f);
		colorMatrix.setConcat(colorScale, colorMatrix);
		ColorMatrixColorFilter filter = new ColorMatrixColorFilter(
				colorMatrix);
		return filter;
	}

	/**
	 * Each colour channel becomes alpha minus itself, so 255 - c for opaque pixels. Alpha becomes
	 * the clamped sum of all four channels, which stays 255 for opaque pixels.
	 */
	public static ColorMatrixColorFilter getInvertFilter() {
		ColorMatrix cm = new ColorMatrix();
		cm.set(new float[] { -1, 0, 0, 1, 0, 0, -1, 0, 1, 0, 0, 0, -1, 1, 0, 1,
				1, 1, 1, 0 });
		return new ColorMatrixColorFilter(cm);
	}

	/**
	 * Reads the JSON map stored under hashmap_etag and returns the entry for url, or null if there
	 * is none; keyPref is the fallback JSON text used when nothing is stored, not a preference
	 * key.
	 */
	public static String getEtag(String url, String keyPref) {
		return (String) SharedPreferenceUtils.convertJsonStringToHashMap(
				getSetting("hashmap_etag", keyPref)).get(url);
	}

	/**
	 * Reads the app's settings preferences through the context held by MelnevexConfig, which must
	 * therefore be initialised.
	 */
	public static String getSetting(String key, String defaultValue) {
		return SharedPreferenceUtils.getSettingPreferences(
				MelnevexConfig.getInstance().getContext())
				.getString(key, defaultValue);
	}

	/**
	 * apply() persists asynchronously, but a getSetting right after still sees the new value from
	 * the in-memory copy.
	 */
	public static void putSetting(String key, String value) {
		SharedPreferenceUtils.getSettingPreferences(
				MelnevexConfig.getInstance().getContext()).edit()
				.putString(key, value).apply();
	}
	
	/**
	 * Sets accessibility descriptions on the tab title views, assuming the strip's first child is
	 * the LinearLayout of tabs and each tab has a tabTitle view. Nothing happens unless there is
	 * exactly one description per page, and any exception is swallowed.
	 */
	public static void setTabDescriptions(ViewPager viewPager, ArrayList<String> descriptions, PagerSlidingTabStrip indicator){
		try {
			int count = viewPager.getAdapter().getCount();
			if(descriptions.size() == count){
				for (int i = 0; i < count; i++) {
					TextView tab = (TextView) ((LinearLayout) indicator.getChildAt(0)).getChildAt(i).findViewById(R.id.tabTitle);
					if(tab != null)
						tab.setContentDescription(descriptions.get(i));
				}
			}			
		} catch (Exception e) {
			
		}
	}
	
	/**
	 * Maps a content type to its name; SKILLLANE maps to "video" and anything unlisted to
	 * "unknown". Uses equals on the argument, so null throws.
	 */
	public static String getContentTypeName(ContentType contentType){
		if(contentType.equals(ContentType.MAGAZINE)){
			return "magazine";
		}
		else if(contentType.equals(ContentType.NEWSPAPER)){
			return "newspaper";
		}
		else if (contentType.equals(ContentType.BOOK)) {
			return "book";
		}
		else if (contentType.equals(ContentType.DISNEYBOOK)) {
			return "disney";
		}
		else if (contentType.equals(ContentType.AUDIO)) {
			return "audio";
		}
		else if (contentType.equals(ContentType.COMIC)) {
			return "comic";
		}
		else if (contentType.equals(ContentType.NOVEL)) {
			return "novel";
		}
		else if (contentType.equals(ContentType.WRITER)) {
			return "writer";
		}
		else if (contentType.equals(ContentType.SKILLLANE)) {
			return "video";
		}
		else {
			return "unknown";
		}
	} 
	
	/**
	 * Same mapping keyed by each type's int value; keep both overloads in step when a type is
	 * added.
	 */
	public static String getContentTypeName(int contentType){
		if(contentType == ContentType.MAGAZINE.getIntValue()){
			return "magazine";
		}
		else if(contentType == ContentType.NEWSPAPER.getIntValue()){
			return "newspaper";
		}
		else if (contentType == ContentType.BOOK.getIntValue()) {
			return "book";
		}
		else if (contentType == ContentType.DISNEYBOOK.getIntValue()) {
			return "disney";
		}
		else if (contentType == ContentType.AUDIO.getIntValue()) {
			return "audio";
		}
		else if (contentType == ContentType.COMIC.getIntValue()) {
			return "comic";
		}
		else if (contentType == ContentType.NOVEL.getIntValue()) {
			return "novel";
		}
		else if (contentType == ContentType.WRITER.getIntValue()) {
			return "writer";
		}
		else if (contentType == ContentType.SKILLLANE.getIntValue()) {
			return "video";
		}
		else {
			return "unknown";
		}
	}

	/**
	 * Compares imgW/imgH with resizeWidth/resizeHeight by cross-multiplying instead of dividing:
	 * 1600x900 against 4x3 gives 4800 > 3600, so true. Both products must fit in an int.
	 */
	public static boolean isAspectWider(int imgW, int imgH, int resizeWidth,
			int resizeHeight) {
		return imgW * resizeHeight > imgH * resizeWidth;
	}

}

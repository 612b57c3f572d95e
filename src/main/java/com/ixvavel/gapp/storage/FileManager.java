/*
 * Manages the app's files on disk: it picks a storage root on external storage when mounted, or
 * the internal files directory otherwise, and offers static helpers to create, write, read, copy
 * and download files. Downloads go through openConnection, which makes HTTPS trust a single
 * bundled CA certificate. Several writers pass bytes through a repeating-key XOR whose key Codec
 * derives from the iccid argument, either over the whole stream or over only the first 100000
 * bytes. Encrypted text is also written through SecureFileUtils and read back through JNCryptor,
 * with asynchronous readers that deliver on the main thread. Lane checks load a lane's index.json
 * catalog and test that each section's file exists, and clearUserData wipes account preferences,
 * database tables and the request cache together.
 */
package com.ixvavel.gapp.storage;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.android.volley.Response;
import com.ixvavel.gapp.helper.Codec;
import com.ixvavel.gapp.helper.PrefsStore;
import com.ixvavel.gapp.executor.PriorityThreadPool;
import com.ixvavel.gapp.model.Catalog;
import com.ixvavel.gapp.model.CatalogSection;
import com.ixvavel.gapp.model.LaneInfo;
import com.ixvavel.gapp.network.RequestManager;
import com.ixvavel.gapp.util.Callback;
import com.ixvavel.gapp.util.LogUtil;
import com.ixvavel.gapp.util.SecureFileUtils;

import java.io.BufferedInputStream;
import java.io.BufferedReader;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;

import org.apache.commons.io.IOUtils;

public class FileManager {
    public static final String BRAND_INFO_FILE = "brand_info.json";
    public static final String BRAND_ITEMS_FILE = "brand_items.json";

    private static final String TAG = LogUtil.tag(FileManager.class);

    private Context context;

    public FileManager(Context context) {
        this.context = context;
    }

    /**
     * Appended to the external storage root, giving a files folder named after the app's package.
     */
    private String getExternalSubpath() {
        return "/Android/data/" + context.getPackageName() + "/files";
    }

    /**
     * External storage is used only while its state is MEDIA_MOUNTED; otherwise the internal files
     * directory is used. The returned root can therefore change between calls if the storage is
     * unmounted, and in both branches it is created when missing.
     */
    public String getStorageDir() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            String storageDirPath = Environment.getExternalStorageDirectory().getAbsolutePath() +
                    getExternalSubpath();
            File file = new File(storageDirPath);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            return storageDirPath;
        } else {
            String path = context.getFilesDir().getAbsolutePath();
            File file = new File(path);
            if (!file.isDirectory()) {
                file.mkdirs();
            }
            return path;
        }
    }

    /**
     * Returns a child of the current storage root, created on demand; the lane checks use it with
     * a lane's isbn.
     */
    public String getSubDir(String name) {
        String path = getStorageDir() + "/" + name;
        File file = new File(path);
        if (!file.isDirectory()){
            file.mkdirs();
        }
        return path;
    }

    // Remove the stored account data and the cached user content
    public void clearUserData() {
        // commit is synchronous, so the keys are removed from disk by the time the database and
        // caches are cleared below.
        SharedPreferences.Editor editor = context.getSharedPreferences("ixvavel", 0).edit();
        editor.remove("account_name");
        editor.remove("account_status");
        editor.remove("account_email");
        editor.remove("access_token");
        editor.remove("refresh_token");
        editor.remove("expired_time");
        editor.remove("purchased_lanes_ts");
        editor.remove("subscriptions_ts");
        editor.remove("memberships_ts");
        editor.remove("KEY_ACCOUNT_VERIFIED");
        editor.commit();
        // Lane permissions are reset rather than the lanes being cleared, while purchases,
        // subscriptions, memberships, bookmarks, collections and entries are cleared through
        // DatabaseManager.
        DatabaseManager.getInstance().resetLanePermissions();
        DatabaseManager.getInstance().clearPurchasedLanes();
        DatabaseManager.getInstance().clearSubscriptions();
        DatabaseManager.getInstance().clearMemberships();
        DatabaseManager.getInstance().clearBookmarks();
        DatabaseManager.getInstance().clearCollections();
        DatabaseManager.getInstance().clearEntries();
        // Emptying Volley's response cache keeps responses fetched under the old account from
        // being served again.
        RequestManager.getInstance().getRequestQueue().getCache().clear();
        PrefsStore.clearLastRefreshTime();
        PrefsStore.clearShowRefreshTimeout();
    }

    /**
     * Creates missing parent directories and deletes any existing file first, so the stream always
     * starts on an empty file. Returns null if the file can't be opened.
     */
    public static FileOutputStream createOutputStream(String path) {
        File file = new File(path);
        File parent = file.getParentFile();
        if (!parent.exists() || !parent.isDirectory()) {
            parent.mkdirs();
        }
        if (new File(path).isFile()) {
            new File(path).delete();
        }
        try {
            return new FileOutputStream(path);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * On a write failure, the partial file is deleted and false is returned.
     */
    public static boolean writeTextFile(String path, String text) {
        FileOutputStream outputStream = createOutputStream(path);
        if (outputStream == null) {
            return false;
        }
        try {
            IOUtils.write(text, outputStream);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            return false;
        }
    }

    /**
     * readLine drops line terminators, so a file holding a, a newline, then b comes back as ab.
     * Any open or read failure returns null.
     */
    public static String readTextFile(String file) {
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);
            InputStreamReader isr = new InputStreamReader(fis);
            BufferedReader br = new BufferedReader(isr);
            String line;
            StringBuilder builder = new StringBuilder();
            while ((line = br.readLine()) != null) {
                builder.append(line);
            }
            fis.close();
            return builder.toString();

        } catch (FileNotFoundException e) {
            Log.e(TAG, "File not found: " + e.toString());
        } catch (IOException e) {
            Log.e(TAG, "Can not read file: " + e.toString());
        }
        return null;
    }

    /**
     * Copies the whole input into a fresh file at path; the input stream is left for the caller to
     * close, and a failed copy removes the partial file.
     */
    public static boolean copyStreamToFile(String path, InputStream in) {
        FileOutputStream out = createOutputStream(path);
        if (out == null) {
            return false;
        }
        try {
            IOUtils.copy(in, out);
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            new File(path).delete();
            return false;
        }
    }

    /**
     * Writes content's bytes, in the platform default charset, to imgPath, replacing any earlier
     * file.
     */
    public static boolean writeFakeImage(String imgPath, String content) {
        try {
            FileOutputStream stream= createOutputStream(imgPath);
            LogUtil.debug(TAG, "saveFakeImage " + content);
            stream.write(content.getBytes());
            stream.flush();
            stream.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean deleteFile(String path) {
        try {
            new File(path).delete();
            return true;
        } catch (Exception e) {
            Log.e("tag", e.getMessage());
            return false;
        }
    }

    public interface ProgressListener {
        void onProgress(float progress);
    }

    /**
     * Progress is the number of bytes read so far divided by the reported content length: after
     * 512 of 2048 bytes the listener gets 0.25. The listener is called once per read of up to 1024
     * bytes, on the calling thread.
     */
    public static boolean downloadFile(String path, String url, ProgressListener listener) {
        try {
            HttpURLConnection ucon = openConnection(new URL(url));
            ucon.connect();

            int contentLen = ucon.getContentLength();
            InputStream is = new BufferedInputStream(ucon.getInputStream());
            OutputStream os = createOutputStream(path);

            byte[] buffer = new byte[1024];
            int bufferLen;
            long total = 0;

            while ((bufferLen = is.read(buffer)) != -1) {
                total += bufferLen;
                float progress = total * 1f / contentLen;

                os.write(buffer, 0, bufferLen);
                if (listener != null) {
                    listener.onProgress(progress);
                }
            }
            os.flush();
            os.close();
            is.close();
            return true;
        } catch (IOException ex) {
            ex.printStackTrace();
            return false;
        }
    }

    public static boolean downloadUrlToFile(String path, URL url) {
        try {
            InputStream in = openConnection(url).getInputStream();
            return copyStreamToFile(path, in);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Plain http connections are set up as GET with input only. Any other scheme is cast to
     * HttpsURLConnection and given the socket factory from createSslContext, so only servers whose
     * chain leads to the bundled certificate are accepted.
     */
    static HttpURLConnection openConnection(URL url) throws IOException {
        if (url.getProtocol().equals("http")) {
            HttpURLConnection conn = (HttpURLConnection)url.openConnection();
            conn.setRequestMethod("GET");
            conn.setDoInput(true);
            conn.setDoOutput(false);
            return conn;
       } else {
            HttpsURLConnection con = (HttpsURLConnection)url.openConnection();
            con.setSSLSocketFactory(createSslContext().getSocketFactory());
            return con;
        }
    }

    /**
     * Builds a fresh TLS context on each call, reading the certificate asset through
     * RequestManager's context, so RequestManager must hold a context before any HTTPS download.
     * Any failure is logged and null is returned.
     */
    static SSLContext createSslContext() {
        try {
            // Load the CA from the bundled asset
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            InputStream caInput = RequestManager.getInstance().getContext().getAssets().open("cloudfront.net.crt");
            Certificate ca;
            try {
                ca = cf.generateCertificate(caInput);
                System.out.println("ca=" + ((X509Certificate) ca).getSubjectDN());
            } finally {
                caInput.close();
            }

            // Create a KeyStore containing our trusted CAs
            String keyStoreType = KeyStore.getDefaultType();
            KeyStore keyStore = KeyStore.getInstance(keyStoreType);
            // Loading with a null stream creates an empty key store, which leaves the bundled
            // certificate as its single trust entry.
            keyStore.load(null, null);
            keyStore.setCertificateEntry("ca", ca);

            // Create a TrustManager that trusts the CAs in our KeyStore
            String tmfAlgorithm = TrustManagerFactory.getDefaultAlgorithm();
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(tmfAlgorithm);
            tmf.init(keyStore);

            // Create an SSLContext that uses our TrustManager
            SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            return context;
        } catch (Exception e) {
            LogUtil.error(TAG, "Can't create ssl socket factory", e);
            return null;
        }
    }

    /**
     * Each byte is XORed with the seed byte at its absolute stream position modulo the seed
     * length, and offset carries that position across reads. With a 16-byte seed, byte 2050 (index
     * 2 of the second 2048-byte read) uses seed[2050 % 16], which is seed[2]. Because XOR with the
     * same key undoes itself, readXorFile with the same iccid restores the original bytes.
     */
    public boolean writeXorStream(String iccid, String destPath, InputStream in) {
        FileOutputStream out = createOutputStream(destPath);
        if (out == null) {
            return false;
        }
        byte[] seed = Codec.buildDeviceKey(iccid).getBytes();
        byte[] bin = new byte[2048];
        byte[] bout = new byte[2048];
        int offset = 0;

        try {
            for(;;) {
                int n = in.read(bin);
                if (n < 0)
                    break;
                for (int i = 0; i < n; i++)
                    bout[i] = (byte)(bin[i] ^ seed[(i + offset) % seed.length]);
                out.write(bout, 0, n);
                offset += n;
            }
            in.close();
            out.close();
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            new File(destPath).delete();
            return false;
        }
    }

    /**
     * Streams the response body straight into writeXorStream, so only encoded bytes reach the
     * disk.
     */
    public boolean writeXorUrl(String iccid, String destPath, URL url) {
        try {
            InputStream in = openConnection(url).getInputStream();
            return writeXorStream(iccid, destPath, in);
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Encodes the text with the platform default charset before writing it; readXorFile decodes as
     * UTF-8, so the two agree when the default is UTF-8, as it is on Android.
     */
    public boolean writeXorText(String iccid, String destPath, String text) {
        InputStream in = new ByteArrayInputStream(text.getBytes());
        return writeXorStream(iccid, destPath, in);
    }

    /**
     * Read a file whose whole content is XOR-encoded with the device key
     */
    public String readXorFile(String iccid, String path) {
        // A missing file gives a length of 0 here, and the FileInputStream below then throws, so
        // the method returns null.
        File file = new File(path);
        long length = file.length();
        ByteArrayOutputStream out = new ByteArrayOutputStream((int) length);
        byte[] seed = Codec.buildDeviceKey(iccid).getBytes();
        byte[] bin = new byte[2048];
        byte[] bout = new byte[2048];
        int offset = 0;

        try {
            FileInputStream in = new FileInputStream(path);
            for(;;) {
                int n = in.read(bin);
                if (n < 0)
                    break;
                for (int i = 0; i < n; i++)
                    bout[i] = (byte)(bin[i] ^ seed[(i + offset) % seed.length]);
                out.write(bout, 0, n);
                offset += n;
            }
            in.close();
            out.close();
            // The decoded bytes are interpreted as UTF-8 text.
            return out.toString("utf-8");
        } catch(IOException e) {
            e.printStackTrace();
            return null;
        }
    }

    // Only the first 100000 bytes are XOR-encoded, the rest is copied as is
    public boolean writeXorStreamWithProgress(String iccid, String destPath, InputStream in,
                                              Callback<Integer> progressCallback) {
        FileOutputStream out = createOutputStream(destPath);
        if (out == null) {
            return false;
        }
        // The key comes from Codec.encryptForDevice rather than buildDeviceKey, the same source
        // encryptFileToTemp uses, so files from these two methods share one key and one
        // partial-encoding layout.
        byte[] seed = Codec.encryptForDevice(iccid).getBytes();
        byte[] bin = new byte[2048];
        byte[] bout = new byte[2048];
        int offset = 0;

        try {
            for(;;) {
                int n = in.read(bin);
                if (n < 0)
                    break;
                // There are three cases by position. Once past the limit, bytes are copied raw. A
                // read that straddles the limit is split: at offset 98304 with n 2048, m is 1696,
                // so 1696 bytes are encoded and the remaining 352 are copied raw. Otherwise the
                // whole read is encoded.
                if (offset >= 100000) {
                    out.write(bin, 0, n);
                } else if (offset + n > 100000) {
                    int m = 100000 - offset;
                    for (int i = 0; i < m; i++)
                        bout[i] = (byte)(bin[i] ^ seed[(i + offset) % seed.length]);
                    out.write(bout,0, m);
                    out.write(bin, m, n - m);
                } else {
                    for (int i = 0; i < n; i++)
                        bout[i] = (byte)(bin[i] ^ seed[(i + offset) % seed.length]);
                    out.write(bout, 0, n);
                }
                offset += n;
                // The callback receives the cumulative byte count after each read, not a fraction.
                if (progressCallback != null)
                    progressCallback.accept(offset);
            }
            in.close();
            out.close();
            return true;
        } catch(IOException e) {
            e.printStackTrace();
            new File(destPath).delete();
            return false;
        }
    }

    /**
     * Encoding of the downloaded bytes is left to SecureFileUtils.copySecure with the iccid.
     * Errors are printed and not reported to the caller.
     */
    public void saveRemoteText(String url, String destPath, String iccid) {
        try {
            InputStream in = openConnection(new URL(url)).getInputStream();
            FileOutputStream out = createOutputStream(destPath);
            SecureFileUtils.copySecure(in, out, iccid);
        }catch(MalformedURLException e){
            e.printStackTrace();
        }catch(IOException e){
            e.printStackTrace();
        }
    }

    public boolean writeXorUrlWithProgress(String iccid, String destPath, URL url,
                                           Callback<Integer> progressCallback) {
        // Opening the connection and reading from it are in separate try blocks; getInputStream is
        // where the request is actually sent, and both failure paths return false.
        HttpURLConnection connection;
        try {
            connection = openConnection(url);
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
        try {
            return writeXorStreamWithProgress(iccid, destPath, connection.getInputStream(), progressCallback);
        } catch(IOException e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * XOR-encode the first 100000 bytes of a file into a ".tmp" file beside it
     * @return the path of the temp file, or null on failure
     */
    public String encryptFileToTemp(String iccid, String path) {
        // The temp file sits next to the source, which is left unchanged.
        String destPath = path + ".tmp";
        FileOutputStream out = createOutputStream(destPath);
        if (out == null) {
            return null;
        }
        byte[] seed = Codec.encryptForDevice(iccid).getBytes();
        byte[] bin = new byte[2048];
        byte[] bout = new byte[2048];
        int offset = 0;

        try {
            FileInputStream in = new FileInputStream(path);
            for(;;) {
                int n = in.read(bin);
                if (n < 0)
                    break;
                // Uses the same 100000-byte split as writeXorStreamWithProgress, so both produce
                // the same layout for the same input and key.
                if (offset >= 100000) {
                    out.write(bin, 0, n);
                } else if (offset + n > 100000) {
                    int m = 100000 - offset;
                    for (int i = 0; i < m; i++)
                        bout[i] = (byte)(bin[i] ^ seed[(i + offset) % seed.length]);
                    out.write(bout,0, m);
                    out.write(bin, m, n - m);
                } else {
                    for (int i = 0; i < n; i++)
                        bout[i] = (byte)(bin[i] ^ seed[(i + offset) % seed.length]);
                    out.write(bout, 0, n);
                }
                offset += n;
            }
            in.close();
            out.close();
            return destPath;
        } catch(IOException e) {
            e.printStackTrace();
            new File(destPath).delete();
            return null;
        }
    }

    /**
     * The path is first mapped through Codec.encodeLocalPath, so the file lands at the encoded
     * name, the same one decryptToString and the lane checks look up.
     */
    public void saveSecureContent(String content, String path, String iccid) {
        LogUtil.debug(TAG, "Save content securely: " + path);
        FileOutputStream out = createOutputStream(Codec.encodeLocalPath(path));
        SecureFileUtils.writeSecure(content, out, iccid);
    }

    /**
     * Reads the whole file at the encoded path into memory and decrypts it with the password using
     * JNCryptor. Any failure, including a wrong password, is printed and null is returned; the
     * decrypted bytes become a string in the platform default charset.
     */
    public String decryptToString(String path, String password) {
        try {
            path = Codec.encodeLocalPath(path);
            org.cryptonode.jncryptor.AES256JNCryptor encryptor = new org.cryptonode.jncryptor.AES256JNCryptor(500);
            byte[] encoded = IOUtils.toByteArray(new FileInputStream(path));
            byte[] decoded = encryptor.decryptData(encoded, password.toCharArray());
            return new String(decoded);
        } catch(Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    // Read decrypt content in sub thread
    public void readDecryptedAsync(final String path, final String password,
                                   final Response.Listener<String> listener) {
        // doInBackground runs the decryption off the main thread, and onPostExecute hands the
        // result, possibly null, to the listener on the main thread.
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return decryptToString(path, password);
            }

            @Override
            protected void onPostExecute(String s) {
                deliverResult(s);
            }

            protected void deliverResult(String result) {
                listener.onResponse(result);
            }
        }.execute();
    }

    public void readDecryptedOnExecutor(final String path, final String password,
                                        final Response.Listener<String> listener) {
        // A new PriorityThreadPool is built for each call. The result is posted to the main
        // looper, so the listener runs on the UI thread as in readDecryptedAsync.
        PriorityThreadPool priorityThreadPool = new PriorityThreadPool(1, 1, 1, TimeUnit.SECONDS);
        priorityThreadPool.submit(new Runnable() {
            @Override
            public void run() {
                final String content = decryptToString(path, password);
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onResponse(content);
                    }
                });
            }
        });
    }

    /**
     * Fills lane.path with the isbn subfolder when it is unset, then walks the catalog sections in
     * order. A section with a hero image needs that image file, and any other section needs the
     * file at its encoded name. Counting stops at the first missing file, so true means every
     * section is present: with three sections and the second missing, i is 1 and the result is
     * false.
     */
    public boolean isLaneDownloaded(LaneInfo lane) {

        if (null == lane.path) {
            lane.path = getSubDir(lane.isbn);
        }
        Catalog catalog = Catalog.loadFromFile(lane.path + "/index.json");

        int i = 0;
        // A null catalog counts as not downloaded.
        if (catalog == null)
            return false;
        for (CatalogSection section : catalog.sections) {
            if (section.hasHeroImage()){
                if (new File(lane.path + "/" + section.hero).exists())
                    i++;
                else
                    break;
            }else {
                String dstPath = Codec.encodeLocalPath(lane.path + "/" + section.name);
                File file = new File(dstPath);
                if (file.exists()) {
                    i++;
                } else {
                    break;
                }
            }

        }
        LogUtil.debug(TAG, "isLaneDownloaded, i: " + i + "- lane size: " + catalog.sections.size());
        if (i == catalog.sections.size()) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Walks the sections the same way but counts only those whose type is public; other sections
     * are skipped without ending the walk, and the first missing public file ends it. With two
     * public sections both present, i is 2 and the result is true when it matches freeLength.
     */
    public boolean isLaneFreeDownloaded(LaneInfo lane) {
        if (null == lane.path) {
            lane.path = getSubDir(lane.isbn);
        }
        Catalog catalog = Catalog.loadFromFile(lane.path + "/index.json");
        if (catalog == null) {
            return false;
        }
        int i = 0;
        // Every section is checked, and only those whose type is "public" are counted against
        // countPublicSections.
        int freeLength  = catalog.countPublicSections();

        for (int index = 0; index < catalog.sections.size(); index++) {
            if (catalog.sections.get(index).hasHeroImage() && catalog.sections.get(index).type.equals("public")) {
                if(!new File(lane.path + "/" + catalog.sections.get(index).hero).exists())
                    break;
                i++;
            } else if (!catalog.sections.get(index).hasHeroImage() && catalog.sections.get(index).type.equals("public")) {
                String dstPath = Codec.encodeLocalPath(lane.path + "/" + catalog.sections.get(index).name);
                File file = new File(dstPath);
                if (!file.exists()) {
                    break;
                }
                i++;
            }
        }
        LogUtil.debug(TAG, "isLaneDownloaded free, i: " + i + "- lane free size: " + freeLength);
        if (i == freeLength) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Returns a new list, empty for null or empty input. Each lane is checked on disk and may have
     * its path filled in as a side effect.
     */
    public List<LaneInfo> filterDownloadedLanes(List<LaneInfo> lanes) {
        List<LaneInfo> downloadedLanes = new ArrayList<LaneInfo>();
        if (lanes == null || lanes.size() == 0) {
            return downloadedLanes;
        }
        for(LaneInfo lane: lanes) {
            if (isLaneDownloaded(lane)) {
                downloadedLanes.add(lane);
            }
        }
        return downloadedLanes;
    }

    /**
     * Same as filterDownloadedLanes, but keeps only lanes whose public sections are all present.
     */
    public List<LaneInfo> filterFreeDownloadedLanes(List<LaneInfo> lanes) {
        List<LaneInfo> downloadedLanes = new ArrayList<LaneInfo>();
        if (lanes == null || lanes.size() == 0) {
            return downloadedLanes;
        }
        for(LaneInfo lane: lanes) {
            if (isLaneFreeDownloaded(lane)) {
                downloadedLanes.add(lane);
            }
        }
        return downloadedLanes;
    }
}

/*
 * Sets up the app's storage folders on external storage and keeps process-wide settings in public
 * static fields. configure, or initialize, stores the subfolder name and overrides any non-empty
 * service URLs in ServiceUrls. It then builds the primary path melnevex/App/folderName.
 * readStorageConfig can later move the primary tree under a directory saved by writeStorageConfig,
 * making the earlier primary the secondary. The app-dir getters create their folder on demand but
 * rely on that setup having run; a group of static probes lists candidate storage roots, choosing
 * a method by API level.
 */
package melnevex.lib.config;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import melnevex.lib.AppUtils;
import melnevex.lib.request.ServiceUrls;

/**
 * Storage Initializer and central file management class
 */
public class StorageManager {

    /**
     * Evaluated once when the class loads, so the check and its console print happen before any
     * other member is used.
     */
    public static final boolean honeycombDevice = isHoneycombDevice(); /* Android SDK 11 to 13 */

    /**
     * Name of the app-private file shared by writeStorageConfig and readStorageConfig. It holds a
     * single directory path as raw bytes.
     */
    private static final String STORAGE_FILE_NAME = "storage";

    /**
     * configure sets primaryDir and primaryAppDir. The secondary pair is set only once
     * readStorageConfig has applied a saved directory, so it can stay null.
     */
    private static File primaryDir;
    private static File primaryAppDir;
    private static File secondaryDir;
    private static File secondaryAppDir;
    /**
     * Name of the per-app folder under melnevex/App. configure sets it, and it is read every time
     * the app dirs are built.
     */
    public static String folderName;
    private static boolean initialized;
    public static StorageRoot[] roots;
    public static boolean autoSync = true;
    public static boolean verbose;
    public static boolean debugLog;
    public static int storageMode;
    public static String appTag = "reader.app";
    public static String rootName;
    public static int type;
    /**
     * Identity and device strings start empty rather than null, so they can be concatenated or
     * length-checked without a null test.
     */
    public static String sessionToken = "";
    public static String userId = "";
    public static String deviceId = "";
    public static String deviceModel = "";
    public static String osVersion = "";
    public static String appVersion = "";
    public static String locale = "";

    public static boolean debugMode = false;
    public static String campaignId = "";
    public static String referrer = "";
    public static String publisher = "";
    public static String channel = "";
    public static String region = "";
    public static boolean betaEnabled = false;
    public static String apiHost = "";
    public static String cdnHost = "";
    public static String licenseKey = "";
    public static boolean trialMode = false;
    public static boolean testMode = false;
    /** The scheme of the app's own links (melnevex://...). */
    public static final String URL_SCHEME = "melnevex";
    /** Key of the remote debug registration, in debug builds. */
    public static String debugKey = "";
    /** Tag of the build in analytics events. */
    public static String buildTag = "";
    /** App code and the third-party service keys; empty keys leave those services off. */
    public static String appCode = "";
    public static int appMode = 0;
    public static String chartboostAppId = "";
    public static String chartboostAppSignature = "";
    public static String newRelicToken = "";
    public static String parseAppId = "";
    public static String parseClientKey = "";

    public static boolean syncEnabled;
    public static boolean useCache = true;
    public static boolean useSecondary;
    public static boolean useExternal;

    public static int maxRetries;
    public static int retryDelay;

    public static int timeoutSeconds;

    public static int batchSize;

    public static String appName;

    public static String customValue = "";

    public static int slot;

    public static int slotCount;

    /**
     * Type 2 also forces storageMode to 1. Any other type leaves storageMode as it was, so
     * switching away from type 2 does not reset it.
     */
    public static void setStorageType(int type) {
        if (type == 2) {
            storageMode = 1;
        }
        StorageManager.type = type;
    }

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setInitialized(boolean initialized) {
        StorageManager.initialized = initialized;
    }

    public static void setRootName(String rootName) {
        StorageManager.rootName = rootName;
    }

    /**
     * Same as configure with every service URL null, so ServiceUrls keeps its current values.
     * folderName must not be null, because File(parent, child) throws on a null child.
     */
    public static void initialize(String folderName) {
        configure(folderName, null, null, null, null, null);
    }

    /**
     * folderName is stored before refreshDirectories, which builds the app dirs from it. A URL
     * argument that is null or empty is skipped, leaving the matching ServiceUrls value unchanged.
     */
    public static void configure(String appSubFolder, String serviceProduct, String serviceTest, String serviceGeneric, String serviceStoreProd, String serviceStoreDev) {

        StorageManager.folderName = appSubFolder;
        if (!TextUtils.isEmpty(serviceProduct)) ServiceUrls.setBookServiceProdUrl(serviceProduct);
        if (!TextUtils.isEmpty(serviceTest)) ServiceUrls.setBookServiceDevUrl(serviceTest);
        if (!TextUtils.isEmpty(serviceGeneric)) ServiceUrls.setServiceUrl(serviceGeneric);
        if (!TextUtils.isEmpty(serviceStoreProd)) ServiceUrls.setStoreProdUrl(serviceStoreProd);
        if (!TextUtils.isEmpty(serviceStoreDev)) ServiceUrls.setStoreDevUrl(serviceStoreDev);
        refreshDirectories();
    }

    /**
     * Recreates the melnevex/App tree on external storage and points the primary app dir at the
     * folder below it. The secondary dir is rebuilt only if a saved directory was read earlier.
     */
    private static void refreshDirectories() {
        primaryDir = ensureBaseDir(null);
        primaryAppDir = new File(ensureAppSubDir(primaryDir), folderName);
        if (secondaryDir != null) {
            secondaryAppDir = new File(ensureAppSubDir(secondaryDir), folderName);
        }
    }

    /**
     * Saves dir as bytes in the platform default charset, replacing any earlier content of the
     * private file. Returns true only if open, write and close all succeed; otherwise it prints
     * the stack trace and returns false.
     */
    static public boolean writeStorageConfig(Context context, String dir) {

        try {
            FileOutputStream stream = context.openFileOutput(STORAGE_FILE_NAME, Context.MODE_PRIVATE);
            stream.write(dir.getBytes());
            stream.close();
            return true;
        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Expects configure to have run, so that folderName is set and an old primary exists to become
     * the secondary. If no saved file exists, the exception is printed and every directory stays
     * as it was.
     */
    static public void readStorageConfig(Context context) {

        try {
            FileInputStream stream = context.openFileInput(STORAGE_FILE_NAME);
            byte[] content = AppUtils.readAllBytes(stream);
            stream.close();
            // A null read returns early and leaves every directory untouched.
            if (null == content) {
                return;
            }
            String dir = new String(content);

            // Captured before primaryDir is reassigned, or the previous primary would be lost.
            // Example: a primary at external/melnevex plus a saved path /mnt/ext gives primary
            // /mnt/ext/melnevex and secondary external/melnevex.
            secondaryDir = primaryDir;

            primaryDir = ensureBaseDir(new File(dir));
            primaryAppDir = new File(ensureAppSubDir(primaryDir), folderName);
            if (secondaryDir != null) {
                secondaryAppDir = new File(ensureAppSubDir(secondaryDir), folderName);
            }

        } catch (FileNotFoundException e1) {
            e1.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Returns the melnevex folder under dir, or under the external storage root when dir is null.
     * It creates the folder and an empty .nomedia marker if they are missing; Android's media
     * scanner skips folders holding that marker. mkdir creates only one level, so the base
     * directory must already exist.
     */
    private static File ensureBaseDir(File dir) {

        File baseDir = Environment.getExternalStorageDirectory();
        if (null != dir && baseDir != dir) {
            baseDir = dir;
        }
        File melnevexDir = new File(baseDir, "melnevex");
        if (!melnevexDir.exists()) {
            melnevexDir.mkdir();
        }
        File noMedia = new File(melnevexDir, ".nomedia");
        if (!noMedia.exists()) {
            try {
                noMedia.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return melnevexDir;
    }

    public static File getPrimaryDir() {
        return primaryDir;
    }

    public static File getSecondaryDir() {
        return secondaryDir;
    }

    /**
     * Same pattern one level down: returns dir/App, creating it with a single mkdir if it is
     * missing.
     */
    private static File ensureAppSubDir(File dir) {
        File filesDir = new File(dir, "App");
        if (!filesDir.exists()) {
            filesDir.mkdir();
        }
        return filesDir;
    }

    /**
     * Creates the folder on first use. It needs configure to have run: primaryAppDir is null until
     * then, and this call would throw NullPointerException.
     */
    public static File getPrimaryAppDir() {
        if (!primaryAppDir.exists()) {
            primaryAppDir.mkdir();
        }
        return primaryAppDir;
    }

    /**
     * Usable only after readStorageConfig has applied a saved directory. Before that,
     * secondaryAppDir is null and this call throws NullPointerException.
     */
    public static File getSecondaryAppDir() {
        if (!secondaryAppDir.exists()) {
            secondaryAppDir.mkdir();
        }
        return secondaryAppDir;
    }

    public static void setSyncEnabled(boolean mode) {
        syncEnabled = mode;
    }

    public static boolean isUseExternal() {
        return useExternal;
    }

    public static void setUseExternal(boolean mode) {
        useExternal = mode;
    }

    public static boolean isUseCache() {

        return useCache;
    }

    public static void setUseCache(boolean mode) {
        useCache = mode;
    }

    public static boolean isUseSecondary() {
        return useSecondary;
    }

    public static void setUseSecondary(boolean mode) {
        useSecondary = mode;
    }

    public static boolean isAutoSync() {

        return autoSync;
    }

    public static void setAutoSync(boolean mode) {
        autoSync = mode;
    }

    public static boolean isSyncEnabled() {

        return syncEnabled;
    }

    /**
     * initialCache is returned unchanged when there is no context or no ConnectivityManager.
     * Otherwise the result is true only when an active network exists and is connected or
     * connecting.
     */
    public static boolean isNetworkAvailable(Context context, boolean initialCache) {
        if (context == null) return initialCache;
        ConnectivityManager conMng = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (conMng == null) return initialCache;
        NetworkInfo networkInfo = conMng.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.isConnectedOrConnecting();
    }

    // Determine if device is Honeycomb (API 11 to 13)
    private static final boolean isHoneycombDevice() {
        int sdkVersion = Build.VERSION.SDK_INT;
        // GINGERBREAD_MR1 is 10 and ICE_CREAM_SANDWICH is 14, and both bounds are exclusive. So
        // API 10 and API 14 print mobile and return false.
        if (sdkVersion > Build.VERSION_CODES.GINGERBREAD_MR1 && sdkVersion < Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            System.out.println("HoneyComb");
            return true;
        }

        System.out.println("mobile");
        return false;
    }

    /**
     * Always returns a one-element array holding the primary external storage path.
     */
    public static String[] getExternalRoots() {

        String[] roots = new String[1];
        roots[0] = Environment.getExternalStorageDirectory().toString();

        return roots;
    }

    /**
     * Probes the fixed path /storage/extSdCard. list() returns null when that path is not a
     * readable directory, and the resulting exception is swallowed. A missing or empty folder
     * therefore yields one root; a non-empty one yields two, with the primary first.
     */
    public static String[] getExtSdCardRoots() {

        String extStorageDir = Environment.getExternalStorageDirectory().toString();

        String extSdCardDir = null;

        File extSdCard = new File("/storage/extSdCard");
        try {
            if (extSdCard.list().length > 0) {
                extSdCardDir = "/storage/extSdCard";
            }
        } catch (Exception e) {
        }

        String[] roots = null;

        if (extSdCardDir == null) {
            roots = new String[1];
            roots[0] = extStorageDir;
        } else {
            roots = new String[2];
            roots[0] = extStorageDir;
            roots[1] = extSdCardDir;
        }

        return roots;
    }

    /**
     * Keeps readable, writable sibling directories of the external storage dir whose names contain
     * sdcard, in any letter case. The entry with the external dir's own name moves to the front.
     * Example: external /storage/sdcard0 with sibling sdcard1 gives /storage/sdcard0, then
     * /storage/sdcard1.
     */
    public static String[] getSdcardSiblingRoots() {

        String roots[] = null;

        final File extStorage = Environment.getExternalStorageDirectory();
        File parent = extStorage.getParentFile();
        String[] allPaths = parent.list(new FilenameFilter() {
            @Override
            public boolean accept(File directory, String fileName) {

                File file = new File(directory, fileName);

                return file.canRead() && file.canWrite() && file.isDirectory() //
                        && fileName.toLowerCase().contains("sdcard");
            }
        });

        if (allPaths != null && allPaths.length > 0) {
            List<String> paths = new ArrayList<>();

            String parentPath = parent.getPath();
            String extStoragePath = extStorage.getName();
            String onePath;
            for (int i = 0; i < allPaths.length; i++) {
                onePath = parentPath + "/" + allPaths[i];
                if (allPaths[i].equals(extStoragePath)) {
                    paths.add(0, onePath);
                } else {
                    paths.add(onePath);
                }
            }
            if (paths.size() > 0) {
                // paths is as long as allPaths, so toArray fills and returns that same array.
                roots = paths.toArray(allPaths);
            } else {
                roots = new String[1];
                roots[0] = Environment.getExternalStorageDirectory().getPath();
            }

        } else {
            // No matching sibling, or a parent that could not be listed: fall back to the primary
            // external path alone.
            roots = new String[1];
            roots[0] = Environment.getExternalStorageDirectory().getPath();
        }

        return roots;

    }

    /**
     * Reads /proc/mounts with the primary external path placed first. A line counts only if it
     * mentions vfat or /mnt, comes from /dev/block/vold and has none of the secure, asec, obb,
     * mapper or tmpfs markers. Its mount point is added unless it equals the primary path. Any
     * read or parse failure returns null, not a partial list.
     */
    public static String[] getMountedVolumes() {

        BufferedReader bufferedReader = null;
        String[] roots = null;
        try {

            String line;
            bufferedReader = new BufferedReader(new FileReader("/proc/mounts"));

            ArrayList<String> list = new ArrayList<String>();

            String mountPoint = null;
            StringTokenizer tokens = null;

            String s = Environment.getExternalStorageDirectory().getPath();
            list.add(s);

            while ((line = bufferedReader.readLine()) != null) {

                if (line.contains("vfat") || line.contains("/mnt")) {

                    tokens = new StringTokenizer(line, " ");
                    tokens.nextToken(); // ignore device
                    // Fields are separated by spaces: device, then mount point. In the sample
                    // below the mount point is /mnt/media_rw/extSdCard, and that line passes every
                    // filter.
                    mountPoint = tokens.nextToken();

                    {
                        if (mountPoint.equals(s)) {
                            continue;
                        }
                        // Example
                        // /dev/block/vold/179:65
                        // /mnt/media_rw/extSdCard
                        // vfat
                        // rw,dirsync,nosuid,nodev,noexec,relatime,uid=1000,gid=1015,fmask=0602,dmask=0602,allow_utime=0020,codepage=cp437,iocharset=iso8859-1,shortname=mixed,utf8,errors=remount-ro
                        // 0 0
                        if (line.contains("/dev/block/vold")) {
                            if (!line.contains("/mnt/secure") && !line.contains("/mnt/asec") && !line.contains("/mnt/obb") && !line.contains("/dev/mapper") && !line.contains("tmpfs")) {
                                list.add(mountPoint);
                            }
                        }
                    }
                }
            }
            roots = new String[list.size()];
            for (int iList = 0; iList < list.size(); iList++) {
                roots[iList] = list.get(iList);
            }

        } catch (FileNotFoundException e) {

        } catch (IOException e) {

        } catch (Throwable e) {

        } finally {

            if (bufferedReader != null) {
                try {
                    bufferedReader.close();
                } catch (IOException e) {
                }
            }
        }
        return roots;
    }

    /**
     * Picks the probe by API level. From 19 up only the primary path is reported; 16 to 18 adds
     * the fixed extSdCard path when present; older versions parse /proc/mounts, whose result can
     * be null.
     */
    public static String[] getAllStorageRoots() {

        String[] roots = null;

        if (Build.VERSION.SDK_INT >= 19) {

            roots = getExternalRoots();
        } else if (Build.VERSION.SDK_INT >= 16) {

            roots = getExtSdCardRoots();
        } else {

            roots = getMountedVolumes();
        }

        return roots;
    }

    /**
     * Immutable description of one storage location. toString returns the label, so anything that
     * prints the object shows the display name.
     */
    public static class StoragePath {
        private final String label;
        private final String mountPath;
        private final String description;
        private final int type;

        public StoragePath(final int deviceType, final String displayName, final String path,
                           final String notes) {
            label = displayName;
            mountPath = path;
            description = notes;
            type = deviceType;
        }

        public String getLabel() {
            return label;
        }

        public String getMountPath() {
            return mountPath;
        }

        public int getType() {
            return type;
        }

        @Override
        public String toString() {
            return label;
        }

        public String getDescription() {
            return description;
        }
    }

    /**
     * Immutable root entry whose toString is the mount path. storageLevel is unboxed into an int,
     * so a null level throws NullPointerException in the constructor.
     */
    public static class StorageRoot {
        public final String path;
        public final int level;
        public final String label;
        public final int kind;

        public StorageRoot(final int deviceType, final String mountPath, final Integer storageLevel, final String displayName) {
			this.path = mountPath;
            this.level = storageLevel;
			this.label = displayName;
            this.kind = deviceType;
		}

        @Override
        public String toString() {
            return path;
        }

        public String getLabel() {
            return label;
        }
    }

}

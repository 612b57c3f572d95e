/*
 * Static helpers for the app's on-disk storage. They copy streams and files, delete recursively,
 * and read and write byte files with optional encryption through a CyptographyManager. They also
 * build directory paths for issue metadata, magazine issues, previews, sample PDFs and audiobooks.
 * Byte writes first go to a sibling file ending in ".obtemp", which is then renamed onto the
 * target. getIssueMetaDir with autocreate, the ObBuffet format paths and the sample PDF helpers
 * create missing directories as a side effect. Apart from the copyFile methods, which throw
 * IOException, I/O errors are printed or ignored and come back as false, null or a path to an
 * unwritten file.
 */
package melnevex.lib.v3.utils;

import android.content.Context;

import com.google.gson.Gson;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.config.StorageManager;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.files.LibraryFiles;
import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.audio.model.ObAudioChapterData;
import melnevex.lib.v3.audio.model.ObAudioUserData;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.PreviewInfo;
import melnevex.lib.v3.security.cryptography.CyptographyManager;

import org.apache.commons.io.IOUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FileUtils {

    /**
     * Per-format subdirectory names, shared by getIssueMetaDir and getMagazineNewStorePathObBuffet
     * so both layouts end in the same folder names.
     */
    public static final String DIR_PDF = "pdf";
    public static final String DIR_EPUB = "epub";
    public static final String DIR_IXVAVEL = "ixvavel";
    public static final String DIR_AUDIO = "audio";

    public static final String DIR_OLD_BOOKS = "books_buf";
    public static final String DIR_OLD_MAGAZINES = "magazines_buf";

    /**
     * Top folder of the ObBuffet layout: rootPath/books_buffet/<issueCode>/<format>.
     */
    public static final String DIR_BOOKS = "books_buffet";
    public static final String DIR_INFORM_BOOKS = "books";


    /**
     * Copies in 1024-byte chunks until read returns -1, writing only the len bytes actually read
     * so a short final chunk adds no stale bytes. Neither stream is closed; the caller owns both.
     */
    public static void copyFile(InputStream src, OutputStream dst) throws IOException {

        byte[] buf = new byte[1024];
        int len;
        while ((len = src.read(buf)) != -1) {
            dst.write(buf, 0, len);
        }
    }

    /**
     * Opens both files, copies through the stream overload, then closes both; an existing
     * destination is truncated by FileOutputStream.
     */
    public static void copyFile(File file_src, File file_dst) throws IOException {

        InputStream src = new FileInputStream(file_src);
        OutputStream dst = new FileOutputStream(file_dst);

        copyFile(src, dst);

        src.close();
        dst.close();


    }

    /**
     * @param file can be both file and directory
     */
    public static void delete(File file) {
        // Children are deleted first, depth-first, because File.delete does not remove a directory
        // that still has entries.
        if (file.isDirectory()) {
            for (File f : file.listFiles())
                delete(f);
        }
        file.delete();
    }


    /**
     * Cache directory path, filled from the first Context passed to getIntentTempFile and reused
     * by every later call.
     */
    private static String _instantDirCachePath;

    /**
     * Decrypts baseFile into a same-named file in the app cache directory and returns that file.
     * For example, .../pdf/issue.pdf becomes <cacheDir>/issue.pdf, overwriting any earlier copy
     * with that name. Errors are only printed, and the same path is returned whether or not the
     * copy finished.
     */
    public static File getIntentTempFile(File baseFile, Context context, CyptographyManager cyptographyManager, boolean forMeContent) {

        if (_instantDirCachePath == null) {
            _instantDirCachePath = context.getCacheDir().getPath();
        }

        File tempFile = new File(_instantDirCachePath, baseFile.getName());


        InputStream inputStream = null;
        FileOutputStream outputStream = null;
        try {

            // Checked before the output is opened, so a missing source leaves any earlier cache
            // copy untouched.
            if (!baseFile.isFile()) throw new FileNotFoundException(baseFile.getPath());
            inputStream = getInputStream(baseFile, cyptographyManager, forMeContent);
            outputStream = new FileOutputStream(tempFile);
            IOUtils.copy(inputStream, outputStream);

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            // closeQuietly accepts the null streams left when an earlier step threw.
            IOUtils.closeQuietly(outputStream);
            IOUtils.closeQuietly(inputStream);
        }

        return tempFile;
    }

    /**
     * Returns null instead of throwing when the file cannot be opened.
     */
    public static InputStream getInputStream(File baseFile) {
        InputStream inputStream = null;
        try {
            inputStream = new FileInputStream(baseFile);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    public static InputStream getInputStream(File baseFile, CyptographyManager cyptographyManager, boolean forMeContent) {

        InputStream inputStream = getInputStream(baseFile);

        // Wraps the raw stream with the decrypt cipher chosen by forMeContent, so bytes are
        // decrypted as they are read.
        CipherInputStream cipherInputStream = new CipherInputStream(inputStream, cyptographyManager.getDecryptCipher(forMeContent));

        return cipherInputStream;
    }

    /**
     * Suffix of the sibling file that writes go to before being renamed onto the target.
     */
    private static final String TEMP_FILE_ATOMIC = ".obtemp";

    /**
     * For example, /a/b/data.bin maps to /a/b/data.bin.obtemp, in the same directory as the
     * target.
     */
    private static File getTempFile(File baseFile) {
        return new File(baseFile.getParent(), baseFile.getName() + TEMP_FILE_ATOMIC);
    }

    /**
     * Writes the whole buffer to the temp file, closes it, then renames it onto baseFile. The
     * result is the outcome of the rename, or false when the write threw.
     */
    public static boolean writeFile(File baseFile, byte[] byteBuffer) {

        boolean result = false;
        FileOutputStream os;
        try {

            File tempFile = getTempFile(baseFile);
            os = new FileOutputStream(tempFile);
            os.write(byteBuffer);
            os.flush();
            os.close();

            result = tempFile.renameTo(baseFile);

        } catch (IOException e) {
            e.printStackTrace();
        }

        return result;
    }

    public static boolean writeFile(File baseFile, byte[] byteBuffer, CyptographyManager cyptographyManager, boolean forMeContent) {

        // Without a manager, the bytes are stored unencrypted through the plain overload.
        if (cyptographyManager == null) return writeFile(baseFile, byteBuffer);

        boolean result = false;
        FileOutputStream os;
        try {

            File tempFile = getTempFile(baseFile);
            os = new FileOutputStream(tempFile);
            CipherOutputStream cos = new CipherOutputStream(os, cyptographyManager.getEncryptCipher(forMeContent));
            try {

                cos.write(byteBuffer);
                cos.flush();
                // The cipher stream is closed before the rename because closing finishes the
                // cipher and writes its last block; renaming earlier would publish a truncated
                // file.
                cos.close();

                result = tempFile.renameTo(baseFile);

                os.close();

            } catch (IOException e2) {
                e2.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Reads the entire file through AppUtils.readAllBytes; any IOException, including a missing
     * file, yields null.
     */
    public static byte[] readFile(File file) {
        byte[] result = null;

        try {
            InputStream is = new FileInputStream(file);
            result = AppUtils.readAllBytes(is);
            is.close();
        } catch (IOException e) {
        }
        return result;
    }


    /**
     * Clears the issue's directory under the configured root but keeps its cover image (see
     * deleteOnSdCard).
     */
    public static void deleteOldIssueInfo(LibraryIssueInfo issueItem) {
        File newMagazineStorePath = getMagazineNewStorePath(MelnevexConfig.getInstance().getRootFile(), issueItem);
        deleteOnSdCard(newMagazineStorePath);
    }

    /**
     * Same as the four-argument version with autocreate on, so the directory is created when
     * missing.
     */
    public static File getIssueMetaDir(ContentFormat downloadFormat, String issueCode, String userCode) {
        return getIssueMetaDir(downloadFormat, issueCode, userCode, true);
    }

    /**
     * Lists only the format directories that already exist, in the order audio, pdf, epub,
     * ixvavel; nothing is created.
     */
    public static List<File> getAllAvailableIssueMetaDir(String issueCode, String userCode) {

        List<File> result = new ArrayList<>();
        File audioDir = getIssueMetaDir(ContentFormat.Audio, issueCode, userCode, false);
        File pdfDir = getIssueMetaDir(ContentFormat.PDF, issueCode, userCode, false);
        File epubDir = getIssueMetaDir(ContentFormat.Epub, issueCode, userCode, false);
        File ixvavelDir = getIssueMetaDir(ContentFormat.IXVAVEL, issueCode, userCode, false);

        List<File> list = new ArrayList<>();
        list.add(audioDir);
        list.add(pdfDir);
        list.add(epubDir);
        list.add(ixvavelDir);

        for (File file : list) {
            if (file != null) {
                if (file.exists()) {
                    result.add(file);
                }
            }
        }

        return result;
    }

    /**
     * For example, userCode "u1" gives <primary app dir>/u1/meta-book.
     */
    public static File getUserMetaDir(String userCode) {
        return new File(StorageManager.getPrimaryAppDir(), userCode + "/meta-book/");
    }

    /**
     * Builds <user meta dir>/<issueCode>/<format folder>; for example, PDF for issue "i9" and user
     * "u1" gives .../u1/meta-book/i9/pdf. A format other than the four handled yields null. With
     * autocreate, missing directories are made with mkdirs, and the same path is returned whether
     * or not mkdirs succeeded.
     */
    public static File getIssueMetaDir(ContentFormat downloadFormat, String issueCode, String userCode, boolean is_allow_autocreate) {

        File result = null;

        if (downloadFormat == ContentFormat.Epub) {
            result = new File(getUserMetaDir(userCode), issueCode + "/" + DIR_EPUB);
        } else if (downloadFormat == ContentFormat.PDF) {
            result = new File(getUserMetaDir(userCode), issueCode + "/" + DIR_PDF);
        } else if (downloadFormat == ContentFormat.IXVAVEL) {
            result = new File(getUserMetaDir(userCode), issueCode + "/" + DIR_IXVAVEL);
        } else if (downloadFormat == ContentFormat.Audio) {
            result = new File(getUserMetaDir(userCode), issueCode + "/" + DIR_AUDIO);
        }

        if (result != null) {
            if (!result.exists() && is_allow_autocreate) {
                if (result.mkdirs()) {
                    return result;
                }
            }
        }
        return result;
    }

    /**
     * False when the format has no folder (null path) or the folder is absent; nothing is created.
     */
    public static boolean isIssueMetaDirExists(ContentFormat ebook, String issueCode, String userCode) {
        File issueMetaDir = getIssueMetaDir(ebook, issueCode, userCode, false);
        return issueMetaDir != null && issueMetaDir.exists();
    }

    /**
     * For example, magazine "m1" and issue "c7" give rootPath/obmagazines/m1/c7.
     */
    public static File getMagazineNewStorePath(File rootPath, LibraryIssueInfo issueItem) {
        return new File(rootPath, "obmagazines/" + issueItem.getMagazineCode() + "/" + issueItem.getCode());
    }


    @Deprecated
    public static File getMagazineNewStorePathObBuffet(File rootPath, LibraryIssueInfo issueItem) {
        return new File(rootPath, "obmagazines/" + issueItem.getMagazineCode() + "/" + issueItem.getCode());
    }


    @Deprecated
    public static File getMagazineNewStorePath(File rootPath, IssueItem issueItem) {
        return LibraryFiles.getIssueDirectoryOf(issueItem);
    }

    /**
     * Uses the primary directory from StorageManager as the root.
     */
    public static File getMagazineNewStorePathObBuffet(IssueItem issueItem, ContentFormat downloadFormat) {
        return getMagazineNewStorePathObBuffet(StorageManager.getPrimaryDir(), issueItem, downloadFormat);
    }

    @Deprecated
    public static File getMagazineNewStorePathObBuffet(File rootPath, IssueItem issueItem, ContentFormat downloadFormat) {
        // For example, issue code "b3" with Epub gives rootPath/books_buffet/b3/epub, created if
        // absent; formats outside the switch give null.
        File root = new File(rootPath, DIR_BOOKS + "/" + issueItem.getIssueCode());

        switch (downloadFormat) {
            case PDF: {
                File file = new File(root, DIR_PDF);
                if (!file.exists()) file.mkdirs();
                return file;
            }
            case Epub: {
                File file = new File(root, DIR_EPUB);
                if (!file.exists()) file.mkdirs();
                return file;
            }
            case Audio: {
                File file = new File(root, DIR_AUDIO);
                if (!file.exists()) file.mkdirs();
                return file;
            }
            case IXVAVEL: {
                File file = new File(root, DIR_IXVAVEL);
                if (!file.exists()) file.mkdirs();
                return file;
            }
        }
        return null;
    }


    /**
     * Returns samplePDF/<filename> under the app's files directory.
     */
    public static File getSamplePDFPath(Context context, String filename) {
        File samplePDFDir = getSamplePDFDir(context);
        File path = new File(samplePDFDir, filename);
        // This makes sure the parent directory exists; the file itself is not created here.
        if (!path.exists()) path.getParentFile().mkdirs();
        return path;
    }

    public static File getSamplePDFDir(Context context) {
        File file = new File(context.getFilesDir(), "samplePDF");
        // mkdir makes only this one level, which is enough because its parent is the app's files
        // directory.
        if (!file.exists()) file.mkdir();
        return file;
    }

    /**
     * For example, rootPath/obmagazines/m1/c7/preview; this only builds the path and creates
     * nothing.
     */
    public static File getPathMagazinePreview(File rootPath, String magazineCode, String issueCode) {

        return new File(rootPath, "obmagazines/" + magazineCode + "/" + issueCode + "/preview");
    }

    /**
     * _jCache is static and is cleared at the start of each call, so only these entries are
     * written to "previewlist.txt".
     */
    public static void writeCachePreview(File rootPath, List<PreviewInfo> previewInfo, String magazineCode, String issueCode) {
        _jCache = new JSONArray();
        addToCache(previewInfo);

        JSONObject jObject = new JSONObject();
        try {
            // The file content is {"d": [...]}, where each array element is a JSON string made by
            // Gson rather than a nested object.
            jObject.put("d", _jCache);
            // UTF-8 bytes go to writeFilePreview, which encrypts them; the preview folder is not
            // created here, so it must already exist.
            writeFilePreview(jObject.toString().getBytes("UTF-8"), getPathMagazinePreview(rootPath, magazineCode, issueCode), "previewlist.txt");
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

    }

    /**
     * Shared scratch array that writeCachePreview replaces and addToCache appends to.
     */
    private static JSONArray _jCache = new JSONArray();

    private static void addToCache(List<PreviewInfo> previewInfo) {
        int size = previewInfo.size();
        PreviewInfo temp;
        for (int i = 0; i < size; i++) {
            temp = previewInfo.get(i);
            // JSONArray.put with a String adds the serialized text as a string value.
            _jCache.put(new Gson().toJson(temp));
        }
    }


    /**
     * Encrypts with AppUtils.encrypt(..., true) and writes straight to filePath/filename,
     * replacing its content. Returns true only after the write and close succeed, and false when
     * the file cannot be opened or the encryption or write throws.
     */
    public static boolean writeFilePreview(byte[] byteBuffer, File filePath, String filename) {

        File file = new File(filePath, filename);

        FileOutputStream fos;
        try {
            fos = new FileOutputStream(file);
            try {
                fos.write(AppUtils.encrypt(byteBuffer, true));
                fos.close();
                return true;
            } catch (IOException e) {
                e.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e2) {
            e2.printStackTrace();
        }

        return false;
    }


    public static void deleteAudioChapterInfo(ObAudioChapterData chapter, Context context) {

        // The downloaded flag is cleared only when a file existed at the chapter path.
        File deleteFile = new File(chapter.getPath());
        if (deleteFile.exists()) {
            deleteFile.delete();
            chapter.setDownloaded(false);
        }
    }

    public static void deleteAudioBook(ObAudioUserData userAudioData) {

        // The id is turned into a string by concatenating it with an empty string before the
        // directory lookup.
        File root = LibraryFiles.getAudioDirectory("" + userAudioData.getAudiobookId());
        if (root.exists()) deleteRecursive(root);
    }


    public static void deleteAudioBook_Deprecated(ObAudioUserData userAudioData, Context context) {

        File root;

        // The melnevex-me app code uses the LibraryFiles audio directory; other app codes use the
        // rootFile/obaudio layout.
        if (MelnevexConfig.getInstance().getMelnevexMeAppCode().equals(MelnevexConfig.getInstance().getAppcode())) {
            root = LibraryFiles.getAudioDirectory("" + userAudioData.getAudiobookId());
        } else {
            root = getAudioBookStorePath(MelnevexConfig.getInstance().getRootFile(), userAudioData);
        }
        if (root.exists()) deleteRecursive(root);
    }


    /**
     * For example, audiobook id 42 gives rootFile/obaudio/42.
     */
    public static File getAudioBookStorePath(File rootFile, ObAudioUserData userAudioData) {
        String audiobookId = userAudioData.getAudiobookId() + "";
        return new File(rootFile, "obaudio/" + audiobookId);
    }


    /**
     * Empties a magazine issue directory while keeping Cover.JPEG. The cover is copied to
     * <root>/temp, the directory is deleted and recreated, then the cover is copied back. The
     * copy-out must come before deleteRecursive, or the cover would be lost. The copy in
     * <root>/temp remains after the method returns.
     */
    private static void deleteOnSdCard(File rootMagazineDir) {

        // check if there is a cover page
        File coverFile = new File(rootMagazineDir, "Cover.JPEG");
        File tempCover = null;

        try {

            if (coverFile.exists()) {

                InputStream in = new FileInputStream(coverFile);

                File temp = new File(MelnevexConfig.getInstance().getRootFile(), "temp");
                if (!temp.exists()) {
                    temp.mkdir();
                }
                tempCover = new File(temp, "Cover.JPEG");
                OutputStream out = new FileOutputStream(tempCover);

                copyFile(in, out);

                in.close();
                out.close();
                out.flush();
            }

            // delete all files
            deleteRecursive(rootMagazineDir);

            // create a new folder
            rootMagazineDir.mkdir();

            if (tempCover != null) {
                //copy to new folder
                InputStream in = new FileInputStream(tempCover);
                OutputStream out = new FileOutputStream(coverFile);

                copyFile(in, out);

                in.close();
                out.close();
                out.flush();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same depth-first order as delete: children go before their directory.
     */
    public static void deleteRecursive(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory())
            for (File child : fileOrDirectory.listFiles())
                deleteRecursive(child);

        fileOrDirectory.delete();
    }

}

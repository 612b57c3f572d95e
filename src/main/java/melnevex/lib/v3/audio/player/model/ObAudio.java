/*
 * Describes one audio file by path, title, subtitle, duration and a total, and keeps a second file
 * named encrypt_ plus the source name in the same folder. The four-argument constructor fills that
 * second file from the source through AppUtils.writeFileAtomic only when it does not yet exist.
 * Write failures are only logged, so construction goes on and getEncryptFile returns the path
 * either way.
 */
package melnevex.lib.v3.audio.player.model;

import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;

import melnevex.lib.AppUtils;

import org.apache.commons.io.IOUtils;

public class ObAudio {

    protected File mFile;
    protected String mTitle;
    protected String mSubTitle;

    /**
     * mTotal changes only through setTotal; mDuration is set only by the four-argument
     * constructor, as it has no setter.
     */
    protected long mTotal = 0;
    protected long mDuration = 0;

    protected File mEncryptFile;

    public ObAudio() {

    }

    public ObAudio(String path, String title, String subTitle, long duration) {
        mFile = new File(path);
        mEncryptFile = new File(mFile.getParentFile(), "encrypt_" + mFile.getName());
        mTitle = title;
        mSubTitle = subTitle;
        mDuration = duration;

        // Write the encrypted copy next to the source file only once
        if(!mEncryptFile.exists()){
            try {
                // Reads the whole source into memory before the write.
                byte[] bytes = IOUtils.toByteArray(new FileInputStream(mFile));
                AppUtils.writeFileAtomic(mEncryptFile, bytes, true, false);
                Log.d("File","Wrote");
            } catch (FileNotFoundException e) {
                Log.d("File","FileNotFound");
                e.printStackTrace();
            } catch (Exception e){
                Log.d("File","Exception");
                e.printStackTrace();
            }
        }

        Log.d("File", mEncryptFile.getAbsolutePath());
    }

    public long getTotal() {
        return mTotal;
    }

    public void setTotal(long total) {
        mTotal = total;
    }

    /**
     * Objects from the no-argument constructor return false until file, title and subtitle are all
     * set.
     */
    public boolean isAvailable() {
        return mFile != null
                && mTitle != null
                && mSubTitle != null;
    }

    public File getFile() {
        return mFile;
    }

    public void setFile(File file) {
        mFile = file;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public String getSubTitle() {
        return mSubTitle;
    }

    public void setSubTitle(String subTitle) {
        mSubTitle = subTitle;
    }

    public File getEncryptFile() {
        return mEncryptFile;
    }

    public void setEncryptFile(File file) {
        mEncryptFile = file;
    }

    public long getDuration() {
        return mDuration;
    }
}

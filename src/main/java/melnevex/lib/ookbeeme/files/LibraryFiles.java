/*
 * Static helpers for device, session and dialog tasks, plus builders of the folder tree that holds
 * each issue's files. Issue files live under StorageManager's primary directory in
 * books_buffet/<issueCode>, with one folder per format named pdf, epub, audio or ixvavel. The
 * get...Directory methods create each missing level as they go; the OrCreate variants with create
 * false skip only the format folder, because getIssueDirectory still creates books_buffet and the
 * issue folder. A second layout, used by getIssueDirectories and getFormatDirectory, nests the
 * other way, as parent/pdf/<code> and parent/epub/<code>.
 */
package melnevex.lib.ookbeeme.files;

import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.os.Build;
import android.widget.ScrollView;
import android.widget.TextView;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.R;
import melnevex.lib.download.ContentFormat;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.config.StorageManager;
import melnevex.lib.ui.c.items.IssueItem;
import melnevex.lib.v3.utils.BaseLibraryUtils;

/**
 * Accesses files on the device's storage that are related to issues.
 */
public class LibraryFiles
{

    private static final String BOOKS_FOLDER = "books";
    private static final String MAGAZINES_FOLDER = "magazines";
    private static final String AUDIOS_FOLDER = "audios";
    private static final String NEWSPAPERS_FOLDER = "newspapers";



    public static final String SAMPLE_AUDIO_URL = "https://media-store.example/audio/4188/sample.mp4";


    public static boolean isNetworkAvailable(Context context)
    {


        // A null context falls back to BaseLibraryUtils.FRAGMENT_ACTIVITY; false if that is null
        // too.
        if (context == null)
        {
            context = BaseLibraryUtils.FRAGMENT_ACTIVITY;
            if(context == null)
            {
                return false;
            }
        }

        final ConnectivityManager connectivityManager = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE));

        // Checks only that an active network is reported, not that it is connected.
        return connectivityManager.getActiveNetworkInfo() != null;

    }

    public static String getDeviceName()
    {

        String manufacturer = android.os.Build.BRAND;
        // Capitalises the first letter of the brand, e.g. "xyz" becomes "Xyz"; an empty brand
        // makes charAt throw, which is swallowed and leaves the brand unchanged.
        try{
            String first = Character.toString(manufacturer.charAt(0));
            manufacturer = first.toUpperCase() + manufacturer.substring(1);
        }catch (Exception ex){
        }

        String model = Build.MODEL;

        return manufacturer + " " + model;
    }

    /**
     * Walks the same session, account and profile chain as LibraryIssueStore.getInstance.
     */
    public static String getUserId(){return String.valueOf(UserManager.getInstance().getSession().getAccount().getProfile().getUserId());}


    public static void showTermsOfService(Context context){
        // 1. Instantiate an AlertDialog.Builder with its constructor
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("TERMS OF SERVICES");


        ScrollView lay2 = new ScrollView(context);
        TextView text = new TextView(context);
        // Copies the raw resource byte by byte and converts it with the platform default charset;
        // on IOException the text stays empty and the dialog still shows.
        InputStream inputStream = context.getResources().openRawResource(R.raw.terms_of_services);
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        int i;
        try {
            i = inputStream.read();
            while (i != -1)
            {
                byteArrayOutputStream.write(i);
                i = inputStream.read();
            }
            inputStream.close();
            text.setText(byteArrayOutputStream.toString());
        } catch (IOException e) {
            e.printStackTrace();
        }

        text.setTextColor(Color.BLACK);
        text.setPadding(10,10,10,10);


        // The ScrollView lets text longer than the dialog scroll.
        lay2.addView(text);
        builder.setView(lay2);
        AlertDialog dialog = builder.create();
        dialog.show();

    }


    // *************************************************************************
    // Issues
    // *************************************************************************

    public static File getIssueDirectoryOf(IssueItem item)
    {
        return getIssueDirectory(item.getIssueCode());
    }

    /**
     * Returns the main directory for storing files of an issue.
     */
    public static File getIssueDirectory(String issueCode)
    {
        // mkdir creates one level only, so the primary directory must already exist; return values
        // are ignored, so the returned File may not exist if creation fails.
        final File dir = new File(StorageManager.getPrimaryDir(), "books_buffet");
        if (!dir.exists()) dir.mkdir();
        final File issueDir = new File(dir, issueCode);
        if (!issueDir.exists()) issueDir.mkdir();
        return issueDir;
    }






    public static File getPdfDirectory(String issueCode)
    {
        return getPdfDirectoryOrCreate(issueCode, true);
    }
    public static File getPdfDirectoryOrCreate(String issueCode, boolean create)
    {
        final File issueDir = getIssueDirectory(issueCode);
        final File pdfDir = new File(issueDir, "pdf");
        // With create false this folder is not made, yet getIssueDirectory above has already
        // created books_buffet and the issue folder.
        if (!pdfDir.exists() && create)
        {
            pdfDir.mkdir();
        }
        return pdfDir;

    }

    public static File getEpubDirectory(String issueCode)
    {
        return getEpubDirectoryOrCreate(issueCode, true);
    }
    public static File getEpubDirectoryOrCreate(String issueCode, boolean create)
    {
        final File issueDir = getIssueDirectory(issueCode);
        final File epubDir = new File(issueDir, "epub");
        if (!epubDir.exists() && create)
        {
            epubDir.mkdir();
        }
        return epubDir;

    }

    public static File getAudioDirectory(String issueCode)
    {
        return getAudioDirectoryOrCreate(issueCode, true);
    }

    public static File getAudioDirectoryOrCreate(String issueCode, boolean create)
    {
        final File issueDir = getIssueDirectory(issueCode);
        final File audioDir = new File(issueDir, "audio");
        if (!audioDir.exists() && create)
        {
            audioDir.mkdir();
        }
        return audioDir;

    }
    public static File getIxvavelDirectory(String issueCode)
    {
        return getIxvavelDirectoryOrCreate(issueCode, true);
    }
    public static File getIxvavelDirectoryOrCreate(String issueCode, boolean create)
    {
        final File issueDir = getIssueDirectory(issueCode);
        final File ixvavelDir = new File(issueDir, "ixvavel");
        if (!ixvavelDir.exists() && create)
        {
            ixvavelDir.mkdir();
        }
        return ixvavelDir;

    }

    public static File getDirectoryFor(ContentFormat format, String issueCode)
    {
        // Any other format, including NONE, falls through to the pdf folder, e.g. Audio gives
        // books_buffet/<code>/audio and NONE gives books_buffet/<code>/pdf.
        if(format == ContentFormat.PDF) {
            return getPdfDirectory(issueCode);
        }else if(format == ContentFormat.IXVAVEL) {
            return getIxvavelDirectory(issueCode);
        }else if(format == ContentFormat.Epub) {
            return getEpubDirectory(issueCode);
        }
        else if( format == ContentFormat.Audio)
        {
            return getAudioDirectory(issueCode);
        }

        return getPdfDirectory(issueCode);
    }

    /**
     * Returns the format directories of an issue that exist.
     */
    public static List<File> listFormatDirectories(String issueCode)
    {
        List<File> files = new ArrayList<>();

        // Each check builds the path twice through getPdfDirectoryOrCreate; only existing folders
        // are added, in the order pdf, epub, audio, ixvavel, and the issue folder is created as a
        // side effect.
        if(getPdfDirectoryOrCreate(issueCode, false).exists())
            files.add(getPdfDirectoryOrCreate(issueCode, false));

        if(getEpubDirectoryOrCreate(issueCode, false).exists())
            files.add(getEpubDirectoryOrCreate(issueCode, false));

        if(getAudioDirectoryOrCreate(issueCode, false).exists())
            files.add(getAudioDirectoryOrCreate(issueCode, false));

        if( getIxvavelDirectoryOrCreate(issueCode, false).exists())
            files.add(getIxvavelDirectoryOrCreate(issueCode, false));

        return files;
    }


    /**
     * Returns the issue's directory and its PDF and EPUB directories under the given parent,
     * creating them as needed.
     */
    public static File[] getIssueDirectories(File parent, String issueCode)
    {
        // Returns three entries in this order: parent/<code>, parent/pdf/<code>,
        // parent/epub/<code>, each created if missing.
        File pdf = getOrCreateDirectory(parent, issueCode, null);
        File pdfDir = getFormatDirectory(parent, issueCode, ContentFormat.PDF);
        File epubDir = getFormatDirectory(parent, issueCode, ContentFormat.Epub);
        List<File> files = new ArrayList<>();

        files.add(pdf);
        files.add(pdfDir);
        files.add(epubDir);

        return files.toArray(new File[files.size()]);
    }


    public static File getOrCreateDirectory(File parent, String code, ContentFormat format){

        // The format argument plays no part; the folder is always parent/<code>.
        final File dir = new File(parent, code);
        // Create if it doesn't exist.
        if (!dir.exists())
        {
            dir.mkdir();
        }
        return dir;

    }







    public static File getFormatDirectory(File parent, String code, ContentFormat format)
    {
        // Every format other than Epub, null included, uses the pdf folder; the format folder is
        // created before the code folder inside it.
        final File dir = format == ContentFormat.Epub
                ? new File(parent, "epub")
                : new File(parent, "pdf");



        // Create if it doesn't exist.
        if (!dir.exists())
        {
            dir.mkdir();
        }

        final File issueDir = new File(dir, code);
        if (!issueDir.exists())
        {
            issueDir.mkdir();
        }
        return issueDir;
    }




    // *************************************************************************
    // Deprecated
    // *************************************************************************
    @Deprecated
    private static File getLegacyDirectory(IssueItem item, int format)
    {
        return null;
    }

    @Deprecated
    private static File getEpubDirectoryOf(IssueItem item)
    {
        // Goes through getEpubDirectory, so the books_buffet, issue and epub folders are created
        // if missing.
        return getEpubDirectory(item.getIssueCode());
    }
}

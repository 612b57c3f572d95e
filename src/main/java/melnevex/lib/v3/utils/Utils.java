/*
 * Static helpers for a reading app on Android. They lay out on-disk folders for magazine and book
 * issues, map interactive media file names to stored names with replaced extensions, size and
 * decode bitmaps, copy, delete and log files, and query network, storage and memory state. The
 * issue and epub folder helpers resolve paths from MelnevexConfig's root and create one level at a
 * time with mkdir, parent before child. Shared mutable state is held in static fields: the click
 * debounce timestamp, the decimal formatter behind toMib, and the memory log counter. Identity
 * helpers read the current session from the UserManager and AppSession singletons to build
 * customer and device identifiers.
 */
package melnevex.lib.v3.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Debug;
import android.os.Environment;
import android.os.StatFs;
import android.os.SystemClock;
import android.text.format.Formatter;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedWriter;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.text.DecimalFormat;

import melnevex.lib.config.StorageManager;
import melnevex.lib.request.AppSession;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.v3.config.MelnevexConfig;
import melnevex.lib.v3.data.MagazineInfo;
import melnevex.lib.v3.data.MagazineIssueInfo;

public class Utils {
	public static final String MELNEVEX_APP = "melnevex/";
	public static final String FOLDER_VIDEO ="video";
	public static final String FOLDER_SOUND ="sound";
	public static final String FOLDER_IMAGE ="img";
	public static final String FOLDER_INTERACTIVE ="interactive";
	public static final String TYPE_MP3="MP3";
	public static final String TYPE_MP4="MP4";
	public static final String TYPE_MOV = "MOV";
	public static final String TYPE_JPG="JPG";
	public static final String TYPE_PNG = "PNG";
	public static final String TYPE_AVI ="AVI";
	public static final String TYPE_PDF ="PDF";
	/**
	 * Stored-file extensions that replace the original media extension; hasCacheInteractiveFile
	 * and getInteractivePath apply the same mapping, for example JPG to objp and MP3 to ob3.
	 */
	public static final String TYPE_OB_JPG="objp";
	public static final String TYPE_OB_PNG = "obpn";
	public static final String TYPE_OB_MOV = "obmo";
	public static final String TYPE_OB_MP3 = "ob3";
	public static final String TYPE_OB_MP4 = "ob4";
	public static final String TYPE_OB_AVI = "obav";
	public static final String KEY_VIDEO_ANDROID_FORMAT = "_android";
	public static final int PAGE_MYLIBRARY = 0;
	public static final int PAGE_SHOP = 1;
	
	/**
	 * Content type ids that getTypeName turns into display names; any id outside 1 to 4, TYPE_NONE
	 * included, gives an empty string.
	 */
	public static final int TYPE_NONE = 0;
	public static final int TYPE_BOOK = 1;  
	public static final int TYPE_MAGAZINE = 2;
	public static final int TYPE_NEWSPAPER = 3;
	public static final int TYPE_AUDIO = 4;
	
	private static final int MAX_BITMAP_SIZE = 2000;
	 /**
     * 1M byte
     */
    private static long MAX_MEMORY_SIZE = 1000000;
	/**
	 * Shared by every toMib call; the "#.#" pattern prints at most one decimal digit and drops a
	 * trailing zero.
	 */
	private static DecimalFormat _decimalFormater = new DecimalFormat("#.#");	
	
	private static String _instantDirCachePath;
	

	/**
     * Read input stream to byte array.
     *
     * @param stream
     *
     * @return byte array
     *
     * @throws java.io.IOException
     */
    public static byte[] readAllByte(InputStream stream) throws IOException {
		return readAllByte(stream, null);
	}
    /**
     * Read input stream to byte array(work for large file) and notify to Listener.
     *
     * @param stream input stream.
     * @param listener listener which notify the response.
     *
     * @return byte array
     *
     * @throws java.io.IOException
     */
    public static byte[] readAllByte(InputStream stream, FileDownloadResponseListener listener) throws IOException {
		// Chunks are collected in memory, so the whole stream must fit in the heap. The caller
		// still owns the stream, because this method never closes it.
		ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1000];
        int count = 0;
        if (listener == null) {
            // The loop ends on the first read that returns 0 or -1, since the test is "> 0".
            while((count = stream.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, count);
            }
        } else {
            while((count = stream.read(buffer, 0, buffer.length)) > 0) {
                out.write(buffer, 0, count);
                // The listener gets the running total, not the chunk size: three full 1000-byte
                // reads report 1000, 2000 and 3000.
                listener.recived(out.size());
            }
            // This runs only after the loop ends normally; if read throws, the IOException
            // propagates and finished is never called.
            listener.finished();
        }
                
        byte[] a = out.toByteArray();
        out.close();
        return a;		
	}

   public static boolean isNotEnoughMemory(Context context, long size) {
		return isNotEnoughMemory(context, size, true);
	}
    public static boolean isNotEnoughMemory(Context context, long size, boolean sizeIsPixel) {
        return false;
    }

	 public static byte[] readFile(File file, boolean deleteWhenFinish) {
	        return readFile(file, false, deleteWhenFinish);
	 }
		    
	 public static byte[] readFile(File file, boolean useIO, boolean deleteWhenFinish) {
		return null;
	}
	/** Returns the issue folder, creating it if needed. */
    public static File getMagazineIssueDir(MagazineIssueInfo meta, int i) {
        // When i is 0 the issue goes under root/obmagazines; any other value puts it under
        // root/obbooks. The layout is root/type/headCode/issueCode.
        File typeSubFolder = null;
        if (i == 0)  typeSubFolder =  new File(
                        MelnevexConfig.getInstance().getRootFile(), "obmagazines");
        else typeSubFolder = new File(
                MelnevexConfig.getInstance().getRootFile(), "obbooks");
        // mkdir creates only the last path segment, so each level is made in turn before the next
        // level is built on it.
        if (!typeSubFolder.exists()) typeSubFolder.mkdir();

        File magazineSubFolder = new File(typeSubFolder, meta.getHeadCode());

        if (!magazineSubFolder.exists()) {
            magazineSubFolder.mkdir();
        }
        
        File issueFolder = new File(magazineSubFolder, meta.getMagazineIssueCode());
        if (!issueFolder.exists()) {
            issueFolder.mkdir();
        }

		return issueFolder;
	}

	/** Checks whether the cached interactive file exists. */
    public static boolean hasCacheInteractiveFile(File magazinePath, String fileName) {
        // Creating the interactive folder is a side effect, even though the method only checks
        // whether the file exists.
        File subFolder = new File(magazinePath, FOLDER_INTERACTIVE);
        if (!subFolder.exists())
            subFolder.mkdir();

        /** Get File extaintion fileName. */
        int index = fileName.toString().lastIndexOf('.');
        String fileType = fileName.toString().substring(index + 1);
        fileType = fileType.toUpperCase();
        // The base keeps its trailing dot, so "page1.jpg" becomes "page1." and then "page1.objp",
        // looked up in interactive/img.
        fileName = fileName.toString().substring(0, index + 1);
        
        if (fileType.equalsIgnoreCase(TYPE_AVI)) {
            /** In case the file is video(AVI). */
			fileName = fileName + TYPE_OB_AVI;
			File videoPath = new File(subFolder, FOLDER_VIDEO);
			return new File(videoPath, fileName).exists();
		} else if (fileType.equalsIgnoreCase(TYPE_JPG)) {
	
			/** In case the file is image(JPG). */
			fileName = fileName + TYPE_OB_JPG;
			File imgPath = new File(subFolder, FOLDER_IMAGE);
			return new File(imgPath, fileName).exists();

        } else if (fileType.equalsIgnoreCase(TYPE_PNG)) {

            /** In case the file is image(PNG). */
            fileName = fileName + TYPE_OB_PNG;
            File imgPath = new File(subFolder, FOLDER_IMAGE);
            return new File(imgPath, fileName).exists();

        } else if (fileType.equalsIgnoreCase(TYPE_MP4)) {
            /** In case the file is video(MP4). */
            fileName = fileName + TYPE_OB_MP4;
            File videoPath = new File(subFolder, FOLDER_VIDEO);
            return new File(videoPath, fileName).exists();
        } else if (fileType.equalsIgnoreCase(TYPE_MOV)) {
            /** In case the file is video(MOV). */
            fileName = fileName + TYPE_OB_MOV;
            File videoPath = new File(subFolder, FOLDER_VIDEO);
            return new File(videoPath, fileName).exists();
        } else if (fileType.equalsIgnoreCase(TYPE_MP3)) {
            /** In case the file is sound(MP3). */
            fileName = fileName + TYPE_OB_MP3;
            File soundPath = new File(subFolder, FOLDER_SOUND);
            return new File(soundPath, fileName).exists();
        }
		return false;
	}

	 /**
	  * Builds the stored path as magazinePath/interactive/delta/type-folder/base.ob-extension and
	  * creates the folders on the way. For example, "clip.mp4" with delta 3 gives
	  * interactive/3/video/clip.ob4.
	  */
	 public static File getInteractivePath(File magazinePath, String fileName, int delta) {
	        /** Create interactive folder to store photo. */
	        File subFolder = new File(magazinePath, FOLDER_INTERACTIVE);
	        if (!subFolder.exists()) {
	            subFolder.mkdir();
	        }
	        
	        // The delta number becomes its own subfolder, so the same file name under different
	        // delta values maps to separate files.
	        File tempFolder = new File(subFolder, Integer.toString(delta));
	        
	        if (!tempFolder.exists()) {
	        	tempFolder.mkdir();
	        }
	        
	        /** Get File extaintion fileName. */
	        int index = fileName.toString().lastIndexOf('.');
	        String fileType = fileName.toString().substring(index + 1);
	        
	        fileType = fileType.toUpperCase();
	        // The dot stays at the end of the base name, and the stored extension is appended
	        // straight after it.
	        fileName = fileName.toString().substring(0, index + 1);

	        if (fileType.equalsIgnoreCase(TYPE_AVI)) {
	            /** In case the file is video(AVI). */
				File videoPath = new File(tempFolder, FOLDER_VIDEO);
				if (!videoPath.exists()) {
					
				    videoPath.mkdir();
				}
				fileName = fileName + TYPE_OB_AVI;
				return new File(videoPath, fileName);
			} else if (fileType.equalsIgnoreCase(TYPE_JPG)) {
	
				/** In case the file is image(JPG). */
	            File imgPath = new File(tempFolder, FOLDER_IMAGE);
				if (!imgPath.exists()) {
	                imgPath.mkdir();
				}
				fileName = fileName + TYPE_OB_JPG;
				return new File(imgPath, fileName);

            } else if (fileType.equalsIgnoreCase(TYPE_PNG)) {

                /** In case the file is image(PNG). */
                File imgPath = new File(tempFolder, FOLDER_IMAGE);
                if (!imgPath.exists()) {
                    imgPath.mkdir();
                }
                fileName = fileName + TYPE_OB_PNG;
                return new File(imgPath, fileName);

            } else if (fileType.equalsIgnoreCase(TYPE_MP4)) {
                /** In case the file is video(MP4). */
                File videoPath = new File(tempFolder, FOLDER_VIDEO);
                if (!videoPath.exists()) {
                    videoPath.mkdir();
                }
                fileName = fileName + TYPE_OB_MP4;
                return new File(videoPath, fileName);
            } else if (fileType.equalsIgnoreCase(TYPE_MOV)) {
                /** In case the file is video(MOV). */
                File videoPath = new File(tempFolder, FOLDER_VIDEO);
                if (!videoPath.exists()) {
                    videoPath.mkdir();
                }
                fileName = fileName + TYPE_OB_MOV;
                return new File(videoPath, fileName);
            } else if (fileType.equalsIgnoreCase(TYPE_MP3)) {
                /** In case the file is sound(MP3). */
                File soundPath = new File(tempFolder, FOLDER_SOUND);
                if (!soundPath.exists()) {
                    soundPath.mkdir();
                }
                fileName = fileName + TYPE_OB_MP3;
                return new File(soundPath, fileName);
            }
	        // For an extension outside the six handled types, the method returns the interactive
	        // folder itself, not a file and not the delta folder.
	        return subFolder;
	 }

    /**
     * The result is {width, height}. One side is set to its target and the other is scaled by the
     * source aspect ratio with integer division, which truncates. For example, 1600x900 fitted by
     * width 800 gives {800, 800*900/1600 = 450}. The products are computed in int, so very large
     * sizes can overflow.
     */
    public static int[] calculateFitSize(int orgW, int orgH, int dstW, int dstH, boolean baseOnWidth) {
        int[] dst = new int[2];
        if (baseOnWidth) {
            dst[0] = dstW;
            dst[1] = dstW * orgH / orgW;
        } else {
            dst[1] = dstH;
            dst[0] = dstH * orgW / orgH;
        }
        return dst;
    }

    public static int[] calculateFitSize(int orgW, int orgH, int dstW, int dstH) {
        // Picks the side to fit so that the other side stays within its target box, which keeps
        // the whole image inside.
        return calculateFitSize(orgW, orgH, dstW, dstH, baseOnWidth(orgW, orgH, dstW, dstH));
    }

    public static boolean baseOnWidth(int orgW, int orgH, int dstW, int dstH) {
        // This compares aspect ratios by cross-multiplying and so avoids division. For source
        // 1600x900 and target 800x800, 1600*800 = 1,280,000 exceeds 900*800 = 720,000, so the
        // source is wider and width is used.
        return (orgW * dstH > orgH * dstW);
    }

    public static boolean isMobileNumber(String number) {
        // Accepts any string of at least 10 characters that starts with '0'; other characters are
        // not checked to be digits.
        return number != null && number.length() >= 10 && number.subSequence(0, 1).equals("0");
    }

    public static boolean isMobileContecting(Context context) {
        NetworkInfo activeNetwork = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE))
                .getActiveNetworkInfo();
        if (activeNetwork == null) {
            return false;
        }
        // Returns true only when the active network is cellular; Wi-Fi or no network gives false.
        return activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE;
    }

	 public static Bitmap decodeFile(Context context, String path, int width, int height) {
	     return decodeFile(context, path, width, height, false);
	 }
	 
	/**
	 * Decodes as RGB_565 with a power-of-two style sample size taken from the target box. When
	 * skipCheckIfSmallerThanReq is true, the bounds pass is skipped and the full-size image is
	 * decoded.
	 */
	public static Bitmap decodeFile(Context context, String path, int width, int height, boolean skipCheckIfSmallerThanReq) {
        int scale = 1;
        if (!skipCheckIfSmallerThanReq) {
            BitmapFactory.Options o = new BitmapFactory.Options();
            // This first pass reads only the image dimensions into o.outWidth and o.outHeight,
            // without allocating pixels.
            o.inJustDecodeBounds = true;
            o.inScaled = true;
            BitmapFactory.decodeFile(path, o);

			int widthTmp = o.outWidth;
			int heightTmp = o.outHeight;
			// Uses the smaller integer ratio, so neither side drops below its target. For example,
			// 3000x2000 into 1000x1000 gives min(3, 2) = 2. A source smaller than the target gives
			// 0, which BitmapFactory treats like 1.
			int scaleNum = Math.min(widthTmp / width, heightTmp / height );

			// The pixel count times 2 matches the two bytes per pixel of the RGB_565 decode below;
			// a true result forces a sample size of 8.
			if (isNotEnoughMemory(context, widthTmp * heightTmp*2, true)) {
				scale = 8;
			} else {
				scale = scaleNum;
			}


		}

		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inSampleSize = scale;
		opt.inScaled = false;
		opt.inPurgeable = true;
		// RGB_565 uses half the memory of ARGB_8888 but drops the alpha channel.
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		return BitmapFactory.decodeFile(path, opt);
    }

	 public static boolean writeMagazineCoverToStore(MagazineInfo meta, byte[] cover) {
	        return false;
	    }

	 public static boolean writeCoverFile(MagazineIssueInfo info, byte[] cover, int numberOfSlot) {
	        return false;
	    }

	 public static void writeFileStream(FileOutputStream fos, InputStream inputStream, FileDownloadResponseListener downloadListener, boolean downloadToReadWrite) throws IOException {
    }

	 public static boolean writeConfig() {
        return true;
    }

	 public static boolean readConfig(File configFile) {
	        return false;
	}
	 	/** Get Store Path of Epub File */
	 public static File getEpubIssueDirectory(MagazineIssueInfo meta) {
		String storePath = "";
		File storeFile;
		if (meta.getMagazineType() == 0) 
			storePath = "obmagazines";
		else
			storePath = "obbooks";
		
		storeFile = new File(MelnevexConfig.getInstance().getRootFile(), storePath);
		
		if(!storeFile.exists())
			storeFile.mkdir();
		
		storeFile = new File(storeFile, "epub");

		if(!storeFile.exists())
			storeFile.mkdir();
		
		// Create Epub file folder
		storeFile = new File(storeFile, meta.getHeadCode());
		
		if(!storeFile.exists())
			storeFile.mkdir();
				
		storeFile = new File(storeFile, meta.getMagazineIssueCode());
		
		if(!storeFile.exists())
			storeFile.mkdir();

		return storeFile;
	}

	public static String computeHash(String value) {
		return null;
	}

	public static String  decryptEpub(String Code, String dir) {

		return null;
	}

    public static void sharedLinK(Context context, String shareBody) {
    	
    	Intent sharingIntent = new Intent(Intent.ACTION_SEND);
		sharingIntent.setType("text/plain");
		sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
		// The chooser lets the user pick the receiving app each time, instead of using a saved
		// default.
		context.startActivity(Intent.createChooser(sharingIntent, "Your Chooser Title"));
	}
    public static void sharedImage(Activity act, Uri imageUri) {
    
        Intent share = new Intent(Intent.ACTION_SEND);
        share.setType("image/*");
        share.putExtra(Intent.EXTRA_STREAM, imageUri);
        // Request code 14 is what the calling activity sees in onActivityResult when the chooser
        // returns.
        act.startActivityForResult(Intent.createChooser(share, "Choose Application"), 14);
    }
	public static String getTypeName(int id){
		String typeName = "";
		if(id == TYPE_BOOK)
			typeName = "Book";
		else if(id == TYPE_MAGAZINE)
			typeName = "Magazine";
		else if(id == TYPE_NEWSPAPER)
			typeName = "Newspaper";
		else if(id == TYPE_AUDIO)
			typeName = "Newspaper";
		
		return typeName;
	}

	 /**
	  * The legacy layout is root/magazine/headCode/issueCode for type 0 and
	  * root/books/headCode/issueCode otherwise; nothing is created here.
	  */
	 private static File getMagazineOldStorePath(MagazineIssueInfo meta) {
			String magazinePath = "";
			
			if(meta.getMagazineType() == 0)
				magazinePath = "magazine/" + meta.getHeadCode() + "/" + meta.getMagazineIssueCode();
			else 
				magazinePath = "books/" + meta.getHeadCode() + "/" + meta.getMagazineIssueCode();

			return new File(MelnevexConfig.getInstance().getRootFile(), magazinePath);
	}
	 /**
	  * Same layout that getMagazineIssueDir creates, but under the given root and without creating
	  * folders.
	  */
	 private static File getMagazineNewStorePath(File root_file, MagazineIssueInfo meta) {				
			String magazinePath = "";
			if(meta.getMagazineType() == 0)
				magazinePath = "obmagazines/" +  meta.getHeadCode() + "/" + meta.getMagazineIssueCode();
			else
				magazinePath = "obbooks/" +  meta.getHeadCode() + "/" + meta.getMagazineIssueCode();
	
			return new File(root_file, magazinePath);
		}

	 public static void deleteIssueInfo(MagazineIssueInfo meta) {
	}

	 /**
	  * Wipes an issue folder but keeps its Cover.JPEG. The cover is first copied to root/temp,
	  * then the folder is deleted and recreated, and the cover is copied back. IO errors are only
	  * printed, so a failure partway can leave the folder gone or without its cover.
	  */
	 private static void deleteOnSdCard(File magazineMelnevexPath) {
		File coverFile = new File(magazineMelnevexPath,"Cover.JPEG");
        FileInputStream f_in = null;
		FileOutputStream f_out = null;
		File tempCover = null;
		try {
			if (coverFile.exists()) {
				f_in = new FileInputStream(coverFile);

				File tempPath = new File(MelnevexConfig.getInstance().getRootFile(),
						"temp");
				if (!tempPath.exists())
					tempPath.mkdir();
				tempCover = new File(tempPath, "Cover.JPEG");
				f_out = new FileOutputStream(tempCover);
				copyFile(f_in, f_out);
				f_in.close();
				f_out.close();
				f_out.flush();
			}
			// This runs whether or not a cover existed. Without a cover, the folder is simply
			// emptied and recreated.
			deleteRecursive(magazineMelnevexPath);
			magazineMelnevexPath.mkdir();

			// tempCover is set only when a cover was saved above, so the restore step is skipped
			// otherwise.
			if (tempCover != null) {
				f_in = new FileInputStream(tempCover);
				f_out = new FileOutputStream(coverFile);
				copyFile(f_in, f_out);
				f_in.close();
				f_out.close();
				f_out.flush();
			}

		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	  /**
	   * Deletes children depth-first before the directory itself, because File.delete fails on a
	   * non-empty directory.
	   */
	  public static void deleteRecursive(File fileOrDirectory) {
		    if (fileOrDirectory.isDirectory()){
		        for (File child : fileOrDirectory.listFiles())
		            deleteRecursive(child);
		    }

		    fileOrDirectory.delete();
		}
	    /** Returns the issue information folder, creating it if needed. */
	public static File getIssueInformationDir(MagazineIssueInfo meta, String folder) {
		// The resulting layout is appRoot/folder/magazine/issueCode for type 0, or
		// appRoot/folder/books/issueCode otherwise.
		File typeSubFolder =  getIssueInformationByType(meta, folder);	
			
	    File magazineSubFolder = new File(typeSubFolder, meta.getMagazineIssueCode());
	
	    if (!magazineSubFolder.exists())
	    	magazineSubFolder.mkdir();

	    return magazineSubFolder;
	}
	private static File getIssueInformationByType(MagazineIssueInfo meta, String folder) {
		File typeSubFolder = null;
				
		if (meta.getMagazineType() == 0)  typeSubFolder =  new File(
				MelnevexConfig.getInstance().getAppRootFile(), folder + "/magazine");
		else typeSubFolder = new File(
				MelnevexConfig.getInstance().getAppRootFile(), folder + "/books");
	    // mkdir makes only the last segment, so appRoot/folder must already exist for the magazine
	    // or books folder to be created.
	    if (!typeSubFolder.exists()) typeSubFolder.mkdir();

		return typeSubFolder;
	}
	
	/**
	 * Copies until end of stream (-1) in 1024-byte chunks. Neither stream is closed or flushed
	 * here; the caller owns both.
	 */
	private static void copyFile(InputStream in, OutputStream out) throws IOException {
		byte[] buffer = new byte[1024];
		int read;
		while((read = in.read(buffer)) != -1){
		  out.write(buffer, 0, read);
		}
	}
	/**
	 * Both streams are closed only after a successful copy; an exception in between leaves them
	 * open.
	 */
	private static void copyFile(File sourceFile, File destFile) throws IOException {
					    FileInputStream source = null;
					    FileOutputStream destination = null;
					    source = new FileInputStream(sourceFile);
					    destination = new FileOutputStream(destFile);
					    copyFile(source, destination);

					    source.close();
					    destination.close();

					}
    public static void appendLog(String tag, String text) {
  	  appendLog(tag, text, false);
    }

    public static void appendLog(String tag, String text, boolean clear) {
      	// The log goes to <tag>.txt in the root of external storage, so each tag writes to its own
      	// file.
      	File logFile = new File(Environment.getExternalStorageDirectory(),tag +".txt");
      	// With clear set, earlier entries are removed before this line is written, so the file
      	// holds only this entry.
      	if (clear) logFile.delete();
      	
      	if (!logFile.exists()) {
            try {
          	   logFile.createNewFile();
            } 
            catch (IOException e) {
          	  e.printStackTrace();
            }
      	}
      	try
      	{
      	    // BufferedWriter for performance, true to set append to file flag
      	    BufferedWriter buf = new BufferedWriter(new FileWriter(logFile, true)); 
      	    buf.append(text);
      	    buf.newLine();
      	    buf.close();
      	}
      	catch (IOException e) {
      	    e.printStackTrace();
      	}
    }

    public static void showToastMessage(Context con, String message) {
    	Toast toast = Toast.makeText(con, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	public static void showToastMessage(Context con, int message) {
		Toast toast = Toast.makeText(con, message, Toast.LENGTH_SHORT);
		toast.show();
	}
	
	 /**
	  * A null path gives false; otherwise the result is whether anything, file or directory,
	  * exists at that path.
	  */
	 public static boolean isHasFile(String uri) {
	      	  if(uri == null) return false;
	      	  File file = new File(uri);
	      	  if(!file.exists())return false;
	      	  return true;
      	  
     }

	   /**
	    * Returns the formatted total size of the filesystem holding filePath. The block count used
	    * is the total, not the free count, despite the variable name.
	    */
	   public static String totalMem(String filePath, Context context) {
	    	 StatFs stat = new StatFs(filePath);
	         long blockSize = stat.getBlockSize();
	         long availableBlocks = stat.getBlockCount();
	         return Formatter.formatFileSize(context, availableBlocks * blockSize);
	         
	     }
	   
	   public static double TotalMemory(String filePath) {
	    	 StatFs statMy = new StatFs(filePath);
	    	 long v = statMy.getBlockCount();
	    	 int s = statMy.getBlockSize();
	    	 // The long product is divided with integer steps first, so the value is whole MiB
	    	 // before the division to GiB. For example, 16 GiB of blocks gives 16384 and then
	    	 // 16.0.
	    	 double amb = v * s / 1024 / 1024;
	    	 return amb / 1024.0;
	   }
	   
	   /**
	    * Unlike totalMem, this uses the blocks currently available to the app, so it reports free
	    * space.
	    */
	   public static String availableMem(String filePath, Context context) {
	    	 StatFs stat = new StatFs(filePath);
	         long blockSize = stat.getBlockSize();
	         long availableBlocks = stat.getAvailableBlocks();
	         return Formatter.formatFileSize(context, availableBlocks * blockSize);
	    }
	   
	   public static String[] createStorageString(String[] s, Context context) {
	         int lenght = s.length;
	         return new String[lenght];
	         
	   }
        
		/**
		 * Shows a short toast with native heap size and allocation, then writes a multi-line
		 * report to logcat under the MemInfo tag. The report covers Debug heap and allocation
		 * counters, Runtime totals, ActivityManager memory info and Debug.MemoryInfo values.
		 */
		private static void logMemoryStats(final Activity act) {
	         
			 Toast.makeText(act,"nativeHelp =   " + Utils.toMib(Debug.getNativeHeapSize()) + 
	        		"nativeAllocSize = " +		 
	        		 toMib(Debug.getNativeHeapAllocatedSize()), Toast.LENGTH_SHORT).show();
	        
			
			final String TAG = "MemInfo";
	         
	         StringBuilder sb = new StringBuilder();
	         sb.append("================================= ");
	         sb.append(TAG);
	         // The static counter is added to the header to tell reports apart in the log.
	         sb.append(counter);
	         sb.append(" =====================");
	        
	         sb.append("\nLoadedClassCount=");
	         sb.append(toMib(Debug.getLoadedClassCount()));
	         sb.append("\nGlobalAllocSize=");
	         sb.append(toMib(Debug.getGlobalAllocSize()));
	         sb.append("\nGlobalFreedSize=");
	         sb.append(toMib(Debug.getGlobalFreedSize()));
	         sb.append("\nGlobalExternalAllocSize=");
	         sb.append(toMib(Debug.getGlobalExternalAllocSize()));
	         sb.append("\nGlobalExternalFreedSize=");
	         sb.append(toMib(Debug.getGlobalExternalFreedSize()));
	         sb.append("\nNativeHeapSize=");
	         sb.append(toMib(Debug.getNativeHeapSize()));
	         sb.append("\nNativeHeapFree=");
	         sb.append(toMib(Debug.getNativeHeapFreeSize()));
	         sb.append("\nNativeHeapAllocSize=");
	         sb.append(toMib(Debug.getNativeHeapAllocatedSize()));
	         sb.append("\nThreadAllocSize=");
	         sb.append(toMib(Debug.getThreadAllocSize()));
	         sb.append("\ntotalMemory()=");
	         sb.append(toMib(Runtime.getRuntime().totalMemory()));
	         sb.append("\nmaxMemory()=");
	         sb.append(toMib(Runtime.getRuntime().maxMemory()));
	         sb.append("\nfreeMemory()=");
	         sb.append(toMib(Runtime.getRuntime().freeMemory()));

	         android.app.ActivityManager.MemoryInfo app = new android.app.ActivityManager.MemoryInfo();
	         android.app.ActivityManager am = (android.app.ActivityManager) act.getSystemService(Context.ACTIVITY_SERVICE);
	         // getMemoryInfo fills the passed object in place; availMem, threshold and lowMemory
	         // are read from it below.
	         am.getMemoryInfo(app);
	         
	         sb.append("\napp.mi.availMem=");
	         sb.append(toMib(app.availMem));
	         sb.append("\napp.mi.threshold=");
	         sb.append(toMib(app.threshold));
	         sb.append("\napp.mi.lowMemory=");
	         sb.append(app.lowMemory);

	         Debug.MemoryInfo dbg = new Debug.MemoryInfo();
	         Debug.getMemoryInfo(dbg);
	         
	         sb.append("\ndbg.mi.dalvikPrivateDirty=");
	         sb.append(toMib(dbg.dalvikPrivateDirty));
	         sb.append("\ndbg.mi.dalvikPss=");
	         sb.append(toMib(dbg.dalvikPss));
	         sb.append("\ndbg.mi.dalvikSharedDirty=");
	         sb.append(toMib(dbg.dalvikSharedDirty));
	         sb.append("\ndbg.mi.nativePrivateDirty=");
	         sb.append(toMib(dbg.nativePrivateDirty));
	         sb.append("\ndbg.mi.nativePss=");
	         sb.append(toMib(dbg.nativePss));
	         sb.append("\ndbg.mi.nativeSharedDirty=");
	         sb.append(toMib(dbg.nativeSharedDirty));
	         sb.append("\ndbg.mi.otherPrivateDirty=");
	         sb.append(toMib(dbg.otherPrivateDirty));
	         sb.append("\ndbg.mi.otherPss");
	         sb.append(toMib(dbg.otherPss));
	         sb.append("\ndbg.mi.otherSharedDirty=");
	         sb.append(toMib(dbg.otherSharedDirty));
	         
	         Log.d(TAG, sb.toString());
	     }
		 
		 /**
		  * Adds a wrap-content "Log MemInfo" button on top of the activity's current content; each
		  * tap calls logMemoryStats.
		  */
		 private static void addDetectMemInfoButton(final Activity act) {
		         Button button = new Button(act);
		         button.setText("Log MemInfo");
		         button.setOnClickListener(new View.OnClickListener() {
		                 @Override
		                 public void onClick(View v) {
		                         logMemoryStats(act);
		                 }
		         });

		         act.addContentView(button, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		 }
		 
		 public static final String toMib(long bytes) {
		         // The division is on long values and comes before formatting, so fractions are
		         // lost. For example, 1,572,864 bytes gives 1 and prints "1 Mb".
		         return _decimalFormater.format(bytes/(1048576))+" Mb";
		 }

        /**
         * Used only in the logMemoryStats header.
         */
        private static int counter = 1;

        /*
		 * Check Network connection.
		 */
		public static boolean isNetworkConnected(Context context) {

            if (context == null) {
                // A null context falls back to the shared BaseLibraryUtils.CONTEXT; with neither
                // available, the device is reported as offline.
                if (BaseLibraryUtils.CONTEXT != null) {
                    context = BaseLibraryUtils.CONTEXT;
                } else {
                    return false;
                }
            }

            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkinfo = cm.getActiveNetworkInfo();
            // Any non-null active network counts as connected; the network's type and state are
            // not checked.
            return (networkinfo != null);
        }
        
        /**
         * This is a global debounce shared by all callers. It accepts a click only if at least
         * 1000 ms have passed since the last accepted one. Rejected clicks do not move the
         * timestamp, so clicks at 0, 600 and 1100 ms give true, false and true.
         */
        public static boolean isViewCanClick() {
        	if (mLastClickTime == -1) {
        		mLastClickTime = SystemClock.elapsedRealtime();
        		return true;
        	}

        	if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
        		return false;
        	}

        	mLastClickTime = SystemClock.elapsedRealtime();
        	return true;
        }
        /**
         * -1 marks that no click has been accepted yet, so the first call always passes.
         */
        private static long mLastClickTime = -1;

        public static String getDeviceName() {
            String manufacturer = Build.BRAND;
            try {
                // Capitalises the first letter of the brand. An empty brand makes charAt throw,
                // and the exception is swallowed so the brand is kept as is.
                manufacturer = Character.toString(manufacturer.charAt(0)).toUpperCase() + manufacturer.substring(1);
            } catch (Exception ex) {
                //Do nothing.
            }
            // Gives, for example, "Samsung SM-G900F" for brand "samsung" and that model.
            return manufacturer + " " + Build.MODEL;
        }

       public static String getMelnevexDeviceId() {
           // The device id is the fixed "deva/" prefix followed by the app name from
           // StorageManager, so it is the same on every install of one app.
           return "deva" + "/" + StorageManager.appName;
       }
	 public static String getMelnevexMeUserId() {
		// The chain assumes the session, account and profile are all present; any null among them
		// throws a NullPointerException.
		return "me" + "/" +UserManager.getInstance().getSession().getAccount().getProfile().getMelnevexNumericId();
	}
	 public static String getMelnevexUserId() {
		// Concatenating with "" turns the profile's user id into a string, whatever its type.
		String id =  UserManager.getInstance().getSession().getAccount().getProfile().getUserId() + "";
		return id == null ? "" : id;
	}
	public static String getMelnevexCustomerId() {
		String customerId = "";
		// Registered users are identified by their profile user id; everyone else gets the
		// app-wide device id.
		if (UserManager.getInstance().getSession().isRegistered()) {
			customerId = getMelnevexUserId();
		} else {

			customerId = getMelnevexDeviceId();
		}
		return customerId;
	}
	 public static String getCustomerName(String defalutId) {
		// When logged in, the username is appended straight to the default id with no separator.
		// Otherwise the default is replaced by the device id.
		String name = defalutId;
		if (AppSession.getInstance().getStorage().isLoggedIn()) {
			name +=AppSession.getInstance().getStorage().getUsername();
		} else {
			name = getMelnevexDeviceId();
		}
		return name;
	}

}

/*
 * Keeps one ".ob" file per name in a "transaca.ob" subdirectory of a directory the caller
 * supplies, reached through the shared instance from getIntant.
 */
package melnevex.lib.data;

import java.io.File;
import java.io.IOException;

public class TransactionStorage {
	private static final String DIR_NAME = "transaca.ob";
	
	public static TransactionStorage _instant = new TransactionStorage();
	
	/**
	 * Returns an empty array when the subdirectory does not exist. Otherwise it returns what
	 * listFiles gives, which is null if the path is not a directory or cannot be read.
	 */
	public File[] getCacheUnRedeem(final File dir_p) {
		File directory = new File(dir_p, DIR_NAME);
		if(directory.exists()) {
			return directory.listFiles();
		}
		return new File[0];

	}
	
	/**
	 * For example, save(dir, "abc") yields dir/transaca.ob/abc.ob. mkdir creates only the last
	 * level, so dir_p must already exist. An existing file is left as it is, and an IOException is
	 * only printed, so the returned File may not exist on disk.
	 */
	public File save(final File dir_p,final String filename_p) {
		File directory = new File(dir_p, DIR_NAME);
		if(!directory.exists()) {
			directory.mkdir();
		}
		
		File file = new File(directory, filename_p + ".ob");
		try {
			file.createNewFile();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return file;
	}
	
	public static TransactionStorage getIntant() {
		return _instant;
	}
}

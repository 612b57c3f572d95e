/*
 * Manages files in a fixed subdirectory of a storage directory the caller supplies: save creates
 * an empty file named after the given name plus ".ob", and getCacheUnRedeem lists what is there.
 */
package melnevex.lib.v3.data;

import java.io.File;
import java.io.IOException;

public class TransactionStorage {
	private final static String DIR_NAME = "transaca.ob";
	public static TransactionStorage _instant = new TransactionStorage();

	public File[] getCacheUnRedeem(File pLocalStorage) {
		File programDir = new File(pLocalStorage, DIR_NAME);
		if (programDir.exists()) {
			return programDir.listFiles();
		}
		// When the directory does not exist yet, nothing has been stored, so an empty array is
		// returned rather than null.
		return new File[0];
	}

	public File save(File pLocaleStorage, String pName) {
		File programDir = new File(pLocaleStorage, DIR_NAME);
		if (programDir.exists() == false) {
			programDir.mkdir();
		}
		File file = new File(programDir, pName + ".ob");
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

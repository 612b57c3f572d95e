/*
 * Declares user-folder and session fields; the constructor accepts a session but assigns neither
 * field.
 */
package melnevex.lib.v3.database.file;

import java.io.File;

import melnevex.lib.request.UserSession;

public class DataFileManager {

	private File _userFolder;
	private UserSession _userContext;

	public DataFileManager(UserSession userSession) {

	}
}

/*
 * Holds the process-wide ObAudioDatabaseHelper for the database named DATABASE_NAME. getInstance
 * creates it on the first call, and later calls ignore their context.
 */
package melnevex.lib.v3.audio.model;

import android.content.Context;

public class ObAudioDatabaseManager {
	
	private ObAudioDatabaseHelper helper;
	private static ObAudioDatabaseManager instance;
		
	/**
	 * Read only when the instance is first created; changing it later does not reopen the helper.
	 */
	public static String DATABASE_NAME = "database_audio";
	
	public static ObAudioDatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new ObAudioDatabaseManager(context);
        }
        return instance;
    }
	
	private ObAudioDatabaseManager(Context c, String name){
		helper = new ObAudioDatabaseHelper(c, name);
	}
	
	private ObAudioDatabaseManager(Context c){
		helper = new ObAudioDatabaseHelper(c, DATABASE_NAME);
	}
	
	private void setName(String s){
	    DATABASE_NAME = s;
	}
	
	public String getname(){
		return DATABASE_NAME;
	}
	
	/**
	 * Replaces the helper that every model class receives from getHelper.
	 */
	public void setHelper(ObAudioDatabaseHelper helper) {
        this.helper = helper;
    }

    public ObAudioDatabaseHelper getHelper() {
        return helper;
    }
}

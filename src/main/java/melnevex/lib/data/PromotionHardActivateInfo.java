/*
 * Holds a promotion's name, hash, description, image URL and update time, read from and written
 * back to JSON under the same five keys; isNew compares the stored hash with a given one.
 */
package melnevex.lib.data;

import org.json.JSONException;
import org.json.JSONObject;

public class PromotionHardActivateInfo {
	
	private String _name;
	private String _hash;
	private String _description;
	private String _image_url;
	private String _update_time;
	
	private static final String NAME = "Name";
	private static final String HASH = "Hash";
	private static final String DESCRIPTION = "Description";
	private static final String IMAGE_URL = "ImageUrl";
	private static final String UPDATE_TIME = "UpdateTime";
	
	
	/**
	 * Keys are read in order and the first missing one throws; the exception is only printed, so
	 * that field and the ones after it stay null.
	 */
	public PromotionHardActivateInfo(JSONObject jsonObj){
		try {
			_name = jsonObj.getString(NAME);
			_hash = jsonObj.getString(HASH);
			_description = jsonObj.getString(DESCRIPTION);
			_image_url = jsonObj.getString(IMAGE_URL);
			_update_time = jsonObj.getString(UPDATE_TIME);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	public PromotionHardActivateInfo(String Name, String Hash, String Description, 
			String ImageUrl, String UpdateTime){
		_name = Name;
		_hash = Hash;
		_description = Description;
		_image_url = ImageUrl;
		_update_time = UpdateTime;
	}
	public String getName(){
		return _name;
	}
	public String getHash(){
		return _hash;
	}
	public String getDescription(){
		return _description;
	}
	public String getImageUrl(){
		return _image_url;
	}
	public String getUpdateTime(){
		return _update_time;
	}
	/**
	 * _hash must be non-null here; a null argument gives true.
	 */
	public boolean isNew(String hash){
		return !_hash.equals(hash);
	}
	
	@Override
	public String toString() {
		return _name + "," + _hash;
	}
	
	/**
	 * With org.json a null value is not stored, so fields left null are absent from the output.
	 */
	public JSONObject parseToJson(){
	JSONObject j = new JSONObject();
	try {
		j.put(NAME, _name);
		j.put(HASH, _hash);
		j.put(DESCRIPTION, _description);
		j.put(IMAGE_URL, _image_url);
		j.put(UPDATE_TIME, _update_time);
	} catch (JSONException e) {
		e.printStackTrace();
	}
	return j;
	}
}

/*
 * Posts a batch of AudioUpdateItem values as a JSON body of the form {"Items": [...]} and binds
 * the reply to ValueBooleanCore. The constructor sets token version 2 and reads the access token
 * from UserManager's current session. A session with an account and token must therefore exist
 * when the request is built, not when it runs.
 */
package melnevex.lib.ookbeeme.service.audio;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.UserManager;
import melnevex.lib.ookbeeme.service.libraryapi.model.ValueBooleanCore;

public class AudioUpdateRequest extends BaseMelnevexRequest {

	private List<AudioUpdateItem> items;

	public AudioUpdateRequest(String url, String key, List<AudioUpdateItem> items) {
		super(url, ValueBooleanCore.class, key);
		this.items = items;
		setTokenVersion(2);
		// The token is read once, at construction time. A token refreshed later does not reach an
		// already built request.
		setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
	}

	public ValueBooleanCore submitItems() throws Exception {
		Map<String, Object> vars = new HashMap<>();
		// Copies the list into an array of exactly the right size. toArray fills that array and
		// returns it, so no second array is made.
		AudioUpdateItem[] audioItemArray = new AudioUpdateItem[items.size()];
		audioItemArray = items.toArray(audioItemArray);
		vars.put("Items", audioItemArray);
		return getCustomHeaderRest().postForObject(getUrl(), vars, ValueBooleanCore.class, new Object[] {});
	}

	@Override
	public Object loadDataFromNetwork() throws Exception {
		return submitItems();
	}
}

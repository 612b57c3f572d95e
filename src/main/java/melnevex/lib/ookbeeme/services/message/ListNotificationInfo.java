/*
 * Holds the notification list read from the JSON "items" array, starting as an empty list. It is
 * Serializable with a fixed version id, so the stored form stays compatible as long as its fields
 * are unchanged.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class ListNotificationInfo implements Serializable, ListContainer<NotificationsInfo> {

	private static final long serialVersionUID = 4706255596410051791L;

	@JsonProperty("items")
	private List<NotificationsInfo> _list = new ArrayList<NotificationsInfo>();

	@Override
	public void setList(List<NotificationsInfo> list) {
		_list = list;
	}

	@Override
	public List<NotificationsInfo> getList() {
		return _list;
	}
}

/*
 * Holds the message list read from the JSON "items" array. The list starts empty, so getList
 * returns an empty list, not null, until setList replaces it.
 */
package melnevex.lib.ookbeeme.services.message;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.lib.ookbeeme.service.ListContainer;

public class ListMessageInfo implements ListContainer<MessageInfo> {
	@JsonProperty("items")
	private List<MessageInfo> _list = new ArrayList<MessageInfo>();

	@Override
	public void setList(List<MessageInfo> list) {
		_list = list;
	}

	@Override
	public List<MessageInfo> getList() {
		return _list;
	}
}

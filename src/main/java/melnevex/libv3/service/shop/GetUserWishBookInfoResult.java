/*
 * Maps "GetUserWishBookInfoResult" to a WidgetInfo list, the same element type the wished-magazine
 * result uses. The list is empty when the key is missing.
 */
package melnevex.libv3.service.shop;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

import melnevex.libv3.BaseRequestResult;

public class GetUserWishBookInfoResult extends BaseRequestResult<List<WidgetInfo>> {

	@JsonProperty("GetUserWishBookInfoResult")
	private List<WidgetInfo> _result = new ArrayList<>();
	
	@Override
	public List<WidgetInfo> getResult() {
		return _result;
	}

}

/*
 * Request that GETs its URL with the custom-header rest template and maps the JSON body straight
 * to MagazineIssueResponse; loadDataFromNetwork only delegates to fetchMagazineIssue.
 */
package melnevex.lib.ookbeeme.service.catalogapi;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class MagazineIssueRequest extends MelnevexSpiceRequest<MagazineIssueResponse> {

	public MagazineIssueRequest(String url) {
		super(url, MagazineIssueResponse.class);
	}

	@Override
	public MagazineIssueResponse loadDataFromNetwork() throws Exception {
		return fetchMagazineIssue();
	}
	
	public MagazineIssueResponse fetchMagazineIssue() throws Exception {
        MagazineIssueResponse res = getCustomHeaderRest().getForObject(getUrl(), 
        		MagazineIssueResponse.class);
        return res;
    }
}

/*
 * GETs the profile through the base request's custom-header template and maps the body to
 * ProfileResponse. Before that, the constructor sets token version 2 and the given authorize
 * token.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;

public class ProfileService extends BaseMelnevexRequest<ProfileResponse> {


    @Override
    public ProfileResponse loadDataFromNetwork() throws Exception {
        return fetchProfile();
    }

    public ProfileService(String url, String token, String authorizeToken) {
        super(url, ProfileResponse.class, token);
        setTokenVersion(2);
        setAuthorzieToken(authorizeToken);
    }


    public ProfileResponse fetchProfile() throws Exception {
        return getCustomHeaderRest().getForObject(getUrl(), ProfileResponse.class);
    }


}

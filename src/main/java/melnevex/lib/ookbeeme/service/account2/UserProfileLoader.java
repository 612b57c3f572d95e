/*
 * Fetches the user profile with a GET through AuthorizedService's authorized template, parsing the
 * body as SettingsResponse; loadDataFromNetwork delegates to loadUserProfile.
 */
package melnevex.lib.ookbeeme.service.account2;

public class UserProfileLoader extends AuthorizedService<SettingsResponse> {


    @Override
    public SettingsResponse loadDataFromNetwork() throws Exception {
        return loadUserProfile();
    }

    public UserProfileLoader(String url, AuthToken token) {
        super(SettingsResponse.class,url, token);
    }

    public SettingsResponse loadUserProfile() throws Exception {
        return getAuthorRest().getForObject(getUrl(), SettingsResponse.class);
    }
}

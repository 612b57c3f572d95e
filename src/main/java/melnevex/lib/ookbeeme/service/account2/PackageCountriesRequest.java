/*
 * Sends a GET to the URL through the authorized REST client that AuthorizedService builds from the
 * given token, and maps the body to a PackageCountriesResponse; loadDataFromNetwork delegates to
 * fetchPackageCountries.
 */
package melnevex.lib.ookbeeme.service.account2;

public class PackageCountriesRequest extends AuthorizedService {

    @Override
    public Object loadDataFromNetwork() throws Exception
    {
        return fetchPackageCountries();
    }

    public PackageCountriesRequest(String url, AuthToken token)
    {
        super(PackageCountriesResponse.class, url, token);
    }

    public PackageCountriesResponse fetchPackageCountries() throws Exception
    {
        return getAuthorRest().getForObject(getUrl(), PackageCountriesResponse.class);
    }
}

/*
 * Typed ApiResponse wrapper whose payload is a PackageCountries object.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class PackageCountriesResponse extends ApiResponse<PackageCountries> {

}

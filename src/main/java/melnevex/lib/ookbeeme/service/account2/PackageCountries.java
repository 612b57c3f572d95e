/*
 * Holds the country strings from the JSON key packageCountries; the list starts empty, so a
 * missing key yields an empty list rather than null.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.ArrayList;
import java.util.List;

public class PackageCountries {

    @JsonProperty("packageCountries")
    private List<String> packageCountries = new ArrayList<String>();

    public List<String> getPackageCountries() {
        return packageCountries;
    }
}

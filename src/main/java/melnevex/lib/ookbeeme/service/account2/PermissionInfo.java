/*
 * Jackson target for a permission's id and numeric level; it declares no accessors.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

public class PermissionInfo {

    @JsonProperty("id")
    private int id;

    @JsonProperty("permissionLevel")
    private int permissionLevel;

}

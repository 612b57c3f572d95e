/*
 * Typed ApiResponse wrapper whose payload is a UserPermission.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class UserPermissionResponse extends ApiResponse<UserPermission> {

}

/*
 * Concrete ApiResponse class whose data payload is a UserIdentity.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class UserIdentityService extends ApiResponse<UserIdentity> {

}

/*
 * Typed ApiResponse wrapper whose payload is a MembershipInfo.
 */
package melnevex.lib.ookbeeme.service.membership;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class MembershipResponse extends ApiResponse<MembershipInfo> {
}

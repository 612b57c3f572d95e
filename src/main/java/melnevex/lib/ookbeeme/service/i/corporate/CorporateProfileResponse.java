/*
 * API response envelope whose data payload is a CorporateProfile.
 */
package melnevex.lib.ookbeeme.service.i.corporate;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class CorporateProfileResponse extends ApiResponse<CorporateProfile> {

}

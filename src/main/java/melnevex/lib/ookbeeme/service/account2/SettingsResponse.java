/*
 * Names the ApiResponse envelope carrying a UserProfile payload, so Jackson has a concrete class
 * to deserialize into.
 */
package melnevex.lib.ookbeeme.service.account2;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class SettingsResponse extends ApiResponse<UserProfile> {
}

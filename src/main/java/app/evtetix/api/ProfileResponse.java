/*
 * Response envelope whose payload is the UserProfile of the requested user.
 */
package app.evtetix.api;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ProfileResponse extends ApiResponse<UserProfile> {
}

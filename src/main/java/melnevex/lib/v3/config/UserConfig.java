/*
 * Holds the UserSession passed to its constructor in _user.
 */
package melnevex.lib.v3.config;

import java.io.File;

import melnevex.lib.ookbeeme.service.UserSession;

public class UserConfig {
    private File _userStorgeDirectory;
    private UserSession _user;

    public UserConfig(UserSession user) {
        _user = user;
    }
}

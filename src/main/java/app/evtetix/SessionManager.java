/*
 * Holds the app's single current login result and saves it to disk when it changes. The lazily
 * created instance starts with a null token and an empty profile, so isLoggedIn is false until
 * updateSession installs a result that has a token. updateSession opens per-user storage through
 * AppSession; for a result with a token it also writes the access token to token.txt and sets it
 * as the API client's salt. In both cases it writes the username and remember-me flag to user.txt.
 */
package app.evtetix;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import app.evtetix.api.LoginResult2;
import app.evtetix.api.UserProfile;

import melnevex.lib.config.StorageManager;

import melnevex.lib.request.AppSession;

public class SessionManager {

    private static SessionManager instance = null;

    private LoginResult2 session = new LoginResult2(null, new UserProfile());

    public static SessionManager getInstance() {
        if (instance == null)
            instance = new SessionManager();
        return instance;
    }

    public LoginResult2 getSession() {
        return session;
    }

    public boolean isLoggedIn() {
        return session.getToken() != null;
    }

    public void updateSession(LoginResult2 session, boolean rememberme) {
        this.session = session;

        //Save user session
        String userinfo = session.getProfile().getUsername() + "|||" + rememberme;

        if (session.getToken() == null) {
            // Without a token, -404 is passed in place of a numeric id.
            AppSession.getInstance().openStorage(session.getProfile().getUsername(), -404, rememberme);
        } else {
            // parseInt throws NumberFormatException unless the numeric id is a decimal integer; a
            // TokenData built from JSON without that key holds "-1", which parses to -1.
            AppSession.getInstance().openStorage(session.getProfile().getUsername(), Integer.parseInt(session.getToken().getMelnevexNumericId()), rememberme);
            writeTokenFile(session.getToken().getAccessToken().getBytes());
            AppSession.getInstance().getApiClient().setSalt(session.getToken().getAccessToken());
        }

        writeUserFile(userinfo.getBytes());
    }

    /**
     * Overwrites user.txt in the primary app directory; any failure only prints a stack trace, so
     * the in-memory session is still updated.
     */
    private void writeUserFile(byte[] data) {
        File f = new File(StorageManager.getPrimaryAppDir(), "user.txt");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            try {
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }

    private void writeTokenFile(byte[] data) {
        File f = new File(StorageManager.getPrimaryAppDir(), "token.txt");
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(f);
            try {
                fos.write(data);
                fos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }
}

/*
 * Sends a nested body: a samsungCredential map with accessToken and appId, a melnevexCredential
 * map with userName and an empty passwordHash, and the nonce. The reply is parsed as
 * StatusResponse, and loadDataFromNetwork delegates to loginWithCredentials. Two static helpers
 * chain SHA-256 hashes of the user name, app id and nonce.
 */
package melnevex.lib.ookbeeme.service.account2;

import android.util.Log;

import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.HashEncoder;
import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

/**
 * Links a Samsung credential to an Melnevex user name, sending both in one request.
 */
public class SamsungMelnevexLoginLoader extends MelnevexSpiceRequest<StatusResponse> {
    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        return loginWithCredentials();
    }

    private String accessToken;
    private String appId;
    private String userName;
    private String extraValue;
    private String nonce;

    public SamsungMelnevexLoginLoader(String url,String accessToken, String appId, String userName, String extraValue, String nonce) {
        super(url, StatusResponse.class);
        this.accessToken = accessToken;
        this.appId = appId;
        this.userName = userName;
        this.extraValue = extraValue;
        this.nonce = nonce;
    }

    public StatusResponse loginWithCredentials() throws Exception {
        Map samsungCredential;
        Map melnevexCredential;

        Map params = new HashMap();
        samsungCredential = new HashMap();
        samsungCredential.put("accessToken", accessToken);
        samsungCredential.put("appId", appId);

        melnevexCredential = new HashMap();
        melnevexCredential.put("userName", userName);
        melnevexCredential.put("passwordHash", "");

        params.put("samsungCredential", samsungCredential);
        params.put("melnevexCredential", melnevexCredential);
        params.put("nonce", nonce);



        return getCustomHeaderRest().postForObject(getUrl(), params,StatusResponse.class);
    }

    /**
     * Computes SHA-256 over the UTF-8 bytes and passes the digest to HashEncoder.encode; any
     * exception is logged and yields empty text instead of propagating.
     */
    private static String hashSha256(String input) {
        try {
            MessageDigest digest = MessageDigest.getInstance("SHA-256");

            byte[] encoded = digest.digest(input.getBytes("UTF-8"));
            String result = HashEncoder.encode(encoded);
            Log.d("MelnevexService", "hash computed");
            return result;
        } catch (Exception ex) {
            Log.d("MelnevexService", "error hash");
        }
        return "";
    }

    /**
     * Hashes twice: first appId|lower-cased userName, then upper-cased userName|first hash|nonce.
     * For userName Ann, appId a1 and nonce n, the inputs are a1|ann and then ANN|<first hash>|n.
     * userName must not be null.
     */
    private static String buildPasswordHash(String userName,String appId, String nonce) {
        String appUserNameHash = hashSha256(appId + "|" + userName.toLowerCase());
        String passHash = hashSha256(userName.toUpperCase() + "|" + appUserNameHash + "|" + nonce);
        return passHash;
    }
}

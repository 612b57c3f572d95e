/*
 * Registers an account by POSTing a parameter map built from the constructor arguments and parsing
 * the reply as StatusResponse. The shorter constructor serves plain sign-up. The longer one also
 * sets hasExternalAuth, which makes registerAccount add the three external auth fields.
 * loadDataFromNetwork delegates to registerAccount.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;

public class RegisterLoader  extends MelnevexSpiceRequest<StatusResponse> {
    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        return registerAccount();
    }

    private String melnevexId;
    private String password;
    private String firstName;
    private String lastName;
    private String nonce;
    private String appCode;
    private String machineId;
    private String additionalAppCodes;
    /**
     * Stays false unless the longer constructor ran; it decides whether the external auth keys are
     * sent.
     */
    private boolean hasExternalAuth;
    private String externalAuthProvider;
    private String externalAuthToken;
    private String externalAuthAppId;


    public RegisterLoader(String url, String melnevexId, String password, String firstName, String lastName, String nonce, String appCode, String machineId, String additionalAppCodes) {
        super(url, StatusResponse.class);
        this.melnevexId = melnevexId;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nonce = nonce;
        this.appCode = appCode;
        this.machineId = machineId;
        this.additionalAppCodes = additionalAppCodes;
    }

    public RegisterLoader(String url, String melnevexId, String password, String firstName, String lastName, String nonce, String appCode, String machineId, String externalAuthProvider, String externalAuthToken, String externalAuthAppId, String additionalAppCodes) {
        super(url, StatusResponse.class);
        this.melnevexId = melnevexId;
        this.password = password;
        this.firstName = firstName;
        this.lastName = lastName;
        this.nonce = nonce;
        this.appCode = appCode;
        this.machineId = machineId;
        // Set even when the three external values are null, in which case their keys are sent with
        // null values.
        this.hasExternalAuth = true;
        this.externalAuthProvider = externalAuthProvider;
        this.externalAuthToken = externalAuthToken;
        this.externalAuthAppId = externalAuthAppId;
        this.additionalAppCodes = additionalAppCodes;
    }

    public StatusResponse registerAccount() throws Exception {
        // The seven base fields are put unconditionally, nulls included, since HashMap accepts
        // null values.
        Map params = new HashMap();
        params.put("melnevexId", melnevexId);
        params.put("nonce", nonce);
        params.put("password", password);
        params.put("firstName", firstName);
        params.put("lastName",lastName);
        params.put("appCode",appCode);
        params.put("machineId",machineId);
        if (additionalAppCodes != null){
            // The codes string is wrapped, not split: "A,B" is sent as the one-element array
            // ["A,B"], and a null string leaves the key out.
            ArrayList codes = new ArrayList<String>();
            codes.add(additionalAppCodes);
            params.put("additionalAppCodes", codes.toArray(new String[codes.size()]));
        }
        if(hasExternalAuth){
            params.put("externalAuthProvider", externalAuthProvider);
            params.put("externalAuthToken", externalAuthToken);
            params.put("externalAuthAppId", externalAuthAppId);
        }

        return getCustomHeaderRest().postForObject(getUrl(), params,StatusResponse.class);
    }
}

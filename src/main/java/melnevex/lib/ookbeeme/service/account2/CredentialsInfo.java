package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.List;

/**
 * Credentials linked to the account: one Melnevex credential and any Facebook accounts.
 */
public class CredentialsInfo {
    @JsonProperty("melnevexCredential")
    private CreatedDateInfo melnevexCredential;
    @JsonProperty("facebookCredentials")
    private List<FacebookAccount> facebookCredentials;

    public CreatedDateInfo getMelnevexCredential() {
        return melnevexCredential;
    }

    public List<FacebookAccount> getFacebookCredentials() {
        return facebookCredentials;
    }
}

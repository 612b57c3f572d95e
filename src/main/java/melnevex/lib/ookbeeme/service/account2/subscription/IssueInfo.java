/*
 * Wraps the latest issue of a magazine; the JSONObject constructor builds it from the nested
 * "latestIssue" object.
 */
package melnevex.lib.ookbeeme.service.account2.subscription;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.libraryapi.model.LibraryIssueInfo;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Issue info entity, holding the latest issue.
 *
 */
public class IssueInfo {

    @JsonProperty("latestIssue")
    private Issue latestIssue;

    @JsonProperty("addedIssues")
    private Object addedIssues;

    private LibraryIssueInfo issueInfo;

    public Issue getLatestIssue() {
        return latestIssue;
    }

    public void setLatestIssue(Issue latestIssue) {
        this.latestIssue = latestIssue;
    }

    /**
     * getJSONObject throws when "latestIssue" is missing or not an object; the exception is caught
     * and printed, leaving latestIssue null, so getLatestIssue callers must handle null.
     * addedIssues and issueInfo are not set here.
     */
    public IssueInfo(JSONObject jsonObject) {
        try {

            this.latestIssue = new Issue(jsonObject.getJSONObject("latestIssue"));

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
}

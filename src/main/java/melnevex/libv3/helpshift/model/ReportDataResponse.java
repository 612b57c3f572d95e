/*
 * Jackson model for a reply whose "data" object is a ReportStatus, read through getReportStatus,
 * with the reply's "apiVersion" kept alongside.
 */
package melnevex.libv3.helpshift.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ReportDataResponse extends ApiResponse<ReportStatus> {

    @JsonProperty("apiVersion")
    private String apiVersion;

    @JsonProperty("data")
    private ReportStatus data;

    public ReportDataResponse() {
    }

    public ReportStatus getReportStatus() {
        return data;
    }
}

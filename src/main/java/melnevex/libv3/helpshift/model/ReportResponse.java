/*
 * Reply type for a submitted report, tying the shared ApiResponse to ReportResult.
 */
package melnevex.libv3.helpshift.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class ReportResponse extends ApiResponse<ReportResult> {
    public ReportResponse() {
    }
}

package melnevex.lib.ookbeeme.service;

public class StatusResponse extends ApiResponse<StatusResult> {

    /**
     * creates a successful StatusResult wrapped in a StatusResponse.
     *
     * @return a wrapped StatusResponse from StatusResult.
     */
    public static StatusResponse createSuccess() {
        StatusResult result = new StatusResult();
        result.setSuccess(true);
        StatusResponse wrapper = new StatusResponse();
        wrapper.setData(result);
        return wrapper;
    }
}

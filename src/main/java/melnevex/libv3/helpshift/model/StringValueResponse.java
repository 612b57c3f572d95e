/*
 * Reply type tying the shared ApiResponse to a single StringValue.
 */
package melnevex.libv3.helpshift.model;

import melnevex.lib.ookbeeme.service.ApiResponse;

public class StringValueResponse extends ApiResponse<StringValue>  {
    public StringValueResponse() {
        super();
    }
}

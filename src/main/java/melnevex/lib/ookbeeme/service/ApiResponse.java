package melnevex.lib.ookbeeme.service;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

/**
 * Envelope of the JSON APIs: the payload sits under "data", a failure under "error"
 * ({"message", "code", "reason"}, the same shape that {@link ServiceError} reads).
 *
 * @param <T> payload type
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class ApiResponse<T> {
    @JsonProperty("data") private T data;
    @JsonProperty("error") private Error error;

    public ApiResponse() {
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }

    public Error getError() {
        return error;
    }

    public void setError(Error error) {
        this.error = error;
    }

    /**
     * @return true when the server sent no error.
     */
    @com.fasterxml.jackson.annotation.JsonIgnore
    public boolean isSuccess() {
        return error == null;
    }

    /**
     * The "error" object of a response.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class Error {
        @JsonProperty("message") private String message;
        @JsonProperty("code") private int code;
        @JsonProperty("reason") private String reason;

        public String getMessage() {
            return message;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public int getCode() {
            return code;
        }

        public void setCode(int code) {
            this.code = code;
        }

        public String getReason() {
            return reason;
        }

        @Override
        public String toString() {
            return code + ": " + message;
        }
    }
}

/*
 * Outcome of an account call: a success flag and a message, used as the payload of EntryList and
 * RegisterResponse.
 */
package melnevex.lib.n.shop.account;

public class StatusResult {

  private boolean success;
  private String message;

  public boolean isSuccess() {
    return success;
  }

  public void setSuccess(boolean success) {
    this.success = success;
  }

  public String getMessage() {
    return message;
  }

  public void setMessage(String message) {
    this.message = message;
  }
}

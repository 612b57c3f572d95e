/*
 * Sends a sign-up call: the four constructor values are posted to getUrl(), and the reply is
 * decoded as RegisterResponse, whose StatusResult carries a success flag and a message.
 */
package melnevex.lib.n.shop.account;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.MelnevexSpiceRequest;

public class RegisterRequest extends MelnevexSpiceRequest {

  private String username;
  private String password;
  private String firstname;
  private String lastname;

  public RegisterRequest(String endpoint, String username, String password, String firstname, String lastname) {
    super(endpoint, RegisterResponse.class);
    this.username = username;
    this.password = password;
    this.firstname = firstname;
    this.lastname = lastname;
  }

  @Override public Object loadDataFromNetwork() throws Exception {
    return register();
  }

  public RegisterResponse register() throws Exception {
    // The keys are the field names sent to the server. A null argument is still put into the map,
    // and a HashMap keeps no key order.
    Map<String, String> payload = new HashMap<>();
    payload.put("Username", username);
    payload.put("Password", password);
    payload.put("Firstname", firstname);
    payload.put("Lastname", lastname);

    return getCustomHeaderRest().postForObject(getUrl(), payload, RegisterResponse.class);
  }
}

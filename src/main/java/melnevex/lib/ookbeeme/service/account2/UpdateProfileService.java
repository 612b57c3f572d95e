/*
 * Sends the five editable profile fields as a JSON PATCH and turns the reply's data object into a
 * StatusResponse. The constructor fixes the values, sets token version 2 and takes the authorize
 * token from the current session. updateProfile then builds the body, adds the base class's
 * headers, sends it with OkHttp, unzips gzip replies and parses the result. Every failure,
 * including a reply without data, ends in a bare Exception.
 */
package melnevex.lib.ookbeeme.service.account2;

import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

import melnevex.lib.AppUtils;
import melnevex.lib.ookbeeme.service.BaseMelnevexRequest;
import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.StatusResult;
import melnevex.lib.ookbeeme.service.UserManager;

import org.json.JSONObject;

public class UpdateProfileService extends BaseMelnevexRequest<StatusResponse> {

    String firstName;
    String lastName;
    String gender;
    String dateOfBirth;
    String mobilePhoneNumber;
    private static final String FIRST_NAME_KEY = "firstName";
    private static final String LAST_NAME_KEY = "lastName";
    private static final String GENDER_KEY = "gender";
    private static final String DATE_OF_BIRTH_KEY = "dateOfBirth";
    private static final String MOBILE_PHONE_KEY = "mobilePhoneNumber";


    @Override
    public StatusResponse loadDataFromNetwork() throws Exception {
        return updateProfile();
    }

    public UpdateProfileService(String url, String token, String _firstName, String _lastName, String _gender, String _dateOfBirth, String _mobilePhoneNumber) {
        super(url, StatusResponse.class, token);
        firstName = _firstName;
        lastName = _lastName;
        gender = _gender;
        dateOfBirth = _dateOfBirth;
        mobilePhoneNumber = _mobilePhoneNumber;
        setTokenVersion(2);
        // The token is read once, here, from the signed-in session, so a later token change does
        // not reach this request.
        setAuthorzieToken(UserManager.getInstance().getSession().getAccount().getToken().getAccessToken());
    }


    public StatusResponse updateProfile() throws Exception {

        try {

            JSONObject profileObject = new JSONObject();

            // JSONObject.put with a null value removes the key, so a null argument leaves that
            // field out of the PATCH body instead of sending null.
            try {
                profileObject.put(FIRST_NAME_KEY, firstName);
                profileObject.put(LAST_NAME_KEY, lastName);
                profileObject.put(GENDER_KEY, gender);
                profileObject.put(DATE_OF_BIRTH_KEY, dateOfBirth);
                profileObject.put(MOBILE_PHONE_KEY, mobilePhoneNumber);
            } catch (Exception ignored) {

            }

            // Uses a new OkHttp client per call instead of the Spring templates that the GET
            // services use.
            com.squareup.okhttp.OkHttpClient client = new com.squareup.okhttp.OkHttpClient();
            com.squareup.okhttp.MediaType JSON = com.squareup.okhttp.MediaType.parse("application/json; charset=utf-8");


            com.squareup.okhttp.RequestBody body = com.squareup.okhttp.RequestBody.create(JSON, profileObject.toString());
            // addOkHttpHeaderTemplete receives the builder with the URL and PATCH body already set
            // and returns the finished Request.
            com.squareup.okhttp.Request requestData = addOkHttpHeaderTemplete(new com.squareup.okhttp.Request.Builder()
                    .url(getUrl())
                    .patch(body));

            com.squareup.okhttp.Response response = client.newCall(requestData).execute();


            // A non-2xx status throws here, but the catch below swallows it. The method then ends
            // with the bare Exception, so the status appears only in the printed stack trace.
            if (!response.isSuccessful()) {
                throw new IOException("Unexpected code " + response);
            }

            InputStream is = response.body()
                    .byteStream();

            // Unzips only when Content-Encoding is exactly "gzip"; any other value, such as
            // "GZIP", is read as is.
            if (isGzipEncoded(response.headers())) {
                is = new GZIPInputStream(is);
            }

            byte[] mResponse = AppUtils.readAllBytes(is);
            is.close();
            // Decoded as UTF-8 whatever charset the response declares.
            String json = new String(mResponse, "UTF-8");

            JSONObject json_response = new JSONObject(json);

            // Only a reply with a top-level data object yields a result. If data exists but is not
            // an object, getJSONObject throws, and that also ends in the bare Exception.
            if (json_response.has("data")) {
                StatusResponse statusResponse = new StatusResponse();
                statusResponse.setData(new StatusResult(json_response.getJSONObject("data")));
                return statusResponse;
            }


        } catch (Exception e) {
            e.printStackTrace();

        }
        // Reached on any caught failure and whenever data is absent; callers get no message or
        // cause.
        throw new Exception();

    }

    protected boolean isGzipEncoded(com.squareup.okhttp.Headers headers) {
        String value = headers.get("Content-Encoding");
        return value != null && value.equals("gzip");
    }


}

/*
 * Registers a new user by posting a parameter map through the custom-header REST client and
 * returning the StatusResponse. Two constructors fill different sets of fields. Only the longer
 * one sets hasExtendedFields, which controls whether register also sends phone, country, language
 * and referral values.
 */
package melnevex.lib.ookbeeme.service.account;

import java.util.HashMap;
import java.util.Map;

import melnevex.lib.ookbeeme.service.StatusResponse;
import melnevex.lib.ookbeeme.service.account2.MelnevexAuthService;

/**
 * Register user
 */
public class RegisterRequest extends MelnevexAuthService {
	@Override
	public StatusResponse loadDataFromNetwork() throws Exception {
		return register();
	}

	private String userIdentifier;
	private String password;
	private String firstName;
	private String lastName;
	private String appCode;
	private String machineId;
	private String mobilePhoneNumber;

	private String gender;
	private String dateOfBirth;
	private String languageCode;
	private String countryCode;

	private String referralCode;

	/**
	 * Set only by the twelve-argument constructor. Otherwise it stays false and the four extended
	 * keys are left out of the map.
	 */
	private boolean hasExtendedFields;

	public RegisterRequest(String baseUrl, String userIdentifier, String password, String firstName, String lastName, String appCode, String machineId, String gender,
			String dateOfBirth) {
		super(baseUrl, StatusResponse.class);
		this.userIdentifier = userIdentifier;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.appCode = appCode;
		this.machineId = machineId;
		this.gender = gender;
		this.dateOfBirth = dateOfBirth;
	}

	/**
	 * In this form gender comes before appCode, unlike the first constructor. No date of birth is
	 * taken, so dateOfBirth stays null but is still put into the map. The last argument is stored
	 * as the referral code.
	 */
	public RegisterRequest(String baseUrl, String userIdentifier, String password, String firstName, String lastName, String gender, String appCode,
			String machineId, String mobilePhoneNumber, String countryCode, String languageCode, String appleReceipt) {
		super(baseUrl, StatusResponse.class);
		this.userIdentifier = userIdentifier;
		this.password = password;
		this.firstName = firstName;
		this.lastName = lastName;
		this.appCode = appCode;
		this.machineId = machineId;
		this.gender = gender;
		this.hasExtendedFields = true;
		this.mobilePhoneNumber = mobilePhoneNumber;
		this.countryCode = countryCode;
		this.languageCode = languageCode;
		this.referralCode = appleReceipt;
	}

	public StatusResponse register() throws Exception {
		Map<String, Object> parameters = new HashMap<String, Object>();
		// The same identifier is sent as both the melnevex id and the email address.
		parameters.put("melnevexId", userIdentifier);
		parameters.put("emailAddress", userIdentifier);
		parameters.put("password", password);
		parameters.put("firstName", firstName);
		parameters.put("lastName", lastName);
		parameters.put("appCode", appCode);
		parameters.put("machineId", machineId);

		// This key is capitalised as "Gender", unlike the other camelCase keys, and the server
		// receives it as spelled here.
		parameters.put("Gender", gender);
		parameters.put("dateOfBirth", dateOfBirth);
		if (hasExtendedFields) {
			parameters.put("mobilePhoneNumber", mobilePhoneNumber);
			parameters.put("countryCode", countryCode);
			parameters.put("languageCode", languageCode);
			parameters.put("referralCode", referralCode);
		}
		return getCustomHeaderRest().postForObject(getUrl(), parameters, StatusResponse.class);
	}
}

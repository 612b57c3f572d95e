/*
 * Holds a user's profile as Jackson fills it from server JSON; it can also be stored and restored
 * with Gson through toJson and the String constructor. Getters turn null strings into "", or into
 * "n/a" for names. The Gson constructor copies values through those getters, so a round trip
 * replaces missing values with these defaults. The static GUEST instance is a profile named Guest
 * with empty strings, false flags and -1 birth fields.
 */
package melnevex.lib.ookbeeme.service.account2;

import com.fasterxml.jackson.annotation.JsonProperty;

import melnevex.lib.ScreenUtils;

public class ProfileDetailInfo {

    /**
     * Non-final and shared: a setter called on GUEST changes it for every holder of the reference.
     */
    public static ProfileDetailInfo GUEST = new ProfileDetailInfo("Guest", "", true);

    @JsonProperty("emailAddress")
    private String emailAddress;

    @JsonProperty("birthYear")
    private int birthYear;

    @JsonProperty("birthMonth")
    private int birthMonth;

    @JsonProperty("birthDay")
    private int birthDay;

    @JsonProperty("isVerified")
    private boolean verified;

    @JsonProperty("isDevice")
    private boolean device;

    @JsonProperty("profileImageUrl")
    private String profileImageUrl;

    @JsonProperty("registrationDate")
    private String registrationDate;

    @JsonProperty("firstName")
    private String firstName;

    @JsonProperty("lastName")
    private String lastName;

    @JsonProperty("gender")
    private String gender;

    @JsonProperty("dateOfBirth")
    private String dateOfBirth;

    @JsonProperty("mobilePhoneNumber")
    private String mobilePhoneNumber;


    /**
     * Gives Jackson and Gson an empty instance whose fields they then set.
     */
    public ProfileDetailInfo() {

    }

    @Override
    public String toString() {
        return "ProfileDetailInfo{" +
                "mEmailAddress='" + emailAddress + '\'' +
                ", mBirthYear=" + birthYear +
                ", mBirthMonth=" + birthMonth +
                ", mBirthDay=" + birthDay +
                ", mIsVerified=" + verified +
                ", mIsDevice=" + device +
                ", mProfileImageUrl='" + profileImageUrl + '\'' +
                ", mRegistrationDate='" + registrationDate + '\'' +
                ", mFirstName='" + firstName + '\'' +
                ", mLastName='" + lastName + '\'' +
                ", mGender='" + gender + '\'' +
                ", mDateOfBirth='" + dateOfBirth + '\'' +
                ", mMobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                '}';
    }

    public String getEmailAddress() {
        if (emailAddress == null) return "";
        return emailAddress;
    }

    public int getBirthYear() {
        return birthYear;
    }

    public int getBirthMonth() {
        return birthMonth;
    }

    public int getBirthDay() {
        return birthDay;
    }

    public boolean isVerified() {
        return verified;
    }

    public boolean isDevice() {
        return device;
    }

    public String getProfileImageUrl() {
        if (profileImageUrl == null) {
            return "";
        }
        return profileImageUrl;
    }

    public void setProfileImageUrl(String profileImageUrl) {
        this.profileImageUrl = profileImageUrl;
    }

    public String getRegistrationDate() {
        if (registrationDate == null) return "";
        return registrationDate;
    }

    public String getFirstName() {
        // Returns "n/a" rather than "", so getFullName always has text on both sides.
        if (firstName == null) return "n/a";
        return firstName;
    }

    public String getLastName() {
        if (lastName == null) return "n/a";
        return lastName;
    }

    public String getFullName() {
        // Two spaces separate the names: first "Ann" with a null last name gives "Ann  n/a".
        return getFirstName() + "  " + getLastName();
    }

    public String getGender() {
        if (gender == null) return "";
        return gender;
    }

    public String getDateOfBirth() {
        if (dateOfBirth == null) return "";
        // A value containing "T", such as "1990-05-01T00:00:00", is reformatted by
        // ScreenUtils.formatDate with the pattern "yyyy-MM-dd"; any other value is returned
        // unchanged.
        if (dateOfBirth.contains("T")) {
            String[] parts = dateOfBirth.split("T");
            String part1 = parts[0];
            return ScreenUtils.formatDate(dateOfBirth, "yyyy-MM-dd");
        }
        return dateOfBirth;
    }

    public String getMobilePhoneNumber() {
        if (mobilePhoneNumber == null) return "";
        return mobilePhoneNumber;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    /**
     * Gson ignores the Jackson annotations and writes Java field names such as verified and device
     * instead of isVerified and isDevice. The output therefore matches the String constructor, not
     * the server's keys.
     */
    public String toJson() {

        com.google.gson.Gson gson = new com.google.gson.Gson();
        return gson.toJson(this);

    }

    public ProfileDetailInfo(String json) {
        // Reads JSON written by toJson. A null json makes Gson return null, and the first getter
        // call below then throws NullPointerException.
        ProfileDetailInfo profileDetailInfo = new com.google.gson.Gson().fromJson(json, ProfileDetailInfo.class);
        // Values pass through the getters, so null strings become "" and null names become "n/a".
        // A dateOfBirth containing "T" is stored already reformatted.
        emailAddress = profileDetailInfo.getEmailAddress();
        birthYear = profileDetailInfo.getBirthYear();
        birthMonth = profileDetailInfo.getBirthMonth();
        birthDay = profileDetailInfo.getBirthDay();
        verified = profileDetailInfo.isVerified();
        device = profileDetailInfo.isDevice();
        profileImageUrl = profileDetailInfo.getProfileImageUrl();
        registrationDate = profileDetailInfo.getRegistrationDate();
        firstName = profileDetailInfo.getFirstName();
        lastName = profileDetailInfo.getLastName();
        gender = profileDetailInfo.getGender();
        dateOfBirth = profileDetailInfo.getDateOfBirth();
        mobilePhoneNumber = profileDetailInfo.getMobilePhoneNumber();
    }

    /**
     * With guest false nothing is set: the name arguments are ignored and every field keeps its
     * Java default (null strings, 0 ints, false flags).
     */
    public ProfileDetailInfo(String firstName, String lastName, boolean guest) {
        if (guest) {
            emailAddress = "";
            // Birth fields get -1 rather than the 0 that an int field holds when it is left unset.
            birthYear = -1;
            birthMonth = -1;
            birthDay = -1;
            verified = false;
            device = false;
            profileImageUrl = "";
            registrationDate = "";
            this.firstName = firstName;
            this.lastName = lastName;
            gender = "";
            dateOfBirth = "";
            mobilePhoneNumber = "";
        }

    }


}

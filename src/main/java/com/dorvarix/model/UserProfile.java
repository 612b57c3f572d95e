/*
 * Holds a user's profile: two optional integer codes plus name, contact, address, birth date,
 * gender and avatar fields. Each field has a plain getter and setter with no checks or conversion,
 * so any value, including null, is stored exactly as given.
 */
package com.dorvarix.model;

/**
 * User information Model
 * 
 *
 */
public class UserProfile {
	
	/**
	 * Integer rather than int, so null means no code was set.
	 */
	private Integer primaryCode;
	/**
	 * Also nullable, and independent of primaryCode.
	 */
	private Integer secondaryCode;
	
    private String firstName;
    private String lastName;
    /**
     * No format check; any string is stored.
     */
    private String email;
    private String phone;
    private String address;
    private String city;
    private String country;
    private String zipCode;
    private String state;
    /**
     * Kept as text in whatever format the caller gives; nothing here parses it.
     */
    private String birthDate;
    private String gender;
    /**
     * Only a URL string; nothing here loads it.
     */
    private String avatarUrl;
    
    
	public Integer getPrimaryCode() {
		return primaryCode;
	}
	public void setPrimaryCode(Integer primaryCode) {
		this.primaryCode = primaryCode;
	}
	public Integer getSecondaryCode() {
		return secondaryCode;
	}
	public void setSecondaryCode(Integer secondaryCode) {
		this.secondaryCode = secondaryCode;
	}
	public String getFirstName() {
		return firstName;
	}
	public void setFirstName(String firstName) {
		this.firstName = firstName;
	}
	public String getLastName() {
		return lastName;
	}
	public void setLastName(String lastName) {
		this.lastName = lastName;
	}
	public String getEmail() {
		return email;
	}
	public void setEmail(String email) {
		this.email = email;
	}
	public String getPhone() {
		return phone;
	}
	public void setPhone(String phone) {
		this.phone = phone;
	}
	public String getAddress() {
		return address;
	}
	public void setAddress(String address) {
		this.address = address;
	}
	public String getCity() {
		return city;
	}
	public void setCity(String city) {
		this.city = city;
	}
	public String getCountry() {
		return country;
	}
	public void setCountry(String country) {
		this.country = country;
	}
	public String getZipCode() {
		return zipCode;
	}
	public void setZipCode(String zipCode) {
		this.zipCode = zipCode;
	}
	public String getState() {
		return state;
	}
	public void setState(String state) {
		this.state = state;
	}
	public String getBirthDate() {
		return birthDate;
	}
	public void setBirthDate(String birthDate) {
		this.birthDate = birthDate;
	}
	public String getGender() {
		return gender;
	}
	public void setGender(String gender) {
		this.gender = gender;
	}
	public String getAvatarUrl() {
		return avatarUrl;
	}
	public void setAvatarUrl(String avatarUrl) {
		this.avatarUrl = avatarUrl;
	}
	
	
	
	

}

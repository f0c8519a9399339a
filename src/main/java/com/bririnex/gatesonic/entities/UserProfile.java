/*
 * Plain holder for one account's fields. Each field is read and written through a matching getter
 * and setter with no checks, so any field stays null until it is set.
 */
package com.bririnex.gatesonic.entities;

/**
 * The signed-in user's account, as stored by AppPreferenceManager.
 */
public class UserProfile {

	/**
	 * Set from the AccountID that the server returns on registration, as the camera tests do.
	 */
	private String accountId;
	private String firstName;
	private String lastName;
	private String email;
	private String pin;
	private String faceURL;

	public String getAccountId() {
		return accountId;
	}

	public void setAccountId(String aAccountId) {
		accountId = aAccountId;
	}

	public String getFirstName() {
		return firstName;
	}

	public void setFirstName(String aFirstName) {
		firstName = aFirstName;
	}

	public String getLastName() {
		return lastName;
	}

	public void setLastName(String aLastName) {
		lastName = aLastName;
	}

	public String getEmail() {
		return email;
	}

	public void setEmail(String aEmail) {
		email = aEmail;
	}

	public String getPin() {
		return pin;
	}

	public void setPin(String aPin) {
		pin = aPin;
	}

	public String getFaceURL() {
		return faceURL;
	}

	public void setFaceURL(String aFaceURL) {
		faceURL = aFaceURL;
	}
}

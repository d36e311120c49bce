/*
 * Holds what the server returns for a user profile: the current name, about text, birthday
 * timestamp, city and gender, plus a status and a seed string. Next to those single values it
 * carries lists of ResponseObject entries named for cities, genders, statuses and privacy
 * permissions. It extends JsonResponse and only stores and returns values, with no checks or
 * conversion; every field starts null, or 0 for the timestamp, until it is filled.
 */
package com.norlavio.android.models.api.userprofile;

import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseObject;

import java.util.List;

public class UserProfileResponse extends JsonResponse {

	// seed
	private String seed;

	// List of cities
	private List<ResponseObject> cityArray;
	/**
	 * City comes back as a plain String while cityArray holds ResponseObject entries, so the
	 * current city is not itself one of the cityArray objects.
	 */
	private String city;

	// User's profile
	private String profileName;
	private String aboutMe;

	private long birthDayTimeStamp; // Timestamp
	/**
	 * genderId and statusId are single ResponseObject values, the same type that fills genderArray
	 * and statusArray.
	 */
	private ResponseObject genderId;

	// list of genders
	private List<ResponseObject> genderArray;
	
	// status id
	private ResponseObject statusId;
	// list of status
	private List<ResponseObject> statusArray;

	// list of privacy permissions
	private List<ResponseObject> privacyPermissionArray;

	public String getProfileName() {
		return profileName;
	}

	public void setProfileName(String profileName) {
		this.profileName = profileName;
	}

	public String getAboutMe() {
		return aboutMe;
	}

	public void setAboutMe(String aboutMe) {
		this.aboutMe = aboutMe;
	}

	public long getBirthDayTimeStamp() {
		return birthDayTimeStamp;
	}

	public void setBirthDayTimeStamp(long birthDayTimeStamp) {
		this.birthDayTimeStamp = birthDayTimeStamp;
	}

	public ResponseObject getGenderId() {
		return genderId;
	}

	public void setGenderId(ResponseObject genderId) {
		this.genderId = genderId;
	}

	/**
	 * List getters return the stored list itself, so any change a caller makes through it is seen
	 * by this response too.
	 */
	public List<ResponseObject> getGenderArray() {
		return genderArray;
	}

	public void setGenderArray(List<ResponseObject> genderArray) {
		this.genderArray = genderArray;
	}

	public ResponseObject getStatusId() {
		return statusId;
	}

	public void setStatusId(ResponseObject statusId) {
		this.statusId = statusId;
	}

	public List<ResponseObject> getStatusArray() {
		return statusArray;
	}

	public void setStatusArray(List<ResponseObject> statusArray) {
		this.statusArray = statusArray;
	}
	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public String getSeed() {
		return seed;
	}

	public void setSeed(String seed) {
		this.seed = seed;
	}

	public List<ResponseObject> getCityArray() {
		return cityArray;
	}

	public void setCityArray(List<ResponseObject> cityArray) {
		this.cityArray = cityArray;
	}

	public List<ResponseObject> getPrivacyPermissionArray() {
		return privacyPermissionArray;
	}

	public void setPrivacyPermissionArray(
			List<ResponseObject> privacyPermissionArray) {
		this.privacyPermissionArray = privacyPermissionArray;
	}

}

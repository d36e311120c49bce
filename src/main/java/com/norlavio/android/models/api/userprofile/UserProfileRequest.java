/*
 * Carries the profile fields a client sends to update a profile, on top of the email, access
 * token, device id and coordinates that BaseRequest holds. A caller either builds it in one call
 * with the full constructor, which hands the five shared values to BaseRequest and stores the
 * rest, or starts empty and fills it through the setters.
 */
package com.norlavio.android.models.api.userprofile;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.ResponseObject;

public class UserProfileRequest extends BaseRequest {

	private String profileName;
	private String aboutMe;

	/**
	 * Same name and long type as in UserProfileResponse, so a value read from a response can be
	 * passed straight to setBirthDayTimeStamp here.
	 */
	private long birthDayTimeStamp; // Timestamp
	private ResponseObject genderId;
	
	private String city;


	/**
	 * Leaves strings and genderId null and the timestamp at 0 until the setters run.
	 */
	public UserProfileRequest() {

	}

	public UserProfileRequest(String email, String accessToken,
                              String deviceUid, double latitude, double longitude, long birthDayTimeStamp, String city, 
                              ResponseObject genderId, String profileName, String aboutMe) {
		super(email, accessToken, deviceUid, latitude, longitude);

		this.birthDayTimeStamp = birthDayTimeStamp;
		this.city = city;
		this.genderId = genderId;
		this.profileName = profileName;
		this.aboutMe = aboutMe;

	}

	public long getBirthDayTimeStamp() {
		return birthDayTimeStamp;
	}

	public void setBirthDayTimeStamp(long birthDayTimeStamp) {
		this.birthDayTimeStamp = birthDayTimeStamp;
	}

	public String getCity() {
		return city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public ResponseObject getGenderId() {
		return genderId;
	}

	public void setGenderId(ResponseObject genderId) {
		this.genderId = genderId;
	}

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

}

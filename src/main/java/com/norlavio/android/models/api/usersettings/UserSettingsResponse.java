/*
 * Holds the user's current privacy settings as the server returns them: seven ResponseObject
 * values, one per setting, plus privacyPermissionArray, a list of ResponseObject entries. It
 * extends JsonResponse, adds no logic, and every field is null until it is filled.
 */
package com.norlavio.android.models.api.usersettings;

import com.norlavio.android.models.api.JsonResponse;
import com.norlavio.android.models.api.ResponseObject;

import java.util.List;

public class UserSettingsResponse extends JsonResponse {

	private ResponseObject showPhotoPermissionId;
	private ResponseObject showLastActiveTimePermissionId;
	private ResponseObject acceptMessagePermissionId;
	private ResponseObject acceptGiftPermissionId;
	/**
	 * The spelling acceptTradePemissionId is shared by the field, getter and setter; renaming any
	 * one of them changes the key that a name-based mapper looks for.
	 */
	private ResponseObject acceptTradePemissionId;
	private ResponseObject searchPermissionId;
	private ResponseObject birthdayAnnouncementPermissionId;

	/**
	 * One list for all seven settings; UserProfileResponse carries a field of the same name and
	 * type.
	 */
	private List<ResponseObject> privacyPermissionArray;

	/**
	 * Getter names differ from UserSettingsRequest, with an Id suffix, acceptMessage instead of
	 * acceptMessages and birthdayAnnouncement instead of birthdayAnnounce, so turning a response
	 * into a request is done one field at a time.
	 */
	public ResponseObject getShowPhotoPermissionId() {
		return showPhotoPermissionId;
	}

	public void setShowPhotoPermissionId(ResponseObject showPhotoPermissionId) {
		this.showPhotoPermissionId = showPhotoPermissionId;
	}

	public ResponseObject getShowLastActiveTimePermissionId() {
		return showLastActiveTimePermissionId;
	}

	public void setShowLastActiveTimePermissionId(
			ResponseObject showLastActiveTimePermissionId) {
		this.showLastActiveTimePermissionId = showLastActiveTimePermissionId;
	}

	public ResponseObject getAcceptMessagePermissionId() {
		return acceptMessagePermissionId;
	}

	public void setAcceptMessagePermissionId(
			ResponseObject acceptMessagePermissionId) {
		this.acceptMessagePermissionId = acceptMessagePermissionId;
	}

	public ResponseObject getAcceptGiftPermissionId() {
		return acceptGiftPermissionId;
	}

	public void setAcceptGiftPermissionId(ResponseObject acceptGiftPermissionId) {
		this.acceptGiftPermissionId = acceptGiftPermissionId;
	}

	public ResponseObject getAcceptTradePemissionId() {
		return acceptTradePemissionId;
	}

	public void setAcceptTradePemissionId(ResponseObject acceptTradePemissionId) {
		this.acceptTradePemissionId = acceptTradePemissionId;
	}

	public ResponseObject getSearchPermissionId() {
		return searchPermissionId;
	}

	public void setSearchPermissionId(ResponseObject searchPermissionId) {
		this.searchPermissionId = searchPermissionId;
	}

	public ResponseObject getBirthdayAnnouncementPermissionId() {
		return birthdayAnnouncementPermissionId;
	}

	public void setBirthdayAnnouncementPermissionId(
			ResponseObject birthdayAnnouncementPermissionId) {
		this.birthdayAnnouncementPermissionId = birthdayAnnouncementPermissionId;
	}

	public List<ResponseObject> getPrivacyPermissionArray() {
		return privacyPermissionArray;
	}

	public void setPrivacyPermissionArray(
			List<ResponseObject> privacyPermissionArray) {
		this.privacyPermissionArray = privacyPermissionArray;
	}

}

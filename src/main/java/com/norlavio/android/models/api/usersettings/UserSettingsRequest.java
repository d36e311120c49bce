/*
 * Carries seven privacy choices, each a ResponseObject, for a settings update, together with the
 * identity and location fields that BaseRequest holds. The full constructor forwards email, access
 * token, device id, latitude and longitude to BaseRequest and stores the seven choices; the empty
 * constructor leaves all seven null so they can be set one by one through the setters.
 */
package com.norlavio.android.models.api.usersettings;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.ResponseObject;

public class UserSettingsRequest extends BaseRequest {
	/**
	 * These names carry no Id suffix, while UserSettingsResponse uses names such as
	 * showPhotoPermissionId, so values are copied from a response field by field rather than by
	 * matching names.
	 */
	private ResponseObject showPhotoIdPermission;
	private ResponseObject showLastActiveTimePermission;
	private ResponseObject acceptMessagesPermission;
	private ResponseObject acceptGiftPermission;
	private ResponseObject acceptTradePermission;
	private ResponseObject birthdayAnnouncePermission;
	private ResponseObject searchPermission;

	/**
	 * Every permission starts null, and any one not set afterwards is sent as null.
	 */
	public UserSettingsRequest() {

	}

	/**
	 * The seven ResponseObject parameters share one type, so swapping two of them still compiles
	 * but assigns each choice to the wrong field; birthdayAnnouncePermission sits between
	 * acceptTradePermission and searchPermission.
	 */
	public UserSettingsRequest(String email, String accessToken,
                               String deviceUid, double latitude, double longitude,
                               ResponseObject showPhotoIdPermission, ResponseObject showLastActiveTimePermission,
                               ResponseObject acceptMessagesPermission, ResponseObject acceptGiftPermission,
                               ResponseObject acceptTradePermission,
                               ResponseObject birthdayAnnouncePermission, ResponseObject searchPermission) {
		super(email, accessToken, deviceUid, latitude, longitude);

		this.showPhotoIdPermission = showPhotoIdPermission;
		this.showLastActiveTimePermission = showLastActiveTimePermission;
		this.acceptMessagesPermission = acceptMessagesPermission;
		this.acceptGiftPermission = acceptGiftPermission;
		this.acceptTradePermission = acceptTradePermission;
		this.birthdayAnnouncePermission = birthdayAnnouncePermission;
		this.searchPermission = searchPermission;
	}

	public ResponseObject getShowPhotoIdPermission() {
		return showPhotoIdPermission;
	}

	public void setShowPhotoIdPermission(ResponseObject showPhotoIdPermission) {
		this.showPhotoIdPermission = showPhotoIdPermission;
	}

	public ResponseObject getShowLastActiveTimePermission() {
		return showLastActiveTimePermission;
	}

	public void setShowLastActiveTimePermission(
			ResponseObject showLastActiveTimePermission) {
		this.showLastActiveTimePermission = showLastActiveTimePermission;
	}

	public ResponseObject getAcceptMessagesPermission() {
		return acceptMessagesPermission;
	}

	public void setAcceptMessagesPermission(
			ResponseObject acceptMessagesPermission) {
		this.acceptMessagesPermission = acceptMessagesPermission;
	}

	public ResponseObject getAcceptGiftPermission() {
		return acceptGiftPermission;
	}

	public void setAcceptGiftPermission(ResponseObject acceptGiftPermission) {
		this.acceptGiftPermission = acceptGiftPermission;
	}

	public ResponseObject getAcceptTradePermission() {
		return acceptTradePermission;
	}

	public void setAcceptTradePermission(ResponseObject acceptTradePermission) {
		this.acceptTradePermission = acceptTradePermission;
	}

	public ResponseObject getBirthdayAnnouncePermission() {
		return birthdayAnnouncePermission;
	}

	public void setBirthdayAnnouncePermission(
			ResponseObject birthdayAnnouncePermission) {
		this.birthdayAnnouncePermission = birthdayAnnouncePermission;
	}

	public ResponseObject getSearchPermission() {
		return searchPermission;
	}

	public void setSearchPermission(ResponseObject searchPermission) {
		this.searchPermission = searchPermission;
	}

}

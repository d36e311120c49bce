/*
 * Static helpers that turn times into display strings and back, build XMPP-style addresses,
 * compose trade status text and storage keys, and describe how recently a user was active. Every
 * date method builds a fresh SimpleDateFormat per call, so no formatter state is shared between
 * calls or threads. The long-returning parsers fall back to 0 on a parse error, while
 * formatConversationTimeStamp falls back to its input. The BaseUser activity method starts from
 * the API text and overrides it with "Active" only when a connected, authenticated roster reports
 * the user available.
 */
package com.norlavio.android.utils;

import android.os.Build;

import com.norlavio.android.aws.utils.AWSConstants;
import com.norlavio.android.Constants;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.utils.data.UserProfileProvider;
import com.norlavio.android.utils.xmpp.ConnectionProvider;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.jivesoftware.smack.SmackException;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.roster.Roster;
import org.jivesoftware.smack.roster.RosterEntry;
import org.jivesoftware.smack.tcp.XMPPTCPConnection;
import org.joda.time.LocalDate;

public class StringHelper {


	private static final String EMPTY = "";

	/**
	 * Uses the default time zone and locale for the current instant.
	 */
	public static String getDateTime24hrFormat() {
		// "HH" is the 0-23 hour, so midnight prints as 00:00.
		SimpleDateFormat sdf = new SimpleDateFormat("dd MMM yyyy HH:mm");
		return sdf.format(Calendar.getInstance().getTime());

	}

	/**
	 * timeStamp is epoch milliseconds, passed to format as a boxed Long; the time of day is
	 * dropped, so the day shown depends on the default time zone.
	 */
	public static String getDateTimeFromTimeStamp(final long timeStamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy", Locale.getDefault());
		return dateFormat.format(timeStamp);
	}

	/**
	 * Reverses the "dd MMM yyyy" format above, giving local midnight in epoch milliseconds; a
	 * parse failure returns 0, which callers cannot tell apart from the epoch itself.
	 */
	public static long dateStringToLong(String dateString) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd MMM yyyy");
		Date date;
		long dateLong = 0;
		try {
			date = simpleDateFormat.parse(dateString);
			dateLong = date.getTime();
		} catch (ParseException e) {
			//no code
		}
		return dateLong;
	}

	/**
	 * The pattern is built outside the try, so an invalid pattern throws IllegalArgumentException
	 * to the caller instead of returning 0.
	 */
	public static long dateStringToLong(String dateString, String dateFormat) {
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormat);
		Date date;
		long dateLong = 0;
		try {
			date = simpleDateFormat.parse(dateString);
			dateLong = date.getTime();
		} catch (ParseException e) {
			//no code
		}
		return dateLong;
	}

	/**
	 * Local 24-hour time at second precision, the same pattern getDateTime(String) parses back.
	 */
	public static String getDateNow() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		Date date = new Date();
		return dateFormat.format(date);
	}

	public static String getDateTime(final long timeStamp) {
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		return dateFormat.format(timeStamp);
	}

	/**
	 * Round-tripping through getDateTime(long) and this method keeps only whole seconds, because
	 * the pattern has no milliseconds field.
	 */
	public static long getDateTime(final String dateString) {
		long dateLong = 0;
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		try {
			Date date = dateFormat.parse(dateString);
			dateLong = date.getTime();
		} catch (ParseException e) {
			//no code
		}
		return dateLong;
	}

	/**
	 * Same pattern as getDateNow but in GMT; the string carries no zone marker, so the trade
	 * helpers below append " (UTC)".
	 */
	public static String getUTCDateNow() {
		final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
		dateFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		Date date = new Date();
		return dateFormat.format(date);
	}

	/**
	 * The numeric offset parsed from the text, such as +0000, fixes the instant, and the result is
	 * rendered in the default zone; a ParseException goes to the caller.
	 */
	public static String convertDateToLocal(String inputDate) throws ParseException {
		final SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", Locale.getDefault());
		inputFormat.setTimeZone(TimeZone.getTimeZone("GMT"));
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());

		Date date = inputFormat.parse(inputDate);
		String outputDate = dateFormat.format(date);

		return outputDate;
	}

	/**
	 * Reduces a stored "yyyy-MM-dd HH:mm:ss" value to a 12-hour clock such as "02:07 PM";
	 * unparseable input is returned unchanged.
	 */
	public static String formatConversationTimeStamp(String dateTime) {
		SimpleDateFormat simpleDateFormatComplete = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		SimpleDateFormat simpleDateFormatTime = new SimpleDateFormat("hh:mm a");
		String formattedDateTime;
		try {
			Date date = simpleDateFormatComplete.parse(dateTime);
			formattedDateTime = simpleDateFormatTime.format(date);
		} catch (ParseException e) {
			//could not parse date time
			formattedDateTime = dateTime;
		}
		return formattedDateTime;
	}



	/**
	 * Each trade helper appends a status line and the GMT timestamp to the existing details,
	 * ending with a blank line so that successive entries stay apart.
	 */
	public static String getTradeCompleteDetails(String tradeDetails) {
		return tradeDetails + "trade_complete\n" + getUTCDateNow() + " (UTC)\n\n";
	}

	public static String getTradeFailedDetails(String tradeDetails) {
		return tradeDetails + "Trade failed\n" + getUTCDateNow() + " (UTC)\n\n";
	}

	public static String getTradeOfferAcceptedDetails(String tradeDetails) {
		return tradeDetails + "Offer accepted\n" + getUTCDateNow() + " (UTC)\n\n";
	}

	public static String getTradeOfferDeclinedDetails(String tradeDetails) {
		return tradeDetails + "Offer declined\n" + getUTCDateNow() + " (UTC)\n\n";
	}

	public static String getTradeDownloadFailedDetails(String tradeDetails) {
		return tradeDetails + "Download Failed - Click to retry.\n" + getUTCDateNow() + " (UTC)\n\n";
	}

	public static String getTradeDownloadFailedContentExpiredDetails(String tradeDetails) {
		return tradeDetails + "Download Failed - Content expired.\n" + getUTCDateNow() + " (UTC)\n\n";
	}

	/**
	 * Keeps the part before the first "@", so "bob@host/phone" gives "bob"; input without "@" is
	 * returned whole.
	 */
	public static String extractNameFromJid(String jid) {
		String name = jid;
		if (jid.contains("@"))
			name = jid.split("@")[0];

		return name;
	}

	/**
	 * Takes the first 24 characters of the encrypted id and removes any "=="; any exception,
	 * including a result shorter than 24 characters, yields "".
	 */
	public static String generateAccessCode(String cortexId) {
		String accessCode = "";
		try {
			accessCode = EncryptionUtil.encrypt(cortexId).substring(0, 24).replace("==", "");
		} catch (Exception e) {
			//no code
		}
		return accessCode;
	}

	/**
	 * Drops a resource after "/", so "bob@host/phone" gives "bob@host"; null gives "".
	 */
	public static String removeClient(String recipient) {
		String userName = "";
		if (recipient != null) {
			if (recipient.contains("/"))
				userName = recipient.split("/")[0];
			else
				userName = recipient;
		}

		return userName;
	}

	public static String createJid(String name) {
		String receiver = name + "@" + Constants.IM_HOST;

		return receiver;
	}

	/**
	 * Null when no profile is loaded; otherwise a full JID with a fixed resource part.
	 */
	public static String getSenderJID() {
		String senderJid = null;
		UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
		if (userProfile != null) {
			String userName = userProfile.getUserName();
			senderJid = userName + "@" + Constants.IM_HOST + "/CheersMobile";
		}

		return senderJid;
	}

	/**
	 * For manufacturer "acme", model "X1" and release "13" this gives "AcmeX1_Android13"; when the
	 * model already starts with the manufacturer, the manufacturer is not repeated, and spaces are
	 * removed last.
	 */
	public static String getDeviceInfo() {
		String manufacturer = Build.MANUFACTURER;
		String model = Build.MODEL;
		String osVersion = Build.VERSION.RELEASE;
		String deviceInfo;
		if (model.startsWith(manufacturer)) {
			deviceInfo = capitalize(model);
		} else {
			deviceInfo = capitalize(manufacturer) +
					model;
		}

		deviceInfo = deviceInfo + "_Android" + osVersion;

		return deviceInfo.replace(" ", "");
	}

	/**
	 * Upper-cases only the first character; null or empty input becomes "".
	 */
	private static String capitalize(String s) {
		if (s == null || s.length() == 0) {
			return EMPTY;
		}

		char first = s.charAt(0);
		if (Character.isUpperCase(first)) {
			return s;
		} else {
			return Character.toUpperCase(first) + s.substring(1);
		}
	}

	@Deprecated
	public static String convertToUTF8(String string) {
		return string;
	}

	/**
	 * Buckets minutes into phrases, each starting with a space; 200 minutes is 3.33 hours, rounded
	 * up to " 4 hours ago", and 3000 minutes is 2.08 days, rounded up to " 3 days ago".
	 */
	public static String getLastActivityString(Long minuteLong) {

		String lastActivityString = "";

		Double minute = Double.valueOf((double) minuteLong);

		if(minute <= 15){ //Last activity by user was from last few min
			lastActivityString += " moments ago" ;
		}else if(minute >= 16 && minute < 60) { //Last activity on last hour basis
			lastActivityString += " less than an hour ago" ;
		}else if (minute >= 60 && minute < 90){
			lastActivityString += " an hour ago";
		}else if(minute >= 90 && minute < 1440) { //Last activity was some hours back
			minute = (minute / 60) ; // Removing minutes as they give no real useful info, display only hrs
			lastActivityString += " " + (Math.round(Math.ceil(minute))) + " hours ago" ;
		}else if(minute >= 1440 && minute < 2160){ //Last activity was yesterday
			lastActivityString += " yesterday" ;
		}else if(minute >= 2160 && minute < 7200){ //Last activity some days back
			minute = ((minute / 60 ) / 24) ; // Changing to days
			lastActivityString += " "+(Math.round(Math.ceil(minute))) + " days ago" ;
		}else {
			// At 7200 minutes or more, shows the date that many days before today, with days
			// rounded up; 10000 minutes is 6.94 days, so 7 days back. The int range check guards
			// intValue() for minusDays.
			final Double minutes_val = minute / 60  / 24;
			Long days = (Math.round(Math.ceil(minutes_val)));

			if(days < Integer.MIN_VALUE || days > Integer.MAX_VALUE){
				lastActivityString += "";
			}else{
				LocalDate todate = new LocalDate(new Date());

				SimpleDateFormat dateFormat = new SimpleDateFormat(" dd-MMM-yyyy");

				lastActivityString += " "+dateFormat.format(todate.minusDays(days.intValue()).toDate());

			}
		}

		return lastActivityString;
	}

	/**
	 * Returns "-1" when the last active time is -1; otherwise it returns the API text.
	 */
	public static String getLastActivityString(BaseUser baseUser) {

		String lastActivityString = getLastSeenFromAPI(baseUser.getLastActiveTimeText());

		if(baseUser.getLastActiveTime() != -1){
			//user might be online so we need to find its current state
			try {
				String jid = StringHelper.createJid(baseUser.getUserName());
				XMPPTCPConnection connection = ConnectionProvider.getInstance().getConnection();
				if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
					// Presence is only checked for users in the roster, and a Smack, XMPP or null
					// failure keeps the API text.
					Roster roster = ConnectionProvider.getInstance().getRoster();
					RosterEntry entry = roster.getEntry(jid);
					if (entry != null) {
						Presence presence = roster.getPresence(jid);
						if (presence != null && presence.getType() == Presence.Type.available) {
							lastActivityString = "Active";
						}
					}

				}
			} catch (XMPPException | SmackException | NullPointerException e) {
				//presence unknown, keep the value from the API
			}

		}else{
			lastActivityString = "-1";
		}

		return lastActivityString;
	}

	/**
	 * Non-empty text gets the prefix "Active "; empty text becomes just "Active".
	 */
	public static String getLastSeenFromAPI(String lastActiveTimeText) {
		//get last seen from Chat API

		if(!lastActiveTimeText.equals("")){
			lastActiveTimeText = "Active " + lastActiveTimeText;
		}else{
			lastActiveTimeText = "Active";
		}


		return lastActiveTimeText;
	}

	public static String getBucketName (){
		return AWSConstants.COMMON_BUCKET_NAME + AWSConstants.DOT + AWSConstants.USERS;
	}

	/**
	 * Only the userName part before "@" is kept, so "bob@host" with "a.jpg" gives
	 * "bob/received/a.jpg"; the two prefix methods below use userName as given.
	 */
	public static String getKey(String userName, String fileName){
		return userName.split("@")[0] +"/received/"+ fileName;
	}

	public static String getUploadedPrefix(String userName){

		return userName +"/uploaded";
	}

	public static String getKYCPrefix(String userName){

		return userName +"/kyc";
	}

}

/*
 * Holds the shared string and number constants for the whole app, grouped by where they are used:
 * map and web-service URL pieces, XMPP settings, intent action names, Bundle and SharedPreferences
 * keys, display texts, date formats, validation patterns, request codes and tab indices. The class
 * has no state and no logic, so callers only read its public static final fields. URL pieces are
 * meant to be joined by string concatenation, so their leading and trailing slashes and question
 * marks decide whether a joined address is well formed. Several groups reuse the same string or
 * number, so a value is only unique within its own group.
 */
package com.norlavio.android;

/**
 * Every String and primitive field here is a compile-time constant, so javac copies its value into
 * each class that reads it; after changing a value, all callers must be recompiled or they keep
 * the old one.
 */
public class Constants {

	/**
	 * WEB SERVICE CONSTANTS
	 * */
	public static final String MAP_API_URL = "https://maps.googleapis.com/maps/api/";
	/**
	 * Same Google Maps API root as MAP_API_URL but over plain http, so a caller picks the scheme
	 * by choosing the base and then appends the same relative fragments.
	 */
	public static final String MAP_API_URL_NORMAL = "http://maps.googleapis.com/maps/api/";
	/**
	 * The pipe-separated list is passed as one value, so a type is added or removed by editing the
	 * string, keeping a single "|" between neighbours and none at either end.
	 */
	public static final String MAP_PLACE_TYPE = "food|cafe|atm|restaurant|hospital";
	/**
	 * The place and snapshot fragments end with "?", so query parameters are appended straight
	 * after them, for example MAP_API_URL + this + "input=x" gives a complete request path with
	 * its query.
	 */
	public static final String MAP_AUTOCOMPLETE_PLACES_URL = "place/autocomplete/json?";
	public static final String MAP_NEARBY_PLACES_URL = "place/nearbysearch/json?";
	public static final String MAP_DETAILS_PLACES_URL = "place/details/json?";
	public static final String MAP_SNAPSHOT_URL = "staticmap?";

	/**
	 * INTENT FILTERS
	 * */
	public static final String INTENT_FILTER_PRESENCE_UPDATE = "presence_update";
	/**
	 * Values in this group serve as action names; each has to stay distinct from the rest of the
	 * group, because anything matching on the string cannot tell apart two entries that share it.
	 */
	public static final String INTENT_FILTER_XMPP_STATUS_UPDATE = "xmpp_status_update";
	public static final String INTENT_FILTER_PHOTO_DELETED = "photo_deleted";
	public static final String INTENT_FILTER_PROFILE_PHOTO_UPDATED = "photo_updated";
	public static final String INTENT_FILTER_INVALID_SEED = "invalid_seed";
	public static final String INTENT_FILTER_INVALID_SESSION = "invalid_session";
	public static final String INTENT_FILTER_INVALID_STATUS = "invalid_status";
	public static final String INTENT_FILTER_REFRESH_CONNECTION_LIST = "presence_refresh";
	public static final String INTENT_FILTER_REFRESH_GIFT_LIST = "gift_refresh";
	public static final String INTENT_FILTER_CONVERSATION_LIST_UPDATE = "conversation_refresh";
	public static final String INTENT_FILTER_CONVERSATIONS_LIST_UPDATE = "conversations_refresh";
	public static final String INTENT_FILTER_CONNECTION_REQUEST_EVENT = "connection_request_event";
	public static final String INTENT_FILTER_CONNECTION_REQUEST_SENT_EVENT = "connection_request_sent_event";
	public static final String INTENT_FILTER_DISCONNECT_EVENT = "disconnect_event";
	public static final String INTENT_FILTER_PROFILE_PHOTO_UPDATE = "profile_photo_update";
	public static final String INTENT_FILTER_TUTORIAL_FRAGMENT_CLOSED = "tutorial_closed";
	public static final String INTENT_FILTER_NOTIFICATION_RECEIVED = "notification_received";
	public static final String INTENT_FILTER_PROFILE_NAME_UPDATED = "profile_name_updated";
	public static final String INTENT_FILTER_NOTIFICATION_BADGE_REFRESH = "notification_badge_refresh";
	public static final String INTENT_FILTER_PIN_VALIDATION = "pin_validation";
	public static final String INTENT_FILTER_MASK_DRAWN_EVENT = "mask_drawn";
	/**
	 * Holds the same text as BUNDLE_CAN_TRADE; an action name and an extra key sit in separate
	 * namespaces, so the match does not clash.
	 */
	public static final String INTENT_FILTER_CAN_TRADE = "can_trade";
	public static final String INTENT_FILTER_AUTO_SUBSCRIBE = "auto_subscribe";
	public static final String INTENT_FILTER_AUTO_SUBSCRIBE_REDIRECT = "auto_subscribe_redirect";

	/**
	 * BUNDLE CONSTANTS
	 * */
	public static final String BUNDLE_USERNAME = "username";
	public static final String BUNDLE_JID = "jid";
	public static final String BUNDLE_PRESENCE_STATUS = "presence_status";
	public static final String BUNDLE_XMPP_CONNECTION_STATUS = "xmpp_connection_status";
	public static final String BUNDLE_PATH = "path";
	public static final String BUNDLE_PROFILE_NAME = "profileName";
	public static final String BUNDLE_DETAILS = "trade_details";
	public static final String BUNDLE_IS_PROFILE_PIC = "is_profile_pic";
	public static final String BUNDLE_IS_REDIRECT = "is_redirect";
	public static final String BUNDLE_KEY_TOPUP = "bundle_key_topup";
	public static final String BUNDLE_MESSAGE = "message";
	public static final String BUNDLE_MESSAGE_COUNT = "message_count";
	public static final String BUNDLE_NOTIFICATION_RECEIVED = "notification_received";
	public static final String BUNDLE_PIN_SUCCESS = "pin_check";
	public static final String BUNDLE_UPDATE_PROMPT_TITLE = "title";
	/**
	 * Same key as BUNDLE_MESSAGE, so a Bundle that receives both gets only the value put last.
	 */
	public static final String BUNDLE_UPDATE_PROMPT_MESSAGE = "message";
	public static final String BUNDLE_UPDATE_PROMPT_POSITIVE = "positive";
	public static final String BUNDLE_UPDATE_PROMPT_NEGATIVE = "negative";
	public static final String BUNDLE_MASKED_PREVIEW_PATH = "masked_preview_path";
	public static final String BUNDLE_IMAGE_DATA = "image_data";
	public static final String BUNDLE_IMAGE_KEY = "image_key";
	public static final String BUNDLE_CAN_TRADE = "can_trade";
	public static final String BUNDLE_OLD_PASSWORD = "old_password";
	public static final String BUNDLE_FORCED_PASSWORD_CHANGE = "forced_password_change";
	public static final String BUNDLE_TRADE_ALLOWED = "trade_allowed";
	public static final String BUNDLE_LATITUDE = "latitude";
	public static final String BUNDLE_LONGITUDE = "longitude";
	public static final String BUNDLE_DATA_TYPE = "data";

    /**
     * QR CONSTANTS
     * */
    public static final String QR_DATA = "qr_data";

	/**
	 * REQUEST CODES
	 * */
	public static final int REQUEST_IMAGE_FROM_GALLERY = 1;
	/**
	 * Request codes in this group differ from one another and from
	 * CONNECTION_FAILURE_RESOLUTION_REQUEST (9000), so a result handler can tell which request
	 * returned by comparing the code alone.
	 */
	public static final int REQUEST_IMAGE_CAPTURE = 3;
	public static final int REQUEST_VIDEO_CAPTURE = 4;
	public static final int REQUEST_CROP_IMAGE = 5;
	/**
	 * 6969 and 8050 both fit in 16 bits, which matters because Android rejects larger request
	 * codes when the request is started from a support FragmentActivity.
	 */
	public static final int REQUEST_CODE_MASKED_PREVIEW = 6969;
	public static final int REQUEST_CODE_CONFIRM_PIN = 8050;

	public static final String CONTACT = "contact";
	public static final String NO_PHOTO = "no_photo";
	public static final int SEND_VIDEO_FLAG = 2;
	public static final int SECRET_GIFT_FLAG = 10;

	/**
	 * The directory name carries slashes on both sides, so it goes between a storage root and a
	 * file name without extra separators: root + "/Cheers/" + "a.jpg".
	 */
	public static final String EXTERNAL_CHEERS_MEDIA_DIR = "/Cheers/";

	/**
	 * TRADE STATUS STRINGS
	 * */
	public static final String TRADE_COMPLETE_RECEIVER = "Contents received and paid";

	/**
	 * Sender and receiver get different completion texts, so the same trade reads differently
	 * depending on which side shows it.
	 */
	public static final String TRADE_COMPLETE_SENDER = "Contents sent and paid";

	public static final String TRADE_DOWNLOAD_FAILED = "Download failed";

	public static final String TRADE_FAILED = "Trade failed";
	/**
	 * Holds the same text as TRADE_FAILED, so anything that shows or compares the text treats the
	 * two statuses as one.
	 */
	public static final String TRADE_NOT_SUPPORTED = "Trade failed";

	public static final String TRADE_OFFER_SENT = "Offer sent";
	public static final String TRADE_OFFER_ACCEPTED = "Offer accepted";
	public static final String TRADE_OFFER_DECLINED = "Offer declined";
	public static final String TRADE_OFFER_RECEIVED = "Offer received";
	public static final String TRADE_OFFER_PRICE = "Offered price";
	/**
	 * The trailing colon has no following space, so whatever is appended needs its own leading
	 * space.
	 */
	public static final String TRADE_TRANSACTION_LABEL = "Transaction:";

	/**
	 * FILE CONSTANTS
	 * */
	public static final String DB_CHEERS_CITIES = "cheers_cities.sqlite";
	public static final String DB_CHEERS_DATA = "cheers_data.sqlite";
	/**
	 * 10485760 is 10 × 1024 × 1024, ten mebibytes in bytes; as a double it compares against
	 * fractional sizes with no cast.
	 */
	public static final double FILE_SIZE_LIMIT = 10485760.0d;
	public static final double DURATION_LIMIT = 15.0d;
	public static final int SLEEP_TIME = 150;
	public static final int RETRIEVE_TRIES = 5;
	public static final int INSERT_TRIES = 5;
	public static final int LOCATION_TRIES = 30;

	/**
	 * XMPP CONSTANTS
	 * */
	public static final String IM_HOST = "im.chatapp.example";
	/**
	 * 443 is the standard HTTPS port, reused here for the messaging connection.
	 */
	public static final int IM_PORT = 443;
	public static final int IM_CONNECTION_TIMEOUT = 1000;
	/**
	 * A reply may take five times as long as the connection attempt (5000 against 1000) before it
	 * is given up.
	 */
	public static final int IM_PACKETREPLY_TIMEOUT = 5000;
	public static final String IM_RESOURCE = "CheersMobile";
	public static final String IM_SERVICE = "imclient";
	/**
	 * The namespace and element name work as a pair; a custom extension is matched only when both
	 * agree with what the server sends.
	 */
	public static final String IM_SCREENNAME_NAMESPACE = "cheers:screen-name";
	public static final String IM_SCREENNAME_ELEMENT_NAME = "screenname";
	/**
	 * Together with IM_OFFLINE_ELEMENT_NAME, this namespace identifies the XMPP delayed-delivery
	 * element that marks a message stored and sent later.
	 */
	public static final String IM_OFFLINE_NAMESPACE = "urn:xmpp:delay";
	public static final String IM_OFFLINE_ELEMENT_NAME = "delay";
	public static final String IM_QUERY = "query";
	/**
	 * The server stores privacy lists by name, so renaming this refers to a different list and
	 * leaves entries saved under the old name behind.
	 */
	public static final String IM_PRIVACY_LIST_NAME = "blocked_list";
	/**
	 * Trade IQ packets use this namespace, and their state and token travel in the attributes
	 * named by the next two fields.
	 */
	public static final String IM_TRADE_NAMESPACE = "jabber:iq:trade";
	public static final String IM_TRADE_IQ_ATTRIBUTE_STATUS = "status";
	public static final String IM_TRADE_IQ_ATTRIBUTE_TOKEN = "token";

	/**
	 * WEB SERVICE CONSTANTS
	 * */
	public static final String WS_HOST = "api.chatapp.example";// main domain
	/**
	 * The web services run on this port rather than the default HTTPS port, so a base URL must
	 * state it explicitly.
	 */
	public static final int WS_PORT = 7443;
	/**
	 * Both service roots end with "/" while the endpoint paths below start without one, so
	 * "cheersuserservice/" + "user/login" gives "cheersuserservice/user/login".
	 */
	public static final String WS_SERVICE = "cheersuserservice/";
	public static final String WS_WALLET = "cheerspaymentservice/";
	public static final String WS_SERVICE_LOGIN = "user/login";
	public static final String WS_SERVICE_REGISTER_CREATE = "registration/createUser";
	public static final String WS_SERVICE_FORGOT_PASSWORD = "user/forgotPassword";
	public static final String WS_SERVICE_UPDATE_PASSWORD = "user/updatePassword";
	public static final String WS_SERVICE_USER_PROFILE_CREATE = "userProfile/create";
	public static final String WS_SERVICE_USER_PROFILE_UPDATE = "userProfile/update";
	public static final String WS_SERVICE_USER_SETTINGS_GET = "userSettings/get";
	public static final String WS_SERVICE_USER_SETTINGS_UPDATE = "userSettings/update";
	public static final String WS_SERVICE_WALLET_GET = "wallet/get";
	public static final String WS_SERVICE_WALLET_PRICE_HISTORY = "wallet/price/history";
	public static final String WS_SERVICE_WALLET_TRANSACTION_HISTORY = "wallet/transaction/history";
	public static final String WS_SERVICE_WALLET_TRANSACTION_HISTORY_EMAIL = "wallet/transaction/history/email";
	public static final String WS_SERVICE_WALLET_ADVANCED_ACTIVATION = "wallet/processphoto";
	public static final String WS_SERVICE_WALLET_PAYMENT_METHODS = "wallet/paymentMethod/get";
	public static final String WS_SERVICE_GIFTS = "gift/get";
	public static final String WS_SERVICE_GIFT_BY_ID = "gift/getById";
	public static final String WS_SERVICE_GIFT_CATEGORIES = "gift/categories/get";
	/**
	 * The initiate and accept paths end with "/" so a further segment can follow at once, unlike
	 * the bare segment names "trade", "gift", "photo", "video" and "voice" below.
	 */
	public static final String WS_SERVICE_TRADE_INIT = "trades/initiate/";
	public static final String WS_SERVICE_TRADE_ACCEPT = "trades/accept/";
	public static final String WS_SERVICE_TRADE = "trade";
	public static final String WS_SERVICE_TRADE_GIFT = "gift";
	public static final String WS_SERVICE_TRADE_PHOTO = "photo";
	public static final String WS_SERVICE_TRADE_VIDEO = "video";
	public static final String WS_SERVICE_TRADE_VOICE = "voice";
	public static final String WS_SERVICE_PUSH_TOKEN_REGISTRATION = "pushtoken/register";
	public static final String WS_SERVICE_SEARCH_NEARBY = "search/nearbyUser";
	/**
	 * Nearby search has a separate endpoint for callers without a session, alongside the
	 * authenticated WS_SERVICE_SEARCH_NEARBY.
	 */
	public static final String WS_SERVICE_SEARCH_NEARBY_GUEST = "search/nearbyUserUnauth";
	public static final String WS_SERVICE_SEARCH_USER = "search/user";
	public static final String WS_SERVICE_SEARCH_USER_BY_USERNAME = "search/userbyusername";
	public static final String WS_SERVICE_SEARCH_USER_BY_EMAIL = "search/userbyemail";
	public static final String WS_SERVICE_UPDATE_USER_LOG = "userProfile/updateUserLogs";
	public static final String WS_SERVICE_PAYMENT_TOPUP = "payments/topup";
	public static final String WS_SERVICE_PAYMENT_CASHOUT = "payments/cashout";
	public static final String WS_SERVICE_USER_STATUS_BLOCK = "userStatus/block";
	public static final String WS_RESEND_EMAIL_VERIFICATION = "user/resendActivation";
	public static final String WS_SERVICE_USER_CHANGE_EMAIL = "user/updateEmail";
	public static final String WS_SERVICE_KYC_CREATE = "kyc/create";
	public static final String WS_SERVICE_KYC_GET = "kyc/get";
	public static final String WS_SERVICE_KYC_UPDATE = "kyc/update";
	public static final String WS_SERVICE_PAYMENTS_ORDER_MASTERCARD = "payments/order-mastercard";
	public static final String WS_SERVICE_PAYMENTS_ACTIVATE_MASTERCARD = "payments/activate-mastercard";
	public static final String WS_SERVICE_PAYMENTS_LOAD_MASTERCARD = "payments/load-mastercard";
	public static final String WS_SERVICE_PAYMENTS_CASHOUT_MASTERCARD = "payments/cashout-mastercard";

	/**
	 * LOOKUP TABLE CONSTANTS
	 * */
	public static final String LOOKUP_TABLE_CITY = "city";
	/**
	 * These names select rows or tables in lookup data; a change has to match the name stored in
	 * the data exactly.
	 */
	public static final String LOOKUP_TABLE_STATUS = "status";
	public static final String LOOKUP_TABLE_GENDER = "gender";
	public static final String LOOKUP_TABLE_PROFILE_NAME = "profile_name";
	public static final String LOOKUP_TABLE_PRIVACY_PERMISSION = "privacy_permission";

	/**
	 * APP WIDE CONSTANTS
	 * */
	public static final int THUMBNAIL_SIZE = 85;
	public static final int PROFILE_THUMBNAIL_SIZE = 400;
	public static final int MESSAGING_THUMBNAIL_SIZE = 130;
	public static final int IMAGE_ATTACHMENT_SIZE = 480;
	public static final int IMAGE_QUALITY = 70;
	public static final int LIMITS_AGE = 18;

	/**
	 * MARKERS
	 * */
	public static final String MARKER_DELIVERED = "Delivered";
	public static final String MARKER_PENDING = "Pending";
	public static final String MARKER_SENT = "Sent";
	public static final String MARKER_RECEIVED = "Received";
	public static final String MARKER_SENDING_FAILED = "Failed";

	// notification markers
	public static final String MARKER_PUSH_MESSAGE = "Message from ";
	public static final String MARKER_BIRTHDAY_NOTIFICATION = "Birthday Notification";
	/**
	 * Sent and received gift texts end with a space so the amount can be appended directly: this +
	 * "50" reads "Gift sent for PHP 50".
	 */
	public static final String MARKER_GIFT_SENT = "Gift sent for PHP ";
	public static final String MARKER_GIFT_RECEIVED = "Gift received for PHP ";
	public static final String MARKER_GIFT_AMOUNT = "gift_amount";
	public static final String MARKER_TRADE_COMPLETE = "trade_complete";
	public static final String MARKER_TRADE_OFFER = "offer_sent";
	public static final String MARKER_USER_ON_CHAT = "user_on_chat";

	// image markers
	public static final String MARKER_DOWNLOAD_CONTENT_EXPIRED = "Download Failed - Content expired.";
	public static final String MARKER_DOWNLOAD_FAILED = "Download Failed - Click to retry.";
	public static final String MARKER_MAIN_ATTACHMENT_UPLOAD_FAILED = "Upload Content Failed";
	public static final String MARKER_UPLOAD_FAILED = "Upload Failed";

	// presence markers
	public static final String MARKER_PRESENCE_TYPING = "Typing...";
	public static final String MARKER_PRESENCE_AVAILABLE = "Online";
	public static final String MARKER_PRESENCE_HIDDEN = "Hidden";

	// gift markers
	public static final String MARKER_GIFT_INIT_LOADED = "gift_loaded";

	// shared pref markers
	public static final String MARKER_PUSH_COUNT = "push_count_";
	/**
	 * Keys ending in "_" are prefixes; a per-item id is appended to make one key per item, so
	 * "push_count_" + "42" keeps a separate count for id 42.
	 */
	public static final String MARKER_PUSH_USER = "push_user_";
	/**
	 * Despite its likeness to MARKER_PUSH_USER, this is a complete key with no trailing "_", so
	 * nothing is appended to it.
	 */
	public static final String MARKER_PUSH_USER_CLEAR = "push_user_clear";
	public static final String MARKER_MESSAGE_RECIPIENT = "message_recipient";
	/**
	 * Drafts and counts are kept per conversation by appending an id to these prefixes, so each
	 * conversation keeps its own saved text and number.
	 */
	public static final String MARKER_MESSAGE_DRAFT = "message_draft_";
	public static final String MARKER_MESSAGE_COUNT = "message_count_";
	public static final String MARKER_LAST_TAB = "last_tab";
	public static final String MARKER_LAST_PEOPLE_TAB = "last_people_tab";
	public static final String MARKER_LAST_ID = "push_id";
	public static final String MARKER_LAST_FOUR = "last_four";
	public static final String MARKER_VMONEY_EMAIL = "vmoney_email";
	public static final String MARKER_LAST_UPDATE_DATE = "last_update_date";
	public static final String MARKER_WALLET_PREPAID_CURRENCY = "wallet_currency";
	public static final String MARKER_WALLET_PREPAID_INITIAL_FEE = "initial_fee";
	public static final String MARKER_WALLET_PREPAID_ANNUAL_FEE = "annual_fee";
	public static final String MARKER_PIN_STARTUP = "check_startup";
	public static final String MARKER_PIN_WALLET = "check_wallet";
	public static final String MARKER_PIN_TRANSACTION = "check_transaction";
	public static final String MARKER_LOGIN_METHOD = "login_method";
	public static final String MARKER_VERSION_NAME = "version_name";
	public static final String MARKER_LOCATION_UPDATES = "location_updates_on";
	public static final String MARKER_MESSAGE_RECIPIENT_GENDER = "recipient_gender";

	/**
	 * SHARED PREFERENCES CONSTANTS
	 * */
	public static final String SHARED_PREFS = "cheers_data";
	/**
	 * Search keys start with "search_" and nearby keys with "nearby_", so both filter sets can
	 * live in one preferences store without overwriting each other.
	 */
	public static final String SEARCH_FILTERS_INCLUDE_MALE = "search_male";
	public static final String SEARCH_FILTERS_INCLUDE_FEMALE = "search_female";
	public static final String SEARCH_FILTERS_INCLUDE_TRANSGENDER = "search_trans";
	public static final String SEARCH_FILTERS_START_AGE = "search_start_age";
	public static final String SEARCH_FILTERS_END_AGE = "search_end_age";
	public static final String SEARCH_FILTERS_LAST_SEEN = "search_last_seen";
	public static final String SEARCH_FILTERS = "search_filters_prefs";

	public static final String NEARBY_FILTERS = "nearby_filters_prefs";
	/**
	 * NEARBY_FILTERS_INCLUDE_ALL sits alongside the three gender flags as a separate key, so it is
	 * stored independently of them.
	 */
	public static final String NEARBY_FILTERS_INCLUDE_MALE = "nearby_male";
	public static final String NEARBY_FILTERS_INCLUDE_FEMALE = "nearby_female";
	public static final String NEARBY_FILTERS_INCLUDE_TRANSGENDER = "nearby_trans";
	public static final String NEARBY_FILTERS_INCLUDE_ALL = "nearby_show_all";

	public static final String SECURITY_PIN = "security_pin";
	public static final String PIN_KEY = "pin_key";

	public static final String KEY_NAME = "name";
	public static final String KEY_EMAIL = "email";

	public static final String USER_PROFILE = "user_profile";
	public static final String PROFILE_CURRENT = "currentProfile";
	public static final String PROFILE_THUMBNAIL = "thumbnail";

	/**
	 * CONVERSATION CONSTANTS
	 * */
	public static final String CONVERSATIONS = "conversations";
	public static final String FROM_GIFTS = "from_gifts";
	public static final String PREPAID_RESPONSE = "prepaid_response";
	public static final String HAS_WALLET_PIN = "has_wallet_pin";
	public static final String IS_CONNECTED = "is_connected";
	public static final String AUTO_SAVE = "auto_save";
	public static final String IS_FIRST_TIME = "is_first_time";
	public static final String SEEN_INTRO = "seen_intro";
	public static final String HEADER_TODAY = "Today";
	public static final String HEADER_YESTERDAY = "Yesterday";
	public static final String WITH_PHOTO = "with_photo";
	public static final String KILOMETER_UNIT = "km";
	public static final String METER_UNIT = "m";
	public static final String LAST_TRADE_AMOUNT = "last_trade_amount";
	public static final String LAST_TRANSACTION_PRICE = "last_transaction_price";
	/**
	 * "hh" is the 12-hour clock and "a" the AM/PM marker, so a quarter past three in the afternoon
	 * prints as "03:15 PM".
	 */
	public static final String DATEFORMAT_TIME_SHORT = "hh:mm a";
	/**
	 * 24-hour, zero-padded, biggest unit first, so strings in this format sort in time order when
	 * compared as text.
	 */
	public static final String DATEFORMAT_LONG = "yyyy-MM-dd HH:mm:ss";
	public static final String LASTSEEN_ACTIVE = "Active";
	public static final String LASTSEEN_LASTSEEN = "Last Seen:";
	/**
	 * Starts with a space so it can follow LASTSEEN_LASTSEEN, giving "Last Seen:" then a space and
	 * a day-month-year with a short month name.
	 */
	public static final String LASTSEEN_DATEFORMAT = " dd-MMM-yyyy";
	public static final String LASTSEEN_LESS_THAN_AN_HOUR = " less than an hour ago";
	public static final String LASTSEEN_AN_HOUR = " an hour ago";
	/**
	 * The relative-time suffixes start with a space so a number goes straight in front: "3" + this
	 * gives "3 hours ago".
	 */
	public static final String LASTSEEN_HOURS = " hours ago";
	public static final String LASTSEEN_MOMENTS_AGO = " moments ago";
	public static final String LASTSEEN_DAY_AGO = " day ago";
	public static final String LASTSEEN_DAYS_AGO = " days ago";
	public static final String LASTSEEN_YESTERDAY = " yesterday";

	/**
	 * VALIDATION CONSTANTS
	 * */
	/* Minimum app launch / install days to show rate app dialog */
	public static final int APP_RATE_MIN_LAUNCH = 10;
	public static final int APP_RATE_MIN_DAYS = 7;
	/**
	 * The first character must be a letter or digit; after that letters, digits, "_" and spaces
	 * may follow, so "Bob 2" matches and "_bob" or " bob" do not.
	 */
	public static final String PROFILE_NAME_PATTERN = "^[a-zA-Z0-9][a-zA-Z0-9_ ]*$";
	/**
	 * Wants at least eight characters, at least one letter and at least one digit, ending in
	 * letters and digits only: "abcdefg1" matches, "abcdefgh" fails for lack of a digit, "abc123"
	 * fails as too short.
	 */
	public static final String PASSWORD_PATTERN = "^.*(?=.{8,})(?=.*[A-Za-z])(?=.*[0-9])[a-zA-Z0-9]+$";

	/**
	 * GCM
	 */
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";

	/**
	 * FLURRY
	 */
	public static final String FLURRY_API_KEY = "YOUR_FLURRY_API_KEY";

	/**
	 * Update interval constants
	 */
	// Milliseconds per second
	public static final int MILLISECONDS_PER_SECOND = 1000;

	// The update interval in seconds
	public static final int UPDATE_INTERVAL_IN_SECONDS = 300;

	// Update interval in milliseconds
	public static final long UPDATE_INTERVAL = MILLISECONDS_PER_SECOND
			* UPDATE_INTERVAL_IN_SECONDS;

	// Fastest update interval in seconds
	public static final int FASTEST_INTERVAL_IN_SECONDS = 1;

	// Fastest update interval in milliseconds
	public static final long FASTEST_INTERVAL = MILLISECONDS_PER_SECOND
			* FASTEST_INTERVAL_IN_SECONDS;

	/**
	 * Tab positions
	 */
	public static final int MARKER_HOME_TAB = 0;
	/**
	 * Values are not in declaration order: home 0, wallet 1, messages 2, connect 4; no tab in this
	 * group uses 3.
	 */
	public static final int MARKER_CONNECT_TAB = 4;
	public static final int MARKER_MESSAGES_TAB = 2;
	public static final int MARKER_WALLET_TAB = 1;

	/**
	 * Connection states run 0 to 7 with no gaps or repeats, so each state has exactly one number.
	 */
	public static final int MARKER_APP_CONNECTING = 0;
	public static final int MARKER_APP_CONNECTED = 1;
	public static final int MARKER_APP_AUTHENTICATED = 2;
	public static final int MARKER_APP_CONNECTION_CLOSED = 3;
	public static final int MARKER_APP_CONNECTION_CLOSEDONERROR = 4;
	public static final int MARKER_APP_RECONNECTING = 5;
	public static final int MARKER_APP_RECONNECTION_SUCCESSFUL = 6;
	public static final int MARKER_APP_RECONNECTION_FAILED = 7;

	/**
	 * Fragment positions
	 */
	public static final int MARKER_PEOPLE_CONNECTED_TAB = 0;
	/**
	 * These indices count from 0 again and overlap the main tab numbers above (0 to 2 repeat), so
	 * a value means nothing unless it is known which set it belongs to.
	 */
	public static final int MARKER_PEOPLE_NEARBY_TAB = 1;
	public static final int MARKER_PEOPLE_SEARCH_TAB = 2;
	public static final int MARKER_PEOPLE_TAB = 3;

	/**
	 * Play Service settings
	 */
	public static final int CONNECTION_FAILURE_RESOLUTION_REQUEST = 9000;

	/**
	 * Notification Constants
	 */
	public static final int NOTIFICATION_MESSAGE = 1;
	/**
	 * Each notification kind has its own number, so one kind is never mistaken for another.
	 */
	public static final int NOTIFICATION_CONNECTION_REQUEST = 2;
	public static final int NOTIFICATION_BIRTHDAY = 3;

	// HTTP connection and socket timeouts
	public static final int CONNECTION_TIMEOUT = 2000;
	/**
	 * Reading a response may take ten times as long as opening the connection (20000 against
	 * 2000).
	 */
	public static final int SOCKET_TIMEOUT = 20000;

	/**
	 * Team account user name
	 */
	public static final String CHEERS_TEAM_USER_NAME = "6cca84563db7f738733245e840705ff1";

	/**
	 * Wallet Payment Method
	 * */
	public static final String PAYMENT_LOGO_KEY = "prepaid_card.png";
	public static final String PAYMENT_METHOD_TITLE = "Prepaid MasterCard";
	public static final String PAYMENT_METHOD_SUBTITLE = "add funds at real time to your Prepaid MasterCard";

	public static final String TAB_TO_SHOW = "tab_to_show";
	/**
	 * This numbering is separate from the MARKER_*_TAB values: 2 means the connection request tab
	 * here but the messages tab in MARKER_MESSAGES_TAB, so the two sets must not be mixed.
	 */
	public static final int TAB_CONNECTION_REQUEST = 2;
	public static final int TAB_MESSAGES = 3;

	public static final String DIALOG_HEIGHT = "dialog_height";

	public static final int MIN_TRADE_AMOUNT = 10;
	/**
	 * Trade amounts are bounded by MIN_TRADE_AMOUNT below and this value above; the limits apply
	 * only where a caller checks them.
	 */
	public static final int MAX_TRADE_AMOUNT = 3000;
}

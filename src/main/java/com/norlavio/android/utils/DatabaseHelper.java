/*
 * Keeps the app's local data in one SQLite file through SQLiteOpenHelper: conversations with their
 * trade state, user profiles, lookup lists, notifications, gifts and their frame images, contacts,
 * profile-name mappings, profile pictures, notification counters and downloads. Each method gets
 * the database from getReadableDatabase or getWritableDatabase, builds SQL from the column-name
 * constants, and copies cursor rows onto model objects one column at a time. Upserts follow one
 * pattern: a get method looks the row up by its key, then an update or insert method writes it,
 * and several update methods re-read the row to return it. onCreate builds the schema with IF NOT
 * EXISTS statements, and onUpgrade reuses it after altering and rebuilding older tables. The data
 * methods open no transactions of their own, so each insert, update or delete commits by itself.
 */
package com.norlavio.android.utils;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDatabaseLockedException;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

import com.norlavio.android.models.CheersDownload;
import com.norlavio.android.models.Conversation;
import com.norlavio.android.models.DownloadStatus;
import com.norlavio.android.models.Notification;
import com.norlavio.android.models.NotificationType;
import com.norlavio.android.models.ProfileNameMapping;
import com.norlavio.android.models.S3ProfilePic;
import com.norlavio.android.models.TransactionStatus;
import com.norlavio.android.models.UserProfile;
import com.norlavio.android.models.api.BaseUser;
import com.norlavio.android.models.api.Currency;
import com.norlavio.android.models.api.NotificationTracker;
import com.norlavio.android.models.api.ResponseObject;
import com.norlavio.android.models.api.gift.CheersGift;
import com.norlavio.android.models.api.gift.CheersGiftCategory;
import com.norlavio.android.models.api.gift.CheersGiftFrame;
import com.norlavio.android.utils.data.UserProfileProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

public class DatabaseHelper extends SQLiteOpenHelper {

    private static final String TAG = DatabaseHelper.class.getName();

    // All Static variables
    // Database Version
    private static final int DATABASE_VERSION = 5;

    // Database Name
    private static final String DATABASE_NAME = "cheers_data.sqlite";

    // Conversation table name
    private static final String TABLE_CONVERSATION = "conversations";
    /**
     * onUpgrade drops this table when the file comes from a version below 3, and onCreate then
     * creates it again with no rows, so downloads stored in those older files are not carried
     * over.
     */
    private static final String TABLE_DOWNLOADS = "downloads";

    // User Profile table name
    private static final String TABLE_USER_PROFILE = "user_profile";

    // Notifications table name
    private static final String TABLE_NOTIFICATIONS = "notifications";

    // Gift & Gift Categories table name
    private static final String TABLE_GIFTS = "gifts";
    /**
     * Holds one row per frame image, tied to gifts only by the gift_id value. No foreign key links
     * the two tables, so deleting a gift leaves its frames until deleteGiftFrames removes them.
     */
    private static final String TABLE_GIFT_FRAMES = "gift_frames";
    /**
     * category_id has no UNIQUE constraint here, so the lookup populateGiftCategory makes before
     * choosing update or insert is what keeps one row per category.
     */
    private static final String TABLE_GIFT_CATEGORIES = "gift_categories";

    // Contacts table name
    private static final String TABLE_CONTACTS = "contacts";

    // Lookup table names
    private static final String TABLE_GENDER = "gender";
    /**
     * The status table shares the id, key and value layout of gender, city and privacy_permission.
     * That shared layout is what lets populateLookupArray, getLookupArray and wipeLookupContent
     * work on any of the four by table name. Outside onCreate, these tables are reached only
     * through that tableName parameter.
     */
    private static final String TABLE_STATUS = "status";
    /**
     * Has the same text as KEY_CITY_NAME, the contacts column. No query here joins the two:
     * contacts store the city text directly.
     */
    private static final String TABLE_CITY = "city";
    private static final String TABLE_PRIVACY_PERMISSION = "privacy_permission";

    // Profile Name Mapping table name
    private static final String TABLE_PROFILENAME_LOOKUP= "profile_name";

    // Profile pictures table name
    private static final String TABLE_USER_PICS = "user_pics";

    // Notification tracker table name
    private static final String TABLE_NOTIFICATION_TRACKER = "notification_tracker";

    // Conversation Table Columns names
    private static final String KEY_ID_PRIMARY = "id";
    /**
     * Used as a column in conversations, downloads, contacts, notifications and user_pics. Most
     * queries on those tables filter on it, which keeps one owner's rows apart from another's.
     */
    private static final String KEY_OWNER = "owner";
    private static final String KEY_TO = "to_user";
    private static final String KEY_TO_NAME = "to_user_name";
    /**
     * getPendingTradesByTag and getPendingUploadsByTag match this column with LIKE owner%, so a
     * row counts as sent by the owner when from_user begins with the owner string.
     */
    private static final String KEY_FROM = "from_user";
    private static final String KEY_FROM_NAME = "from_user_name";
    private static final String KEY_SUBJECT = "subject";
    private static final String KEY_BODY = "body";
    /**
     * Holds whatever string Conversation.getDate or updateConversationTradeStatus supplies.
     * getLastConversationByTag takes MAX of this column and sorts on it as text, so the string
     * format decides which row counts as latest: unpadded numbers put 10 before 9.
     */
    private static final String KEY_DATE = "date";
    /**
     * The column name status is also used by KEY_STATUS_NAME in contacts. In conversations, the
     * pending queries compare it with = against the literal Pending, which is case-sensitive.
     */
    private static final String KEY_STATUS = "status";
    /**
     * insertConversation and updateConversation write it in the StringHelper.removeClient form.
     * Exact lookups compare it with =, while the list and delete methods treat the given tag as a
     * prefix through LIKE.
     */
    private static final String KEY_TAG = "tag";
    private static final String KEY_PROFILE_NAME = "profile_name";
    /**
     * UNIQUE in conversations, so a second insert with a packet id already stored fails and
     * db.insert returns -1. createConversation's lookup also matches the tag, so a packet id
     * stored under another tag still ends in that failure. In downloads the same column has no
     * constraint.
     */
    private static final String KEY_PACKET_ID = "packet_id";
    private static final String KEY_ATTACHMENTS_PATH = "attachments_path";
    /**
     * Second lookup key for conversations, next to the tag. updateConversationTradeStatus,
     * updateConversationAttachment and getConversationByTagAndTradeToken all match tag and token
     * exactly.
     */
    private static final String KEY_TRADE_TOKEN = "trade_token";
    /**
     * Holds a TransactionStatus name string. getPendingTradesByTag treats four of these names as
     * open trades.
     */
    private static final String KEY_TRADE_STATUS = "trade_status";
    private static final String KEY_TRADE_DETAILS = "trade_details";
    /**
     * Same text as KEY_GIFT_FILENAME. In the downloads table it stores the key of a
     * CheersDownload.
     */
    private static final String KEY_FILENAME = "filename";
    /**
     * In downloads, holds the getMessageType value of the download's type object.
     */
    private static final String KEY_TYPE = "type";
    /**
     * Set from StringHelper.getDateNow on insert. updateConversation and updateContact rewrite it
     * too, so on those rows it records the last write rather than the first.
     */
    private static final String KEY_CREATED_AT = "created_at";

    // User Profile Table Column names
    private static final String KEY_EMAIL = "email";
    private static final String KEY_DEVICE_ID = "device_uid";
    private static final String KEY_USER_NAME = "user_name";
    private static final String KEY_PASSWORD = "password";
    private static final String KEY_ACCESS_TOKEN = "access_token";
    private static final String KEY_ACCESS_CODE = "access_code";
    /**
     * Declared DATETIME, but it holds the string StringHelper.getDateTime makes from the profile's
     * timestamp. Readers pass that text back through StringHelper.getDateTime to get the timestamp
     * again.
     */
    private static final String KEY_BIRTHDAY = "birthday";
    /**
     * gender_id, status_id and city_id hold the UserProfile values as text. No constraint ties
     * them to the lookup tables.
     */
    private static final String KEY_GENDER_ID = "gender_id";
    private static final String KEY_STATUS_ID = "status_id";
    private static final String KEY_CITY_ID = "city_id";
    /**
     * The seven permission columns starting here are TEXT and are copied as strings in both
     * directions. This class gives their values no meaning.
     */
    private static final String KEY_SHOW_PHOTO = "show_photo";
    private static final String KEY_SHOW_LAST_ACTIVE = "show_last_active";
    private static final String KEY_ACCEPT_MESSAGE = "accept_message";
    private static final String KEY_ACCEPT_GIFT = "accept_gift";
    private static final String KEY_ACCEPT_TRADE = "accept_trade";
    private static final String KEY_SEARCH = "search";
    private static final String KEY_ANNOUNCE_BIRTHDAY = "announce_birthday";
    private static final String KEY_PROFILE_PIC_PATH = "profile_pic_path";
    /**
     * An INTEGER flag: loginUserProfile writes 1, logoutUserProfile writes 0, and
     * getLoggedInUserProfile selects rows where it equals 1.
     */
    private static final String KEY_IS_LOGGED_IN = "is_logged_in";
    /**
     * Copied with put and getInt by the profile writers and readers. No method here changes it on
     * its own.
     */
    private static final String KEY_IS_PROFILE_PIC_UPDATED = "is_profile_pic_updated";
    /**
     * createUserProfile writes it and every profile reader reads it. updateUserProfile leaves it
     * out of its values, so an update keeps whatever is stored.
     */
    private static final String KEY_PROFILE_STATUS = "profile_status";
    private static final String KEY_ABOUT_ME = "about_me";
    /**
     * Added to existing tables by the upgrade to 5, and part of CREATE_TABLE_USER_PROFILE for
     * new installs.
     */
    private static final String KEY_LOGIN_TYPE = "login_type";
    /**
     * Added by the same upgrade step as login_type. All profile writers and readers copy it as
     * text.
     */
    private static final String KEY_SEED = "seed";

    // Notification Table Column names
    private static final String KEY_NOTIFICATION_TYPE = "notification_type";
    /**
     * Set to now together with created_at when a notification is inserted. Readers copy this
     * column, not created_at, into Notification.setDateCreated.
     */
    private static final String KEY_UPDATED_AT = "updated_at";
    private static final String KEY_JID = "jid";
    private static final String KEY_MESSAGE = "message";

    // Lookup Table Column names
    private static final String KEY_ID = "key";
    /**
     * KEY_ID and KEY_NAME are the key and value columns shared by the four lookup tables. A
     * ResponseObject's id is stored in key and its name in value.
     */
    private static final String KEY_NAME = "value";

    // Table People Column names
    private static final String KEY_BIRTHDAY_TIMESTAMP = "birthday_time_stamp";
    /**
     * Contacts store city, gender and status as names, where user_profile stores ids. On write,
     * getGenderId().getName() and getStatusId().getName() supply the gender and status text.
     */
    private static final String KEY_CITY_NAME = "city";
    /**
     * An INTEGER column, read back with getLong.
     */
    private static final String KEY_DISTANCE = "distance";
    private static final String KEY_GENDER_NAME = "gender";
    private static final String KEY_LAST_ACTIVE_TIME = "last_active_time";
    /**
     * Same column name as KEY_STATUS. In contacts it holds the contact's status text.
     */
    private static final String KEY_STATUS_NAME = "status";
    /**
     * connected and show_profile are put as Booleans, which ContentValues stores as 1 or 0.
     * Readers map 0 to false and any other value to true.
     */
    private static final String KEY_CONNECTED = "connected";
    private static final String KEY_SHOW_PROFILE = "show_profile";

    // Table Gift Column names
    private static final String KEY_GIFT_CATEGORY_ID = "category_id";
    private static final String KEY_GIFT_CATEGORY_NAME = "category_name";
    /**
     * A BLOB. The gift writers leave it out when the thumbnail is null, so an insert stores NULL
     * and an update keeps the old image.
     */
    private static final String KEY_GIFT_THUMBNAIL = "thumbnail";
    private static final String KEY_GIFT_FILENAME = "filename";
    /**
     * UNIQUE in gifts. In gift_frames it is a plain INTEGER, where one gift has many rows told
     * apart by frame_index.
     */
    private static final String KEY_GIFT_ID = "gift_id";
    private static final String KEY_GIFT_TYPE = "gift_type";
    /**
     * The column is named currency_id, but it holds the text of Currency.getCurrencyCode. Readers
     * rebuild a Currency with only that code set.
     */
    private static final String KEY_GIFT_CURRENCY_CODE = "currency_id";
    /**
     * Declared TEXT. Readers use getDouble, which has SQLite convert the stored text to a number.
     */
    private static final String KEY_GIFT_PRICE = "price";
    private static final String KEY_DURATION = "duration";
    private static final String KEY_GIFT_FRAME = "frame";
    /**
     * Orders the frames in getGiftFrames. Together with gift_id, it identifies one frame for
     * getGiftFrameById, updateGiftFrame and upsertGiftFrame.
     */
    private static final String KEY_GIFT_FRAME_INDEX = "frame_index";
    private static final String KEY_GIFT_NUMBER_OF_FILES = "gift_number_of_files";
    /**
     * KEY_SECRET_GIFT and KEY_GIFT_DONT_TOUCH hold 1 or 0, taken from isSecret and isDoNotTouch.
     * Readers treat any value above 0 as true.
     */
    private static final String KEY_SECRET_GIFT = "secret_gift";
    private static final String KEY_GIFT_DONT_TOUCH = "dont_touch";

    // Profile Name Mapping Table Column names
    private static final String KEY_USER_NAME_PROFILE_NAME = "user_name";
    /**
     * This field and KEY_USER_NAME_PROFILE_NAME repeat the strings of KEY_PROFILE_NAME and
     * KEY_USER_NAME. Only the table they are used with keeps them apart.
     */
    private static final String KEY_PROFILE_NAME_SEGMENTED = "profile_name";

    // Profile Pics Table Column names
    private static final String KEY_S3 = "s3_id";
    /**
     * A BLOB with the picture bytes. The s3_id column next to it holds the key that
     * listS3ProfilePics filters on and deleteS3ProfilePic matches.
     */
    private static final String KEY_PIC = "pic";

    // Notification Tracker Table Column names
    private static final String KEY_NOTIFICATION_TRACKER_ID = "notification_tracker_id";
    /**
     * Tracker rows are keyed by this user string together with notification_tracker_id. getLastId
     * takes MAX of the id across all users.
     */
    private static final String KEY_NOTIFICATION_USER = "notification_user_id";
    private static final String KEY_NOTIFICATION_COUNT = "notification_count";

    // Main Table - Create table SQL query
    private static final String CREATE_TABLE_CONVERSATION =
                                    "CREATE TABLE IF NOT EXISTS " +
                                    TABLE_CONVERSATION + "(" +
                                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                                    "'" + KEY_OWNER + "'" + " TEXT," +
                                    "'" + KEY_TO + "'" + " TEXT," +
                                    "'" + KEY_TO_NAME + "'" + " TEXT," +
                                    "'" + KEY_FROM + "'" + " TEXT," +
                                    "'" + KEY_FROM_NAME + "'" + " TEXT," +
                                    "'" + KEY_SUBJECT + "'" + " TEXT," +
                                    "'" + KEY_BODY + "'" + " TEXT," +
                                    "'" + KEY_DATE + "'" + " TEXT," +
                                    "'" + KEY_STATUS + "'" + " TEXT," +
                                    "'" + KEY_TAG + "'" + " TEXT," +
                                    "'" + KEY_PROFILE_NAME + "'" + " TEXT," +
                                    "'" + KEY_PACKET_ID + "'" + " TEXT UNIQUE," +
                                    "'" + KEY_ATTACHMENTS_PATH + "'" + " TEXT," +
                                    "'" + KEY_TRADE_TOKEN + "'" + " TEXT," +
                                    "'" + KEY_TRADE_STATUS + "'" + " TEXT," +
                                    "'" + KEY_TRADE_DETAILS + "'" + " TEXT," +
                                    "'" + KEY_CREATED_AT + "'" + " DATETIME" + ")";

    // Download Table - Create table SQL query
    private static final String CREATE_TABLE_DOWNLOAD_LIST =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_DOWNLOADS + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_FILENAME + "'" + " TEXT," +
                    "'" + KEY_TYPE + "'" + " TEXT," +
                    "'" + KEY_STATUS + "'" + " TEXT," +
                    "'" + KEY_OWNER + "'" + " TEXT," +
                    "'" + KEY_PACKET_ID + "'" + " TEXT" + ")";

    // User Profile Table - Create table SQL query
    private static final String CREATE_TABLE_USER_PROFILE =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_USER_PROFILE + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_EMAIL + "'" + " TEXT," +
                    "'" + KEY_DEVICE_ID + "'" + " TEXT," +
                    "'" + KEY_USER_NAME + "'" + " TEXT," +
                    "'" + KEY_PASSWORD + "'" + " TEXT," +
                    "'" + KEY_ACCESS_TOKEN + "'" + " TEXT," +
                    "'" + KEY_ACCESS_CODE + "'" + " TEXT," +
                    "'" + KEY_PROFILE_NAME + "'" + " TEXT," +
                    "'" + KEY_BIRTHDAY + "'" + " DATETIME," +
                    "'" + KEY_GENDER_ID + "'" + " TEXT," +
                    "'" + KEY_STATUS_ID + "'" + " TEXT," +
                    "'" + KEY_CITY_ID + "'" + " TEXT," +
                    "'" + KEY_SHOW_PHOTO + "'" + " TEXT," +
                    "'" + KEY_SHOW_LAST_ACTIVE + "'" + " TEXT," +
                    "'" + KEY_ACCEPT_MESSAGE + "'" + " TEXT," +
                    "'" + KEY_ACCEPT_GIFT + "'" + " TEXT," +
                    "'" + KEY_ACCEPT_TRADE + "'" + " TEXT," +
                    "'" + KEY_SEARCH + "'" + " TEXT," +
                    "'" + KEY_ANNOUNCE_BIRTHDAY + "'" + " TEXT," +
                    "'" + KEY_IS_LOGGED_IN + "'" + " INTEGER," +
                    "'" + KEY_PROFILE_PIC_PATH + "'" + " TEXT," +
                    "'" + KEY_IS_PROFILE_PIC_UPDATED + "'" + " INTEGER," +
                    "'" + KEY_PROFILE_STATUS + "'" + " TEXT," +
                    "'" + KEY_ABOUT_ME + "'" + " TEXT," +
                    "'" + KEY_LOGIN_TYPE + "'" + " TEXT," +
                    "'" + KEY_SEED + "'" + " TEXT," +
                    "'" + KEY_CREATED_AT + "'" + " DATETIME" + ")";

    // People Table - Create table SQL query
    private static final String CREATE_TABLE_CONTACTS =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_CONTACTS + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_OWNER + "'" + " TEXT," +
                    "'" + KEY_BIRTHDAY_TIMESTAMP + "'" + " INTEGER," +
                    "'" + KEY_CITY_NAME + "'" + " TEXT," +
                    "'" + KEY_DISTANCE + "'" + " INTEGER," +
                    "'" + KEY_EMAIL + "'" + " TEXT," +
                    "'" + KEY_GENDER_NAME + "'" + " TEXT," +
                    "'" + KEY_LAST_ACTIVE_TIME + "'" + " INTEGER," +
                    "'" + KEY_PROFILE_NAME + "'" + " TEXT," +
                    "'" + KEY_STATUS_NAME + "'" + " TEXT," +
                    "'" + KEY_USER_NAME + "'" + " TEXT," +
                    "'" + KEY_CONNECTED + "'" + " INTEGER," +
                    "'" + KEY_SHOW_PROFILE + "'" + " INTEGER," +
                    "'" + KEY_ABOUT_ME + "'" + " TEXT," +
                    "'" + KEY_CREATED_AT + "'" + " DATETIME" + ")";

    // Gender Table - Create table SQL query
    private static final String CREATE_TABLE_GENDER =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_GENDER + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_ID + "'" + " INTEGER," +
                    "'" + KEY_NAME + "'" + " TEXT" + ")";

    // Status Table - Create table SQL query
    private static final String CREATE_TABLE_STATUS =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_STATUS + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_ID + "'" + " INTEGER," +
                    "'" + KEY_NAME + "'" + " TEXT" + ")";

    // City Table - Create table SQL query
    private static final String CREATE_TABLE_CITY =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_CITY + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_ID + "'" + " INTEGER," +
                    "'" + KEY_NAME + "'" + " TEXT" + ")";

    // Notifications Table - Create table SQL query
    private static final String CREATE_TABLE_NOTIFICATIONS =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NOTIFICATIONS + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_NOTIFICATION_TYPE + "'" + " TEXT," +
                    "'" + KEY_OWNER + "'" + " TEXT," +
                    "'" + KEY_PROFILE_NAME + "'" + " TEXT," +
                    "'" + KEY_USER_NAME + "'" + " TEXT," +
                    "'" + KEY_JID + "'" + " TEXT," +
                    "'" + KEY_MESSAGE + "'" + " TEXT," +
                    "'" + KEY_UPDATED_AT + "'" + " DATETIME," +
                    "'" + KEY_CREATED_AT + "'" + " DATETIME" + ")";

    // Gift Categories Table - Create table SQL query
    private static final String CREATE_TABLE_GIFT_CATEGORY =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_GIFT_CATEGORIES + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_GIFT_CATEGORY_ID + "'" + " INTEGER," +
                    "'" + KEY_GIFT_CATEGORY_NAME + "'" + " TEXT" + ")";

    // Gift Table - Create table SQL query
    private static final String CREATE_TABLE_GIFT =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_GIFTS + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_GIFT_ID + "'" + " INTEGER UNIQUE," +
                    "'" + KEY_GIFT_CATEGORY_ID + "'" + " INTEGER," +
                    "'" + KEY_GIFT_CURRENCY_CODE + "'" + " TEXT," +
                    "'" + KEY_GIFT_FILENAME + "'" + " TEXT," +
                    "'" + KEY_GIFT_NUMBER_OF_FILES + "'" + " INTEGER," +
                    "'" + KEY_GIFT_THUMBNAIL + "'" + " BLOB," +
                    "'" + KEY_DURATION + "'" + " NUMERIC," +
                    "'" + KEY_SECRET_GIFT + "'" + " INTEGER," +
                    "'" + KEY_GIFT_TYPE + "'" + " TEXT," +
                    "'" + KEY_GIFT_PRICE + "'" + " TEXT," +
                    "'" + KEY_GIFT_DONT_TOUCH + "'" + " INTEGER" + ")";

    // Gift Frames Table - Create table SQL query
    private static final String CREATE_TABLE_GIFT_FRAMES =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_GIFT_FRAMES + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_GIFT_ID + "'" + " INTEGER," +
                    "'" + KEY_GIFT_FRAME_INDEX + "'" + " INTEGER," +
                    "'" + KEY_GIFT_FRAME + "'" + " BLOB" + ")";

    // Privacy/Permission Table - Create table SQL query
    private static final String CREATE_TABLE_PRIVACY_PERMISSION =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_PRIVACY_PERMISSION + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_ID + "'" + " INTEGER," +
                    "'" + KEY_NAME + "'" + " TEXT" + ")";

    // Profile Name Mapping Table - Create table SQL query
    private static final String CREATE_TABLE_PROFILENAME_LOOKUP =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_PROFILENAME_LOOKUP + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_USER_NAME_PROFILE_NAME + "'" + " TEXT," +
                    "'" + KEY_PROFILE_NAME_SEGMENTED + "'" + " TEXT" + ")";

    // Profile pics Table - Create table SQL query
    private static final String CREATE_TABLE_USER_PICS =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_USER_PICS + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_OWNER + "'" + " TEXT," +
                    "'" + KEY_S3 + "'" + " TEXT," +
                    "'" + KEY_PIC + "'" + " BLOB" + ")";

    // Notification Tracker Table - Create table SQL query
    private static final String CREATE_TABLE_NOTIFICATION_TRACKER =
            "CREATE TABLE IF NOT EXISTS " +
                    TABLE_NOTIFICATION_TRACKER + "(" +
                    "'" + KEY_ID_PRIMARY + "'" + " INTEGER PRIMARY KEY," +
                    "'" + KEY_NOTIFICATION_TRACKER_ID + "'" + " INTEGER," +
                    "'" + KEY_NOTIFICATION_USER + "'" + " TEXT," +
                    "'" + KEY_NOTIFICATION_COUNT + "'" + " INTEGER" + ")";

    /**
     * Only records the file name and version. SQLiteOpenHelper opens or creates the file on the
     * first getReadableDatabase or getWritableDatabase call. It runs onCreate for a new file, or
     * onUpgrade when the stored version is below DATABASE_VERSION.
     */
    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Creates the fifteen tables. Every statement carries IF NOT EXISTS, so onUpgrade can call
     * this method again: it adds tables that are missing and leaves existing ones, with their
     * columns, as they are. A change to a CREATE string therefore reaches only new installs;
     * existing files need a matching ALTER or rebuild in onUpgrade.
     */
    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL(CREATE_TABLE_CONVERSATION);
        db.execSQL(CREATE_TABLE_USER_PROFILE);
        db.execSQL(CREATE_TABLE_NOTIFICATIONS);
        db.execSQL(CREATE_TABLE_GIFT_CATEGORY);
        db.execSQL(CREATE_TABLE_GIFT);
        db.execSQL(CREATE_TABLE_GIFT_FRAMES);
        db.execSQL(CREATE_TABLE_CONTACTS);
        db.execSQL(CREATE_TABLE_GENDER);
        db.execSQL(CREATE_TABLE_STATUS);
        db.execSQL(CREATE_TABLE_CITY);
        db.execSQL(CREATE_TABLE_PRIVACY_PERMISSION);
        db.execSQL(CREATE_TABLE_PROFILENAME_LOOKUP);
        db.execSQL(CREATE_TABLE_USER_PICS);
        db.execSQL(CREATE_TABLE_NOTIFICATION_TRACKER);
        // downloads is created last. For files older than 3, which onUpgrade has just dropped it
        // from, this is the statement that brings it back.
        db.execSQL(CREATE_TABLE_DOWNLOAD_LIST);
    }

    /**
     * SQLiteOpenHelper runs this inside one transaction, so an exception here rolls back every
     * step. The steps run in this order: the optional downloads drop, the optional user_profile
     * columns, an unconditional conversations rebuild, then onCreate to fill in any missing table.
     * Example: a version 2 file opened at version 5 loses its downloads rows, gains login_type and
     * seed, has conversations copied through new_conversations, and gets a fresh empty downloads
     * table.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {

        // For versions below 3 the downloads table is removed whole. onCreate at the end recreates
        // it, empty and with the current columns.
        if (oldVersion < 3) {
            db.execSQL("DROP TABLE IF EXISTS " + TABLE_DOWNLOADS);
        }

        // These ALTER statements run when the upgrade goes from any version below 5 to 5. Fresh
        // installs get login_type and seed straight from CREATE_TABLE_USER_PROFILE instead.
        if (oldVersion < 5 && newVersion == 5) {
            // Both columns are added only when the target version is exactly 5. With
            // DATABASE_VERSION at 5, that holds for every upgrade from an older file. The profile
            // readers look columns up by name, so the two columns have to exist before they run.
            db.execSQL(
                    "ALTER TABLE " + TABLE_USER_PROFILE +
                    " ADD COLUMN " +
                    KEY_LOGIN_TYPE + " TEXT");

            // SQLite's ALTER TABLE adds one column per statement, so seed needs its own statement,
            // the same as login_type.
            db.execSQL(
                    "ALTER TABLE " + TABLE_USER_PROFILE +
                            " ADD COLUMN " +
                            KEY_SEED + " TEXT");
        }

        // Create a new table with new schema
        db.execSQL(CREATE_TABLE_CONVERSATION.replace(TABLE_CONVERSATION, "new_" + TABLE_CONVERSATION));
        // Copy data
        db.execSQL("INSERT into new_" + TABLE_CONVERSATION + " SELECT * FROM " + TABLE_CONVERSATION);
        // Remove old table & rename new table to older one
        db.execSQL("DROP TABLE " + TABLE_CONVERSATION);
        // The rename finishes the rebuild above, which runs on every upgrade whatever the
        // versions. new_conversations is made from the current CREATE string and filled with
        // INSERT ... SELECT *, which copies columns by position. The old table must therefore have
        // the same column count and order as CREATE_TABLE_CONVERSATION. Old rows sharing a
        // packet_id would hit the UNIQUE column during the copy and abort the upgrade.
        db.execSQL("ALTER TABLE new_" + TABLE_CONVERSATION + " RENAME TO " + TABLE_CONVERSATION);
        // Re-create other tables
        onCreate(db);
    }

    /******************** Conversations *******************/
    /*
     * Creating a conversation
     */
    public long createConversation(Conversation conversation) {
        // Search if conversation exists
        Conversation retrievedConversation =  getConversationByTagAndPacketId(StringHelper.removeClient(conversation.getTag()), conversation.getPacketId());
        // If a row has the same normalised tag and packet id, that row is updated; otherwise a new
        // row is inserted. The result is the new row id, or -1, after an insert, but the count of
        // updated rows after an update. The only common reading is that a value above 0 means
        // something was written.
        if (retrievedConversation == null)
            return insertConversation(conversation);
        else
            return updateConversation(conversation);
    }

    /*
     * Inserting a conversation
     */
    public long insertConversation(Conversation conversation) {
        // db.insert reports failure by returning -1 instead of throwing. With packet_id UNIQUE,
        // storing a packet id that any row already holds ends that way.
        SQLiteDatabase db = this.getWritableDatabase();
        // The tag is stored in the removeClient form so that getConversationByTagAndPacketId and
        // the update methods, which compare it with =, find the row again.
        String tag = StringHelper.removeClient(conversation.getTag());

        // The values leave out id, so SQLite assigns the next row id for the INTEGER PRIMARY KEY.
        ContentValues values = new ContentValues();
        values.put(KEY_OWNER, conversation.getOwner());
        values.put(KEY_TO, conversation.getTo());
        values.put(KEY_TO_NAME, conversation.getTo_name());
        values.put(KEY_FROM, conversation.getFrom());
        values.put(KEY_FROM_NAME, conversation.getFrom_name());
        values.put(KEY_SUBJECT, conversation.getSubject());
        values.put(KEY_BODY, conversation.getBody());
        values.put(KEY_STATUS, conversation.getStatus());
        values.put(KEY_TAG, tag);
        values.put(KEY_PROFILE_NAME, conversation.getProfileName());
        values.put(KEY_PACKET_ID, conversation.getPacketId());
        values.put(KEY_ATTACHMENTS_PATH, conversation.getAttachmentsPath());
        values.put(KEY_TRADE_TOKEN, conversation.getTradeToken());
        values.put(KEY_TRADE_STATUS, conversation.getTradeStatus());
        values.put(KEY_TRADE_DETAILS, conversation.getTradeDetails());
        values.put(KEY_DATE, conversation.getDate());
        values.put(KEY_CREATED_AT, StringHelper.getDateNow());

        // insert row
        long conversation_id = db.insert(TABLE_CONVERSATION, null, values);

        return conversation_id;
    }

    /*
     * Updating a conversation
     */
    public long updateConversation(Conversation conversation) {
        // Starts at 0, so the method reports no rows changed when the update matches nothing.
        long value = 0;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            String tag = StringHelper.removeClient(conversation.getTag());
            String packetId = conversation.getPacketId();

            ContentValues values = new ContentValues();
            values.put(KEY_OWNER, conversation.getOwner());
            values.put(KEY_TO, conversation.getTo());
            values.put(KEY_TO_NAME, conversation.getTo_name());
            values.put(KEY_FROM, conversation.getFrom());
            values.put(KEY_FROM_NAME, conversation.getFrom_name());
            values.put(KEY_SUBJECT, conversation.getSubject());
            values.put(KEY_BODY, conversation.getBody());
            values.put(KEY_STATUS, conversation.getStatus());
            values.put(KEY_TAG, tag);
            values.put(KEY_PROFILE_NAME, conversation.getProfileName());
            values.put(KEY_PACKET_ID, conversation.getPacketId());
            values.put(KEY_ATTACHMENTS_PATH, conversation.getAttachmentsPath());
            values.put(KEY_TRADE_TOKEN, conversation.getTradeToken());
            values.put(KEY_TRADE_STATUS, conversation.getTradeStatus());
            values.put(KEY_TRADE_DETAILS, conversation.getTradeDetails());
            values.put(KEY_DATE, conversation.getDate());
            // Rewriting created_at on every update means the column records the last write to the
            // row.
            values.put(KEY_CREATED_AT, StringHelper.getDateNow());

            // update row
            String whereClause = KEY_TAG + " = ? AND " + KEY_PACKET_ID + " = ?";
            // Every column is overwritten from the Conversation, packet_id included. The WHERE
            // uses the same object's tag and packet id, so the row keeps its identity.
            // String.valueOf turns a null packet id into the text null, which only a stored text
            // null would match.
            value = db.update(TABLE_CONVERSATION, values, whereClause, new String[]{String.valueOf(tag), String.valueOf(packetId)});
        } catch (SQLiteDatabaseLockedException lockedEx) {
            // The locked-database case must be caught before SQLiteException because it is a
            // subclass of it. Both are rethrown unchanged, so callers see the same exceptions as
            // they would without the try.
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }
        return value;
    }

    /*
     * get all conversations by tag
     */
    public List<Conversation> getConversationsByTag(String tag, String owner) {
        // The tag works as a prefix: LIKE with tag plus % matches abc, abcd and abc-x for tag abc.
        // The match ignores case for ASCII letters, and a % or _ inside the tag acts as a wildcard
        // too. The owner must match exactly. There is no ORDER BY, so rows come back in whatever
        // order SQLite reads them.
        List<Conversation> conversationList = new ArrayList<Conversation>();
        String selectQuery = "SELECT  * FROM " + TABLE_CONVERSATION + " WHERE " + KEY_TAG + " LIKE ?" + " AND " + KEY_OWNER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tag + "%", String.valueOf(owner)});

        // loop through all rows and add to list
        if (cursor.moveToFirst()) {
            // Each row becomes a new Conversation holding the sixteen data columns. The id and
            // created_at columns are not copied.
            do {
                Conversation conversation = new Conversation();
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));

                // adding to list
                conversationList.add(conversation);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return conversationList;
    }

    /*
     * get all distinct conversations by tag
     */
    public List<Conversation> getLastConversationByTag(String owner) {
        // Gives one Conversation per distinct tag of the owner, newest first. Example: rows (tag
        // a, date 2), (tag a, date 5) and (tag b, date 3) give a with date 5, then b with date 3.
        // The dates compare as text.
        List<Conversation> conversationList = new ArrayList<Conversation>();
        // With MAX(date) in this GROUP BY, SQLite takes the other columns of each tag from the
        // row holding the latest date in that group. The ORDER BY then sorts the groups.
        String selectQuery =
                "SELECT  *, MAX(" + KEY_DATE + ") FROM " + TABLE_CONVERSATION +
                " WHERE " + KEY_OWNER + " = ?" +
                " GROUP BY " + KEY_TAG +
                " ORDER BY " + KEY_DATE + " DESC ";

        SQLiteDatabase db = this.getReadableDatabase();
        // The extra MAX(date) column comes after the table's columns. getColumnIndex for date
        // finds the table's own date column, which already holds the latest row's value for each
        // tag.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner)});

        // loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                Conversation conversation = new Conversation();
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));

                // adding to list
                conversationList.add(conversation);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return conversationList;
    }

    /*
     * get all pending trades by tag
     */
    public List<Conversation> getPendingTradesByTag(String tag, String owner) {
        // A trade counts as pending when its status is one of these four TransactionStatus names.
        // Completed, failed and declined trades drop out.
        List<Conversation> conversationList = new ArrayList<Conversation>();
        String offerSent = TransactionStatus.OFFER_SENT.getName();
        String offerPending = TransactionStatus.WAITING_FOR_RESPONSE.getName();
        String offerAccepted = TransactionStatus.OFFER_ACCEPTED.getName();
        String dataTransferring = TransactionStatus.DATA_TRANSFERRING.getName();
        String selectQuery = "SELECT  * FROM " + TABLE_CONVERSATION +
                " WHERE " + KEY_TAG + " LIKE ?" +
                " AND " + KEY_OWNER + " = ?" +
                " AND " + KEY_FROM + " LIKE ?" +
                " AND ( " + KEY_TRADE_STATUS + " = '" + offerSent + "'" +
                " OR " + KEY_TRADE_STATUS + " = '" + offerPending + "'" +
                " OR " + KEY_TRADE_STATUS + " = '" + offerAccepted + "'" +
                " OR " + KEY_TRADE_STATUS + " = '" + dataTransferring + "' )";

        SQLiteDatabase db = this.getReadableDatabase();
        // The three arguments fill the three ? marks in order: the tag prefix, the exact owner,
        // and the owner as a prefix for from_user, which keeps only trades the owner sent.
        // Example: with owner u1, rows from u1x and from u2 give only the u1x row.
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tag + "%", String.valueOf(owner), owner + "%"});

        // loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                Conversation conversation = new Conversation();
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));

                // adding to list
                conversationList.add(conversation);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return conversationList;
    }

    /*
     * get all pending downloads by tag
     */
    public List<Conversation> getPendingDownloadsByTag(String tag, String owner) {
        // Pending is compared with =, which is case-sensitive in SQLite, so only the exact text
        // Pending counts.
        List<Conversation> conversationList = new ArrayList<Conversation>();
        String pending = "Pending";
        String selectQuery = "SELECT  * FROM " + TABLE_CONVERSATION +
                            " WHERE " + KEY_TAG + " LIKE ?" +
                            " AND " + KEY_OWNER + " = ?" +
                            " AND " + KEY_FROM + " LIKE ?" +
                            " AND " + KEY_STATUS + " = '" + pending + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tag + "%", String.valueOf(owner), tag + "%"});

        // loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                Conversation conversation = new Conversation();
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));

                // adding to list
                conversationList.add(conversation);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return conversationList;
    }

    /*
     * get all pending uploads by tag
     */
    public List<Conversation> getPendingUploadsByTag(String tag, String owner) {
        // Uses the same Pending status filter, with from_user required to start with the owner, so
        // only items the owner sent come back.
        List<Conversation> conversationList = new ArrayList<Conversation>();
        String pending = "Pending";
        String selectQuery = "SELECT  * FROM " + TABLE_CONVERSATION +
                            " WHERE " + KEY_TAG + " LIKE ?" +
                            " AND " + KEY_OWNER + " = ?" +
                            " AND " + KEY_FROM + " LIKE ?" +
                            " AND " + KEY_STATUS + " = '" + pending + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{tag + "%", String.valueOf(owner), owner + "%"});

        // loop through all rows and add to list
        if (cursor.moveToFirst()) {
            do {
                Conversation conversation = new Conversation();
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));

                // adding to list
                conversationList.add(conversation);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return conversationList;
    }

    /*
     * delete conversations by tag
     */
    public boolean deleteConversationsByTag(String tag, String owner) {
        // Removes every conversation of the owner whose tag starts with the given tag, by the same
        // prefix rule as getConversationsByTag. Returns true when at least one row was deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_TAG + " LIKE ?" + " AND " + KEY_OWNER + " = ?";
        int rows = db.delete(TABLE_CONVERSATION, whereClause, new String[]{tag + "%", String.valueOf(owner)});

        return rows > 0;
    }

    /*
     * delete conversations by tag & packet id
     */
    public boolean deleteConversationsByTagAndPacketId(String tag, String packetId, String owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        // The packet id and owner must match exactly, while the tag is still a prefix. Because
        // packet_id is UNIQUE, at most one row can match anyway.
        String whereClause = KEY_TAG + " LIKE ?" +
                            " AND " + KEY_PACKET_ID + " = ?" +
                            " AND " + KEY_OWNER + " = ?";
        int rows = db.delete(TABLE_CONVERSATION, whereClause, new String[]{tag + "%", String.valueOf(packetId), String.valueOf(owner)});

        return rows > 0;
    }

    /*
     * delete conversations by owner
     */
    public boolean deleteConversationsByOwner(String owner) {
        SQLiteDatabase db = this.getWritableDatabase();
        // Drops all of the owner's conversations, whatever their tag.
        int row = db.delete(TABLE_CONVERSATION, KEY_OWNER + " = ?", new String[]{String.valueOf(owner)});

        return row > 0;
    }

    /*
     * update conversation status by tag & packet id
     */
    public Conversation updateConversationStatus(String from, String packetId, String status) throws SQLiteException {
        // Only the status column changes. The sender value is normalised with
        // StringHelper.removeClient into the same tag form the writers store. The row is then read
        // back so the caller gets the stored state; null means no row matched the tag and packet
        // id.
        Conversation conversation = null;
        try {
            String tag = StringHelper.removeClient(from);

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_STATUS, status);
            String whereClause = KEY_TAG + " = ? AND " + KEY_PACKET_ID + " = ?";
            int row = db.update(TABLE_CONVERSATION, values, whereClause, new String[]{String.valueOf(tag), String.valueOf(packetId)});

            if(row > 0)
            {
                // The normalised tag is passed on directly, because
                // getConversationByTagAndPacketId does no normalising of its own.
                conversation = getConversationByTagAndPacketId(tag, packetId);
            }
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return conversation;
    }

    /*
     * Get conversation by tag & packet id
     */
    public Conversation getConversationByTagAndPacketId(String tag, String packetId) throws SQLiteException {
        // Both columns must match exactly, so callers pass the tag already normalised. Only the
        // first row is read, and null is returned when nothing matches.
        Conversation conversation = null;
        try {
            String selectQuery = "SELECT  * FROM " +
                                TABLE_CONVERSATION +
                            " WHERE " +
                                KEY_TAG + " = ?" + " AND " + KEY_PACKET_ID + " = ?";

            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tag), String.valueOf(packetId)});

            // With the getCount test, an empty result leaves conversation null, and no column is
            // read from a cursor that has no current row.
            if (cursor != null && cursor.getCount() > 0) {
                cursor.moveToFirst();
                conversation = new Conversation();
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));
            }
            cursor.close();
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return conversation;
    }

    /*
     * update conversation trade status by tag & token
     */
    public Conversation updateConversationTradeStatus(String from, String token, String tradeStatus, String tradeDetails, String updatedDate) throws SQLiteException {
        // The row is looked up by normalised tag and trade token before anything is written,
        // because its current trade status decides whether the write may happen.
        Conversation conversation = null;
        String tag = StringHelper.removeClient(from);
        try {
            // get conversation to know current status
            conversation = getConversationByTagAndTradeToken(tag, token);

            // The stored status from the looked-up row is what the guard below compares against.
            String currentTradeStatus = conversation.getTradeStatus();

            // do not update trade status when transaction is already completed or failed;
            // the current conversation is returned unchanged in that case
            if  (!(tradeStatus.equals(TransactionStatus.OFFER_ACCEPTED.getName()) &&
                    (currentTradeStatus.equals(TransactionStatus.TRADE_COMPLETE.getName()) ||
                            currentTradeStatus.equals(TransactionStatus.TRADE_FAILED.getName()) ||
                            currentTradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED.getName()) ||
                            currentTradeStatus.equals(TransactionStatus.OFFER_DECLINED.getName()) ||
                            currentTradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED_AMAZON_SERVICE.getName()) ||
                            currentTradeStatus.equals(TransactionStatus.DOWNLOAD_FAILED_AMAZON_CLIENT.getName())
                    )))
            {
                // update conversation trade status
                SQLiteDatabase db = this.getWritableDatabase();
                // Worked cases: an incoming OFFER_ACCEPTED over a stored TRADE_COMPLETE never gets
                // here, and the looked-up row is returned unchanged. An incoming OFFER_ACCEPTED
                // over OFFER_SENT, or any other incoming status over any stored one, reaches this
                // block and writes. Because && short-circuits, the stored status is compared only
                // when the incoming status is OFFER_ACCEPTED.
                ContentValues values = new ContentValues();
                values.put(KEY_TRADE_STATUS, tradeStatus);
                values.put(KEY_TRADE_DETAILS, tradeDetails);
                // date is replaced with updatedDate. That moves the conversation in
                // getLastConversationByTag's newest-first order.
                values.put(KEY_DATE, updatedDate);
                String whereClause = KEY_TAG + " = ? AND " + KEY_TRADE_TOKEN + " = ?";
                int row = db.update(TABLE_CONVERSATION, values, whereClause, new String[]{String.valueOf(tag), String.valueOf(token)});

                // If the write matched no row, the result becomes null, even though a row was
                // found just before.
                if (row > 0) {
                    conversation = getConversationByTagAndTradeToken(tag, token);
                } else {
                    conversation = null;
                }
            }
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return conversation;
    }

    /*
     * update conversation trade attachment path by tag & token
     */
    public Conversation updateConversationAttachment(String from, String token, String attachmentLocalUrl) {
        // Changes only attachments_path on the row matching the normalised tag and trade token,
        // then reads that row back. Returns null when nothing matched.
        Conversation conversation = null;
        try {
            String tag = StringHelper.removeClient(from);

            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_ATTACHMENTS_PATH, attachmentLocalUrl);
            String whereClause = KEY_TAG + " = ? AND " + KEY_TRADE_TOKEN + " = ?";
            int row = db.update(TABLE_CONVERSATION, values, whereClause, new String[]{String.valueOf(tag), String.valueOf(token)});

            if(row > 0)
            {
                conversation = getConversationByTagAndTradeToken(tag, token);
            }
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return conversation;
    }

    /*
     * Get conversation by tag & token
     */
    public Conversation getConversationByTagAndTradeToken(String tag, String token) throws SQLiteException {
        // The object is created first and set to null when the query finds nothing, so callers get
        // null rather than an empty Conversation.
        Conversation conversation = new Conversation();
        String selectQuery = "SELECT  * FROM " + TABLE_CONVERSATION +
                " WHERE " + KEY_TAG + " = ?" +
                " AND " + KEY_TRADE_TOKEN + " = ?";

        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(tag), String.valueOf(token)});

            if (cursor != null) {
                cursor.moveToFirst();
            }

            if (cursor.getCount() > 0) {
                conversation.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                conversation.setTo(cursor.getString(cursor.getColumnIndex(KEY_TO)));
                conversation.setTo_name(cursor.getString(cursor.getColumnIndex(KEY_TO_NAME)));
                conversation.setFrom(cursor.getString(cursor.getColumnIndex(KEY_FROM)));
                conversation.setFrom_name(cursor.getString(cursor.getColumnIndex(KEY_FROM_NAME)));
                conversation.setSubject(cursor.getString(cursor.getColumnIndex(KEY_SUBJECT)));
                conversation.setBody(cursor.getString(cursor.getColumnIndex(KEY_BODY)));
                conversation.setDate(cursor.getString(cursor.getColumnIndex(KEY_DATE)));
                conversation.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                conversation.setTag(cursor.getString(cursor.getColumnIndex(KEY_TAG)));
                conversation.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                conversation.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));
                conversation.setAttachmentsPath(cursor.getString(cursor.getColumnIndex(KEY_ATTACHMENTS_PATH)));
                conversation.setTradeToken(cursor.getString(cursor.getColumnIndex(KEY_TRADE_TOKEN)));
                conversation.setTradeStatus(cursor.getString(cursor.getColumnIndex(KEY_TRADE_STATUS)));
                conversation.setTradeDetails(cursor.getString(cursor.getColumnIndex(KEY_TRADE_DETAILS)));
            } else {
                conversation = null;
            }

            cursor.close();
            return conversation;
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }
    }

    /******************** User Profile *******************/
    /*
     * Creating user profile
     */
    public long createUserProfile(UserProfile userProfile) {
        // Inserts one profile row with every column except id. Returns the new row id, or -1 when
        // db.insert fails. Nothing here checks for an existing user name, and user_name has no
        // UNIQUE constraint, so calling this twice for one user leaves two rows.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EMAIL, userProfile.getEmail());
        values.put(KEY_DEVICE_ID, userProfile.getDeviceUid());
        values.put(KEY_USER_NAME, userProfile.getUserName());
        values.put(KEY_PASSWORD, userProfile.getPassword());
        values.put(KEY_ACCESS_TOKEN, userProfile.getAccessToken());
        values.put(KEY_ACCESS_CODE, userProfile.getAccessCode());
        values.put(KEY_PROFILE_NAME, userProfile.getProfileName());
        // The timestamp is stored as the text StringHelper.getDateTime makes from it. The readers
        // turn it back with the String form of getDateTime.
        values.put(KEY_BIRTHDAY, StringHelper.getDateTime(userProfile.getBirthDayTimeStamp()));
        values.put(KEY_GENDER_ID, userProfile.getGender());
        values.put(KEY_STATUS_ID, userProfile.getStatus());
        values.put(KEY_CITY_ID, userProfile.getCity());
        values.put(KEY_SHOW_PHOTO, userProfile.getShowPhotoPermission());
        values.put(KEY_SHOW_LAST_ACTIVE, userProfile.getShowLastActiveTimePermission());
        values.put(KEY_ACCEPT_MESSAGE, userProfile.getAcceptMessagePermission());
        values.put(KEY_ACCEPT_GIFT, userProfile.getAcceptGiftPermission());
        values.put(KEY_ACCEPT_TRADE, userProfile.getAcceptTradePermission());
        values.put(KEY_SEARCH, userProfile.getSearchPermission());
        values.put(KEY_ANNOUNCE_BIRTHDAY, userProfile.getBirthdayAnnouncementPermission());
        values.put(KEY_IS_LOGGED_IN, userProfile.getIsLoggedIn());
        values.put(KEY_PROFILE_PIC_PATH, userProfile.getProfilePicPath());
        values.put(KEY_IS_PROFILE_PIC_UPDATED, userProfile.getIsProfilePicUpdated());
        values.put(KEY_PROFILE_STATUS, userProfile.getProfileStatus());
        values.put(KEY_ABOUT_ME, userProfile.getAboutMe());
        values.put(KEY_LOGIN_TYPE, userProfile.getLoginType());
        values.put(KEY_SEED, userProfile.getSeed());
        values.put(KEY_CREATED_AT, StringHelper.getDateNow());

        // insert row
        long user_profile_id = db.insert(TABLE_USER_PROFILE, null, values);
        return user_profile_id;
    }

    /*
     * get single user profile
     */
    public UserProfile getUserProfile() {
        // Reads the first row of user_profile with no filter, so with several stored profiles the
        // one returned is whichever row SQLite yields first. It expects at least one row to exist;
        // getLoggedInUserProfile is the reader that checks for an empty result.
        UserProfile userProfile = new UserProfile();
        String selectQuery = "SELECT  * FROM " + TABLE_USER_PROFILE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // preparing user profile object
        String dateString = cursor.getString(cursor.getColumnIndex(KEY_BIRTHDAY));
        userProfile.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
        userProfile.setDeviceUid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID)));
        userProfile.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
        userProfile.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
        userProfile.setAccessToken(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_TOKEN)));
        userProfile.setAccessCode(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_CODE)));
        userProfile.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
        // The birthday text read above goes back through StringHelper.getDateTime, the counterpart
        // of the conversion in createUserProfile and updateUserProfile.
        userProfile.setBirthDayTimeStamp(StringHelper.getDateTime(dateString));
        userProfile.setGender(cursor.getString(cursor.getColumnIndex(KEY_GENDER_ID)));
        userProfile.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS_ID)));
        userProfile.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY_ID)));
        userProfile.setShowPhotoPermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_PHOTO)));
        userProfile.setShowLastActiveTimePermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_LAST_ACTIVE)));
        userProfile.setAcceptMessagePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_MESSAGE)));
        userProfile.setAcceptGiftPermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_GIFT)));
        userProfile.setAcceptTradePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_TRADE)));
        userProfile.setSearchPermission(cursor.getString(cursor.getColumnIndex(KEY_SEARCH)));
        userProfile.setBirthdayAnnouncementPermission(cursor.getString(cursor.getColumnIndex(KEY_ANNOUNCE_BIRTHDAY)));
        // is_logged_in and is_profile_pic_updated are the only two profile columns read with
        // getInt; all the others are read as strings.
        userProfile.setIsLoggedIn(cursor.getInt(cursor.getColumnIndex(KEY_IS_LOGGED_IN)));
        userProfile.setProfilePicPath(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_PIC_PATH)));
        userProfile.setIsProfilePicUpdated(cursor.getInt(cursor.getColumnIndex(KEY_IS_PROFILE_PIC_UPDATED)));
        userProfile.setProfileStatus(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_STATUS)));
        userProfile.setAboutMe(cursor.getString(cursor.getColumnIndex(KEY_ABOUT_ME)));
        userProfile.setLoginType(cursor.getString(cursor.getColumnIndex(KEY_LOGIN_TYPE)));
        userProfile.setSeed(cursor.getString(cursor.getColumnIndex(KEY_SEED)));

        cursor.close();
        return userProfile;
    }

    /*
     * get logged in user profile
     */
    public UserProfile getLoggedInUserProfile() {
        // The quoted '1' still matches the INTEGER column, because SQLite applies the column's
        // numeric affinity to the text literal before comparing. If more than one row is flagged,
        // only the first is returned.
        UserProfile userProfile = new UserProfile();
        String selectQuery = "SELECT  * FROM " + TABLE_USER_PROFILE + " WHERE " + KEY_IS_LOGGED_IN + " = '1'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // With an empty result, the cursor is closed before null is returned so it is not left
        // open.
        if (cursor.getCount() == 0) {
            cursor.close();
            return null;
        }

        // preparing user profile object
        String dateString = cursor.getString(cursor.getColumnIndex(KEY_BIRTHDAY));
        userProfile.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
        userProfile.setDeviceUid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID)));
        userProfile.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
        userProfile.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
        userProfile.setAccessToken(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_TOKEN)));
        userProfile.setAccessCode(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_CODE)));
        userProfile.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
        userProfile.setBirthDayTimeStamp(StringHelper.getDateTime(dateString));
        userProfile.setGender(cursor.getString(cursor.getColumnIndex(KEY_GENDER_ID)));
        userProfile.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS_ID)));
        userProfile.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY_ID)));
        userProfile.setShowPhotoPermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_PHOTO)));
        userProfile.setShowLastActiveTimePermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_LAST_ACTIVE)));
        userProfile.setAcceptMessagePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_MESSAGE)));
        userProfile.setAcceptGiftPermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_GIFT)));
        userProfile.setAcceptTradePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_TRADE)));
        userProfile.setSearchPermission(cursor.getString(cursor.getColumnIndex(KEY_SEARCH)));
        userProfile.setBirthdayAnnouncementPermission(cursor.getString(cursor.getColumnIndex(KEY_ANNOUNCE_BIRTHDAY)));
        userProfile.setIsLoggedIn(cursor.getInt(cursor.getColumnIndex(KEY_IS_LOGGED_IN)));
        userProfile.setProfilePicPath(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_PIC_PATH)));
        userProfile.setIsProfilePicUpdated(cursor.getInt(cursor.getColumnIndex(KEY_IS_PROFILE_PIC_UPDATED)));
        userProfile.setProfileStatus(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_STATUS)));
        userProfile.setAboutMe(cursor.getString(cursor.getColumnIndex(KEY_ABOUT_ME)));
        userProfile.setLoginType(cursor.getString(cursor.getColumnIndex(KEY_LOGIN_TYPE)));
        userProfile.setSeed(cursor.getString(cursor.getColumnIndex(KEY_SEED)));

        cursor.close();
        return userProfile;
    }

    /*
     * update user profile
     */
    public boolean updateUserProfile(UserProfile userProfile) {
        // Finds the row by the user name in the profile itself. A profile whose user name was
        // changed before the call matches no row, and the method returns false. profile_status and
        // created_at are not in the values and keep their stored contents.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_EMAIL, userProfile.getEmail());
        values.put(KEY_DEVICE_ID, userProfile.getDeviceUid());
        values.put(KEY_USER_NAME, userProfile.getUserName());
        values.put(KEY_PASSWORD, userProfile.getPassword());
        values.put(KEY_ACCESS_TOKEN, userProfile.getAccessToken());
        values.put(KEY_ACCESS_CODE, userProfile.getAccessCode());
        values.put(KEY_PROFILE_NAME, userProfile.getProfileName());
        values.put(KEY_BIRTHDAY, StringHelper.getDateTime(userProfile.getBirthDayTimeStamp()));
        values.put(KEY_GENDER_ID, userProfile.getGender());
        values.put(KEY_STATUS_ID, userProfile.getStatus());
        values.put(KEY_CITY_ID, userProfile.getCity());
        values.put(KEY_SHOW_PHOTO, userProfile.getShowPhotoPermission());
        values.put(KEY_SHOW_LAST_ACTIVE, userProfile.getShowLastActiveTimePermission());
        values.put(KEY_ACCEPT_MESSAGE, userProfile.getAcceptMessagePermission());
        values.put(KEY_ACCEPT_GIFT, userProfile.getAcceptGiftPermission());
        values.put(KEY_ACCEPT_TRADE, userProfile.getAcceptTradePermission());
        values.put(KEY_SEARCH, userProfile.getSearchPermission());
        values.put(KEY_ANNOUNCE_BIRTHDAY, userProfile.getBirthdayAnnouncementPermission());
        values.put(KEY_IS_LOGGED_IN, userProfile.getIsLoggedIn());
        values.put(KEY_PROFILE_PIC_PATH, userProfile.getProfilePicPath());
        values.put(KEY_IS_PROFILE_PIC_UPDATED, userProfile.getIsProfilePicUpdated());
        values.put(KEY_ABOUT_ME, userProfile.getAboutMe());
        values.put(KEY_LOGIN_TYPE, userProfile.getLoginType());
        values.put(KEY_SEED, userProfile.getSeed());

        String whereClause = KEY_USER_NAME + " = ?";
        int row = db.update(TABLE_USER_PROFILE, values,whereClause, new String[]{String.valueOf(userProfile.getUserName())});

        return row > 0;
    }

    /*
     * get user profiles
     */
    public List<UserProfile> getUserProfiles() {
        // Returns every stored profile in table order, using the same column mapping as the
        // single-row readers. An empty table gives an empty list.
        List<UserProfile> userProfileList = new ArrayList<UserProfile>();
        String selectQuery = "SELECT  * FROM " + TABLE_USER_PROFILE;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                UserProfile userProfile = new UserProfile();
                userProfile.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
                userProfile.setDeviceUid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID)));
                userProfile.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
                userProfile.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
                userProfile.setAccessToken(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_TOKEN)));
                userProfile.setAccessCode(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_CODE)));
                userProfile.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                userProfile.setBirthDayTimeStamp(StringHelper.getDateTime(cursor.getString(cursor.getColumnIndex(KEY_BIRTHDAY))));
                userProfile.setGender(cursor.getString(cursor.getColumnIndex(KEY_GENDER_ID)));
                userProfile.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS_ID)));
                userProfile.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY_ID)));
                userProfile.setShowPhotoPermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_PHOTO)));
                userProfile.setShowLastActiveTimePermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_LAST_ACTIVE)));
                userProfile.setAcceptMessagePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_MESSAGE)));
                userProfile.setAcceptGiftPermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_GIFT)));
                userProfile.setAcceptTradePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_TRADE)));
                userProfile.setSearchPermission(cursor.getString(cursor.getColumnIndex(KEY_SEARCH)));
                userProfile.setBirthdayAnnouncementPermission(cursor.getString(cursor.getColumnIndex(KEY_ANNOUNCE_BIRTHDAY)));
                userProfile.setIsLoggedIn(cursor.getInt(cursor.getColumnIndex(KEY_IS_LOGGED_IN)));
                userProfile.setProfilePicPath(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_PIC_PATH)));
                userProfile.setIsProfilePicUpdated(cursor.getInt(cursor.getColumnIndex(KEY_IS_PROFILE_PIC_UPDATED)));
                userProfile.setProfileStatus(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_STATUS)));
                userProfile.setAboutMe(cursor.getString(cursor.getColumnIndex(KEY_ABOUT_ME)));
                userProfile.setLoginType(cursor.getString(cursor.getColumnIndex(KEY_LOGIN_TYPE)));
                userProfile.setSeed(cursor.getString(cursor.getColumnIndex(KEY_SEED)));

                // adding to list
                userProfileList.add(userProfile);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return userProfileList;
    }

    /*
     * login user profile
     */
    public UserProfile loginUserProfile(String username) {
        // Sets is_logged_in to 1 only on rows with this user name; other profiles keep their flag.
        // Returns the updated profile read back, or null when no row has that user name.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_IS_LOGGED_IN, 1);
        String whereClause = KEY_USER_NAME + " = ?";
        int row = db.update(TABLE_USER_PROFILE, values,whereClause, new String[]{String.valueOf(username)});

        if(row > 0)
        {
            // getUserProfileByUsername does not check for an empty result. It is reached only
            // after the update matched at least one row, so a row to read exists.
            UserProfile userProfile = getUserProfileByUsername(username);
            return userProfile;
        }
        else
        {
            return null;
        }
    }

    /*
     * get user profile by username
     */
    public UserProfile getUserProfileByUsername(String username) {
        // Reads the first row with exactly this user name. It does not test for an empty result,
        // so callers need to know the row exists, as loginUserProfile and logoutUserProfile do
        // after a successful update.
        UserProfile userProfile = new UserProfile();
        String selectQuery = "SELECT  * FROM " + TABLE_USER_PROFILE + " WHERE " + KEY_USER_NAME + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username)});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        userProfile.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
        userProfile.setDeviceUid(cursor.getString(cursor.getColumnIndex(KEY_DEVICE_ID)));
        userProfile.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
        userProfile.setPassword(cursor.getString(cursor.getColumnIndex(KEY_PASSWORD)));
        userProfile.setAccessToken(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_TOKEN)));
        userProfile.setAccessCode(cursor.getString(cursor.getColumnIndex(KEY_ACCESS_CODE)));
        userProfile.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
        userProfile.setBirthDayTimeStamp(StringHelper.getDateTime(cursor.getString(cursor.getColumnIndex(KEY_BIRTHDAY))));
        userProfile.setGender(cursor.getString(cursor.getColumnIndex(KEY_GENDER_ID)));
        userProfile.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS_ID)));
        userProfile.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY_ID)));
        userProfile.setShowPhotoPermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_PHOTO)));
        userProfile.setShowLastActiveTimePermission(cursor.getString(cursor.getColumnIndex(KEY_SHOW_LAST_ACTIVE)));
        userProfile.setAcceptMessagePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_MESSAGE)));
        userProfile.setAcceptGiftPermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_GIFT)));
        userProfile.setAcceptTradePermission(cursor.getString(cursor.getColumnIndex(KEY_ACCEPT_TRADE)));
        userProfile.setSearchPermission(cursor.getString(cursor.getColumnIndex(KEY_SEARCH)));
        userProfile.setBirthdayAnnouncementPermission(cursor.getString(cursor.getColumnIndex(KEY_ANNOUNCE_BIRTHDAY)));
        userProfile.setIsLoggedIn(cursor.getInt(cursor.getColumnIndex(KEY_IS_LOGGED_IN)));
        userProfile.setProfilePicPath(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_PIC_PATH)));
        userProfile.setIsProfilePicUpdated(cursor.getInt(cursor.getColumnIndex(KEY_IS_PROFILE_PIC_UPDATED)));
        userProfile.setProfileStatus(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_STATUS)));
        userProfile.setAboutMe(cursor.getString(cursor.getColumnIndex(KEY_ABOUT_ME)));
        userProfile.setLoginType(cursor.getString(cursor.getColumnIndex(KEY_LOGIN_TYPE)));
        userProfile.setSeed(cursor.getString(cursor.getColumnIndex(KEY_SEED)));

        cursor.close();
        return userProfile;
    }

    /*
     * logout user profile
     */
    public UserProfile logoutUserProfile(String username) {
        // Works like loginUserProfile but writes 0. The profile row stays and only the flag
        // changes, so getLoggedInUserProfile stops returning it.
        SQLiteDatabase db = this.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(KEY_IS_LOGGED_IN, 0);
        String whereClause = KEY_USER_NAME + " = ?";
        int row = db.update(TABLE_USER_PROFILE, values,whereClause, new String[]{String.valueOf(username)});

        if(row > 0)
        {
            UserProfile userProfile = getUserProfileByUsername(username);
            return userProfile;
        }
        else
        {
            return null;
        }
    }

    /*
     * delete users
     */
    public boolean deleteUsers() {
        // LIKE '%' matches any non-null user name, so every profile is removed except rows whose
        // user_name is NULL. Returns true when at least one row was deleted.
        SQLiteDatabase db = this.getWritableDatabase();
        int row = db.delete(TABLE_USER_PROFILE, KEY_USER_NAME + " LIKE '%'", null);

        return row > 0;
    }

    /*
     * delete user profile
     */
    public boolean deleteUserProfile(String username) {
        // Deletes only the rows whose user name matches exactly.
        SQLiteDatabase db = this.getWritableDatabase();
        int row = db.delete(TABLE_USER_PROFILE, KEY_USER_NAME + " = ?", new String[]{String.valueOf(username)});

        return row > 0;
    }

    /******************* Lookup **********************/
    /*
     * Populate lookup table
     */
    public void populateLookupArray(String tableName, List<ResponseObject> responseObjectList) {
        // Appends one row per ResponseObject without clearing the table first. The lookup tables
        // have no unique column, so loading the same list twice doubles its rows;
        // wipeLookupContent is the method that empties a table before a reload. tableName must
        // name a table with key and value columns: gender, status, city or privacy_permission.
        SQLiteDatabase db = this.getWritableDatabase();

        try {
            for (ResponseObject responseObject : responseObjectList)
            {
                ContentValues values = new ContentValues();
                values.put(KEY_ID, responseObject.getId()); // value key
                values.put(KEY_NAME, responseObject.getName()); // value name

                // insert row
                db.insert(tableName, null, values);
            }
        } catch (Exception ex) {}
    }

    /*
     * get Lookup array
     */
    public List<ResponseObject> getLookupArray(String tableName) {
        // Reads every row of the named table into ResponseObjects, with key as a long id and value
        // as the name, in table order. An empty table gives an empty list.
        List<ResponseObject> responseObjectList = new ArrayList<ResponseObject>();
        String selectQuery = "SELECT  * FROM " + tableName;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ResponseObject responseObject = new ResponseObject();
                responseObject.setId(cursor.getLong(cursor.getColumnIndex(KEY_ID)));
                responseObject.setName(cursor.getString(cursor.getColumnIndex(KEY_NAME)));

                // adding to list
                responseObjectList.add(responseObject);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return responseObjectList;
    }

    /******************** Notifications *******************/
    /*
     * Creating notification
     */
    public long createNotification(Notification notification) {
        // The owner comes from the profile held by UserProfileProvider, not from the Notification,
        // so that profile must be loaded before this call. The type is stored as
        // NotificationType.getName, and both timestamps start with the same now value. Returns the
        // new row id, or -1 when db.insert fails.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATION_TYPE, notification.getNotificationType().getName());
        values.put(KEY_OWNER, UserProfileProvider.getInstance().getUserProfile().getUserName());
        values.put(KEY_PROFILE_NAME, notification.getProfileName());
        values.put(KEY_USER_NAME, notification.getUserName());
        values.put(KEY_JID, notification.getJid());
        values.put(KEY_MESSAGE, notification.getMessage());
        values.put(KEY_UPDATED_AT, StringHelper.getDateNow());
        values.put(KEY_CREATED_AT, StringHelper.getDateNow());

        // insert row
        long notification_id = db.insert(TABLE_NOTIFICATIONS, null, values);
        return notification_id;
    }

    /*
     * get notification info by owner, profile name, type and message
     */
    public Notification getNotification(String owner, String profileName, String notificationType, String message) {
        // All four values must match exactly. Only the first matching row is read, and null is
        // returned when there is none.
        Notification notification = new Notification();
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATIONS +
                " WHERE " + KEY_OWNER + " = ?" +
                " AND " + KEY_PROFILE_NAME + " = ?" +
                " AND " + KEY_NOTIFICATION_TYPE + " = ?" +
                " AND " + KEY_MESSAGE + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner), String.valueOf(profileName),
                String.valueOf(notificationType), String.valueOf(message)});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        if(cursor.getCount() > 0) {
            // preparing notification object
            notification.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID_PRIMARY)));

            // Four type names are recognised. Any other stored name leaves the type at whatever
            // the Notification constructor set. The ifs are independent, but the four names
            // differ, so at most one applies.
            String notificationString = cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE));
            if (notificationString.equals("connection_request")) {
                notification.setNotificationType(NotificationType.CONNECTION_REQUEST);
            }
            if (notificationString.equals("connection_confirmation")) {
                notification.setNotificationType(NotificationType.CONNECTION_CONFIRMATION);
            }
            if (notificationString.equals("birthday")) {
                notification.setNotificationType(NotificationType.BIRTHDAY);
            }
            if (notificationString.equals("admin")) {
                notification.setNotificationType(NotificationType.ADMIN);
            }

            notification.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
            notification.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
            notification.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
            notification.setJid(cursor.getString(cursor.getColumnIndex(KEY_JID)));
            notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
            // dateCreated is filled from updated_at, not from created_at.
            notification.setDateCreated(cursor.getString(cursor.getColumnIndex(KEY_UPDATED_AT)));
        } else {
            notification = null;
        }

        cursor.close();
        return notification;
    }

    /*
     * get notification info by id
     */
    public Notification getNotification(long id) {
        // Looks the row up by primary key. The id goes into the SQL as a quoted number, which
        // SQLite turns back into an integer for the INTEGER PRIMARY KEY comparison: id 7 becomes
        // '7' and still matches row 7. The row is read without an empty check, so the id must
        // exist.
        Notification notification = new Notification();
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATIONS +
                " WHERE " + KEY_ID_PRIMARY + " = '" + id + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        // preparing notification object
        notification.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID_PRIMARY)));

        String notificationString = cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE));
        if(notificationString.equals("connection_request"))
        {
            notification.setNotificationType(NotificationType.CONNECTION_REQUEST);
        }
        if(notificationString.equals("connection_confirmation"))
        {
            notification.setNotificationType(NotificationType.CONNECTION_CONFIRMATION);
        }
        if(notificationString.equals("birthday"))
        {
            notification.setNotificationType(NotificationType.BIRTHDAY);
        }
        if(notificationString.equals("admin"))
        {
            notification.setNotificationType(NotificationType.ADMIN);
        }

        notification.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
        notification.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
        notification.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
        notification.setJid(cursor.getString(cursor.getColumnIndex(KEY_JID)));
        notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
        notification.setDateCreated(cursor.getString(cursor.getColumnIndex(KEY_UPDATED_AT)));

        cursor.close();
        return notification;
    }

    /*
     * get notifications
     */
    public List<Notification> getNotifications() {
        // Requires a loaded profile in UserProfileProvider. The owner must match the user name
        // exactly.
        UserProfile userProfile = UserProfileProvider.getInstance().getUserProfile();
        List<Notification> notificationList = new ArrayList<Notification>();
        String selectQuery = "SELECT  * FROM " + TABLE_NOTIFICATIONS + " WHERE " + KEY_OWNER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(userProfile.getUserName())});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            // Each row goes through the same type-name mapping as the single-notification readers.
            do {
                Notification notification = new Notification();
                notification.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID_PRIMARY)));
                String notificationString = cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_TYPE));
                if(notificationString.equals("connection_request"))
                {
                    notification.setNotificationType(NotificationType.CONNECTION_REQUEST);
                }
                if(notificationString.equals("connection_confirmation"))
                {
                    notification.setNotificationType(NotificationType.CONNECTION_CONFIRMATION);
                }
                if(notificationString.equals("birthday"))
                {
                    notification.setNotificationType(NotificationType.BIRTHDAY);
                }
                if(notificationString.equals("admin"))
                {
                    notification.setNotificationType(NotificationType.ADMIN);
                }

                notification.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                notification.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                notification.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));
                notification.setJid(cursor.getString(cursor.getColumnIndex(KEY_JID)));
                notification.setMessage(cursor.getString(cursor.getColumnIndex(KEY_MESSAGE)));
                notification.setDateCreated(cursor.getString(cursor.getColumnIndex(KEY_UPDATED_AT)));

                // adding to list
                notificationList.add(notification);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return notificationList;
    }

    /*
     * delete notification by ID
     */
    public boolean deleteNotification(int id) {
        // Removes the row with this primary key. Returns true only if that row existed.
        SQLiteDatabase db = this.getWritableDatabase();
        int row = db.delete(TABLE_NOTIFICATIONS, KEY_ID_PRIMARY + " = '" + id + "'", null);

        return row > 0;
    }

    /*
     * Wipe lookup table
     */
    public boolean wipeLookupContent(String tableName) {
        // Empties a lookup table so populateLookupArray can reload it. LIKE '%' on the key column
        // matches every row whose key is not NULL. The result is false both for an empty table and
        // when nothing matched.
        boolean deletedRow = false;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            int row = db.delete(tableName, KEY_ID + " LIKE '%'", null);

            deletedRow = (row > 0);
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return deletedRow;
    }

    /******************** Gifts & Gift Categories *******************/
    /*
     * Create gift category/ies
     */
    public void populateGiftCategory(List<CheersGiftCategory> giftCategoryList) {
        // Upserts each category in list order: one lookup by category id, then updateGiftCategory
        // or insertGiftCategory. There is no surrounding transaction, so each write commits by
        // itself, and a failure part way leaves the earlier categories stored. Categories missing
        // from the list stay in the table.
        for (CheersGiftCategory giftCategory :giftCategoryList) {
            CheersGiftCategory retrievedCheersGiftCategory = getGiftCategory(giftCategory.getCategoryId());
            if(retrievedCheersGiftCategory != null) {
                updateGiftCategory(giftCategory);
            } else {
                insertGiftCategory(giftCategory);
            }
        }
    }

    /*
     * get gift category info by id
     */
    public CheersGiftCategory getGiftCategory(long giftCategoryId) {
        // Compares category_id with the id written into the SQL as a quoted number, which SQLite
        // compares numerically because of the column's INTEGER affinity. Returns the first match
        // with its id and name, or null.
        CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
        String selectQuery = "SELECT * FROM " + TABLE_GIFT_CATEGORIES +
                " WHERE " + KEY_GIFT_CATEGORY_ID + " = '" + giftCategoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        if(cursor.getCount() > 0) {
            cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
            cheersGiftCategory.setCategoryName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CATEGORY_NAME)));
        } else {
            cheersGiftCategory = null;
        }

        cursor.close();
        return cheersGiftCategory;
    }

    /*
     * update gift category
     */
    public CheersGiftCategory updateGiftCategory(CheersGiftCategory cheersGiftCategory) {
        // Rewrites id and name on the rows with this category id. Returns the row read back, or
        // null when no row matched.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GIFT_CATEGORY_ID, cheersGiftCategory.getCategoryId());
        values.put(KEY_GIFT_CATEGORY_NAME, cheersGiftCategory.getCategoryName());

        // update row
        String whereClause = KEY_GIFT_CATEGORY_ID + " = '" + cheersGiftCategory.getCategoryId() + "'";
        int row = db.update(TABLE_GIFT_CATEGORIES, values, whereClause, null);

        if(row > 0)
        {
            CheersGiftCategory retrievedCheersGiftCategory = getGiftCategory(cheersGiftCategory.getCategoryId());
            return retrievedCheersGiftCategory;
        }

        return null;
    }

    /*
     * Creating gift category
     */
    public void insertGiftCategory(CheersGiftCategory cheersGiftCategory) {
        // Appends a row without checking for an existing one; populateGiftCategory is where that
        // check happens.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GIFT_CATEGORY_ID, cheersGiftCategory.getCategoryId());
        values.put(KEY_GIFT_CATEGORY_NAME, cheersGiftCategory.getCategoryName());

        // insert row
        db.insert(TABLE_GIFT_CATEGORIES, null, values);
    }

    /*
     * get gift categories
     */
    public HashSet<CheersGiftCategory> getGiftCategories() {
        // Collects the categories into a HashSet. Whether two rows with equal content collapse
        // into one entry depends on CheersGiftCategory's equals and hashCode, and iteration does
        // not follow table order.
        HashSet<CheersGiftCategory> cheersGiftCategoryList = new HashSet<CheersGiftCategory>();
        String selectQuery = "SELECT  * FROM " + TABLE_GIFT_CATEGORIES;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
                cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
                cheersGiftCategory.setCategoryName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CATEGORY_NAME)));

                // adding to list
                cheersGiftCategoryList.add(cheersGiftCategory);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return cheersGiftCategoryList;
    }

    /*
     * delete category by Category id
     */
    public boolean deleteCategory(long giftCategoryId) {
        // Removes only the category rows. Gifts filed under that id stay until
        // deleteGiftByCategory removes them.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_GIFT_CATEGORY_ID + " = '" + giftCategoryId + "'";
        int row = db.delete(TABLE_GIFT_CATEGORIES, whereClause, null);

        return row > 0;
    }

    /*
     * populate gift
     */
    public void populateGift(List<CheersGift> cheersGiftList) {
        // Inserts each gift with db.insert, which returns -1 instead of throwing when the gift_id
        // already exists. A repeated gift is skipped and the loop goes on. Frames are not written
        // here; populateGiftFrames stores them. Each gift's category and currency objects are read
        // directly, so they must be non-null.
        SQLiteDatabase db = this.getWritableDatabase();

        for (CheersGift cheersGift :cheersGiftList) {
            ContentValues values = new ContentValues();
            values.put(KEY_GIFT_CATEGORY_ID, cheersGift.getCheersGiftCategory().getCategoryId());
            values.put(KEY_GIFT_CURRENCY_CODE, cheersGift.getCurrency().getCurrencyCode());
            values.put(KEY_GIFT_FILENAME, cheersGift.getFileName());
            values.put(KEY_GIFT_NUMBER_OF_FILES, cheersGift.getNumberOfFiles());
            // A null thumbnail is left out of the values, so the new row stores NULL.
            if(cheersGift.getThumbnail() != null) {
                values.put(KEY_GIFT_THUMBNAIL, cheersGift.getThumbnail());
            }
            values.put(KEY_GIFT_ID, cheersGift.getGiftId());
            values.put(KEY_GIFT_PRICE, cheersGift.getPrice());
            values.put(KEY_DURATION, cheersGift.getDuration());
            values.put(KEY_GIFT_TYPE, cheersGift.getGiftType());
            if(cheersGift.isSecret()) {
                values.put(KEY_SECRET_GIFT, 1);
            } else {
                values.put(KEY_SECRET_GIFT, 0);
            }
            if(cheersGift.isDoNotTouch()) {
                values.put(KEY_GIFT_DONT_TOUCH, 1);
            } else {
                values.put(KEY_GIFT_DONT_TOUCH, 0);
            }

            // insert row
            db.insert(TABLE_GIFTS, null, values);
        }
    }

    /*
     * populate gift frames
     */
    public void populateGiftFrames(List<CheersGift> cheersGiftList) {
        // Writes one gift_frames row per frame for gifts whose frame list and thumbnail are both
        // non-null; a gift without a thumbnail gets no frame rows. Nothing checks for existing
        // rows, so running this twice for the same gifts stores each frame twice. upsertGiftFrame
        // is the path that checks first.
        SQLiteDatabase db = this.getWritableDatabase();

        for (CheersGift cheersGift :cheersGiftList) {
            if (cheersGift.getFrames() != null) {
                for (CheersGiftFrame cheersGiftFrame : cheersGift.getFrames()) {
                    if (cheersGift.getThumbnail() != null) {
                        ContentValues values = new ContentValues();
                        values.put(KEY_GIFT_ID, cheersGift.getGiftId());
                        values.put(KEY_GIFT_FRAME_INDEX, cheersGiftFrame.getIndex());
                        values.put(KEY_GIFT_FRAME, cheersGiftFrame.getImageBuffer());

                        // insert row
                        db.insert(TABLE_GIFT_FRAMES, null, values);
                    }
                }
            }
        }
    }

    /*
     * insert gift
     */
    public void insertGift(CheersGift cheersGift) {
        // Stores the same values as populateGift. insertOrThrow raises SQLiteConstraintException
        // when the gift_id already exists, instead of returning -1.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GIFT_CATEGORY_ID, cheersGift.getCheersGiftCategory().getCategoryId());
        values.put(KEY_GIFT_CURRENCY_CODE, cheersGift.getCurrency().getCurrencyCode());
        values.put(KEY_GIFT_FILENAME, cheersGift.getFileName());
        values.put(KEY_GIFT_NUMBER_OF_FILES, cheersGift.getNumberOfFiles());
        if(cheersGift.getThumbnail() != null) {
            values.put(KEY_GIFT_THUMBNAIL, cheersGift.getThumbnail());
        }
        values.put(KEY_GIFT_ID, cheersGift.getGiftId());
        values.put(KEY_GIFT_PRICE, cheersGift.getPrice());
        values.put(KEY_DURATION, cheersGift.getDuration());
        values.put(KEY_GIFT_TYPE, cheersGift.getGiftType());
        if(cheersGift.isSecret()) {
            values.put(KEY_SECRET_GIFT, 1);
        } else {
            values.put(KEY_SECRET_GIFT, 0);
        }
        if(cheersGift.isDoNotTouch()) {
            values.put(KEY_GIFT_DONT_TOUCH, 1);
        } else {
            values.put(KEY_GIFT_DONT_TOUCH, 0);
        }

        // insert row
        db.insertOrThrow(TABLE_GIFTS, null, values);
    }

    /*
     * get gifts
     */
    public List<CheersGift> getGifts() {
        // Loads every gift and runs a separate getGiftFrames query for each one, so a call costs
        // one query plus one per gift. Category and currency come back holding only their id and
        // code; their names are not joined in.
        List<CheersGift> cheersGiftList = new ArrayList<CheersGift>();
        String selectQuery = "SELECT  * FROM " + TABLE_GIFTS;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheersGift cheersGift = new CheersGift();

                CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
                Currency currency = new Currency();
                cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
                currency.setCurrencyCode(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CURRENCY_CODE)));
                cheersGift.setCheersGiftCategory(cheersGiftCategory);
                cheersGift.setCurrency(currency);
                cheersGift.setFileName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_FILENAME)));
                cheersGift.setNumberOfFiles(cursor.getInt(cursor.getColumnIndex(KEY_GIFT_NUMBER_OF_FILES)));
                cheersGift.setThumbnail(cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_THUMBNAIL)));
                cheersGift.setGiftId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID)));
                // price is read with getDouble from a TEXT column, and SQLite converts the stored
                // text to a number.
                cheersGift.setPrice(cursor.getDouble(cursor.getColumnIndex(KEY_GIFT_PRICE)));
                cheersGift.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
                // The frames are fetched while this cursor is still open; each call loads only the
                // frames for the current row's gift id.
                cheersGift.setFrames(getGiftFrames(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID))));
                cheersGift.setGiftType(cursor.getString(cursor.getColumnIndex(KEY_GIFT_TYPE)));

                int secretFlag = cursor.getInt(cursor.getColumnIndex(KEY_SECRET_GIFT));
                if(secretFlag > 0) {
                    cheersGift.setSecret(true);
                } else {
                    cheersGift.setSecret(false);
                }

                int dontTouchFlag = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_DONT_TOUCH));
                if(dontTouchFlag > 0) {
                    cheersGift.setDoNotTouch(true);
                } else {
                    cheersGift.setDoNotTouch(false);
                }

                // adding to list
                cheersGiftList.add(cheersGift);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return cheersGiftList;
    }

    /*
     * get gift frames
     */
    public List<CheersGiftFrame> getGiftFrames(long giftId) {
        // Returns frames in ascending frame_index and drops rows whose image is NULL. Example:
        // stored indexes 0, 1 and 2, with index 1 holding NULL, give a two-element list for 0 and
        // 2. An unknown gift id gives an empty list.
        List<CheersGiftFrame> cheersGiftFrameList = new ArrayList<CheersGiftFrame>();
        String selectQuery = "SELECT  * FROM " + TABLE_GIFT_FRAMES + " WHERE " + KEY_GIFT_ID + " = '" + giftId + "' ORDER BY " + KEY_GIFT_FRAME_INDEX + " ASC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                int index = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_FRAME_INDEX));
                byte[] frameByte = cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_FRAME));

                // preparing frames object
                CheersGiftFrame cheersGiftFrame = new CheersGiftFrame();
                cheersGiftFrame.setIndex(index);
                cheersGiftFrame.setImageBuffer(frameByte);

                if (frameByte != null) {
                    // adding to list
                    cheersGiftFrameList.add(cheersGiftFrame);
                }
            } while (cursor.moveToNext());

            cursor.close();
        }

        return cheersGiftFrameList;
    }

    /*
     * upsert gift frame
     */
    public void upsertGiftFrame(long giftId, int frameIndex, byte[] frameByte) {
        // Looks up the gift id and frame index pair first. An existing frame is replaced through
        // updateGiftFrame; otherwise insertGiftFrame adds it.
        CheersGiftFrame cheersGiftFrame = getGiftFrameById(giftId, frameIndex);
        if(cheersGiftFrame != null) {
            CheersGiftFrame updateCheersGiftFrame = new CheersGiftFrame();
            updateCheersGiftFrame.setIndex(frameIndex);
            updateCheersGiftFrame.setImageBuffer(frameByte);
            updateGiftFrame(giftId, updateCheersGiftFrame);
        } else {
            insertGiftFrame(giftId, frameIndex, frameByte);
        }
    }

    /*
     * get gift frame info by id
     */
    public CheersGiftFrame getGiftFrameById(long giftId, long giftFrameIndex) {
        // Both numbers are quoted in the SQL and compare numerically against the INTEGER columns.
        // A row whose frame_index is NULL never matches, since NULL equals nothing. Returns the
        // first matching frame or null.
        CheersGiftFrame cheersGiftFrame = null;
        String selectQuery = "SELECT  * FROM " + TABLE_GIFT_FRAMES + " WHERE " + KEY_GIFT_ID + " = '" + giftId + "' AND " + KEY_GIFT_FRAME_INDEX + " = '" + giftFrameIndex + "'";
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            Cursor cursor = db.rawQuery(selectQuery, null);

            if (cursor != null) {
                cursor.moveToFirst();

                if (cursor.getCount() > 0) {
                    int index = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_FRAME_INDEX));
                    byte[] frameByte = cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_FRAME));

                    cheersGiftFrame = new CheersGiftFrame();
                    cheersGiftFrame.setIndex(index);
                    cheersGiftFrame.setImageBuffer(frameByte);

                    cursor.close();
                } else {
                    cursor.close();
                }
            }
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return cheersGiftFrame;
    }

    /*
     * update gift frame
     */
    public CheersGiftFrame updateGiftFrame(long giftId, CheersGiftFrame cheersGiftFrame) {
        // With a null image, only gift_id is set, to the value it already has. The row's content
        // stays as it was but still counts as updated, so the existing frame is returned. With an
        // image, the index and bytes are rewritten and the row is read back.
        CheersGiftFrame retrievedCheersGiftFrame = null;
        try {
            SQLiteDatabase db = this.getWritableDatabase();
            ContentValues values = new ContentValues();
            values.put(KEY_GIFT_ID, giftId);
            if (cheersGiftFrame.getImageBuffer() != null) {
                values.put(KEY_GIFT_FRAME_INDEX, cheersGiftFrame.getIndex());
                values.put(KEY_GIFT_FRAME, cheersGiftFrame.getImageBuffer());
            }

            // update row
            String whereClause = KEY_GIFT_ID + " = '" + giftId + "' AND " + KEY_GIFT_FRAME_INDEX + " = '" + cheersGiftFrame.getIndex() + "'";
            int row = db.update(TABLE_GIFT_FRAMES, values, whereClause, null);

            if(row > 0)
            {
                retrievedCheersGiftFrame = getGiftFrameById(giftId, cheersGiftFrame.getIndex());
            }
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return retrievedCheersGiftFrame;
    }

    /*
     * Creating frame
     */
    public void insertGiftFrame(long giftId, int frameIndex, byte[] frameByte) {
        // With a null image, only gift_id is stored, leaving frame_index and frame NULL.
        // getGiftFrames skips such a row and getGiftFrameById never finds it. insertOrThrow turns
        // insert failures into exceptions instead of a -1 result.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_GIFT_ID, giftId);
            if (frameByte != null) {
                values.put(KEY_GIFT_FRAME_INDEX, frameIndex);
                values.put(KEY_GIFT_FRAME, frameByte);
            }

            // insert row
            db.insertOrThrow(TABLE_GIFT_FRAMES, null, values);
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }
    }

    /*
     * get gifts by category id
     */
    public List<CheersGift> getGifts(long categoryId) {
        // Uses the same per-row mapping and per-gift frame query as getGifts(), limited to one
        // category id.
        List<CheersGift> cheersGiftList = new ArrayList<CheersGift>();
        String selectQuery = "SELECT  * FROM " + TABLE_GIFTS + " WHERE " + KEY_GIFT_CATEGORY_ID + " = '" + categoryId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheersGift cheersGift = new CheersGift();

                CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
                Currency currency = new Currency();
                cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
                currency.setCurrencyCode(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CURRENCY_CODE)));
                cheersGift.setCheersGiftCategory(cheersGiftCategory);
                cheersGift.setCurrency(currency);
                cheersGift.setFileName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_FILENAME)));
                cheersGift.setNumberOfFiles(cursor.getInt(cursor.getColumnIndex(KEY_GIFT_NUMBER_OF_FILES)));
                cheersGift.setThumbnail(cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_THUMBNAIL)));
                cheersGift.setGiftId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID)));
                cheersGift.setPrice(cursor.getDouble(cursor.getColumnIndex(KEY_GIFT_PRICE)));
                cheersGift.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
                cheersGift.setFrames(getGiftFrames(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID))));
                cheersGift.setGiftType(cursor.getString(cursor.getColumnIndex(KEY_GIFT_TYPE)));

                int secretFlag = cursor.getInt(cursor.getColumnIndex(KEY_SECRET_GIFT));
                if(secretFlag > 0) {
                    cheersGift.setSecret(true);
                } else {
                    cheersGift.setSecret(false);
                }

                int dontTouchFlag = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_DONT_TOUCH));
                if(dontTouchFlag > 0) {
                    cheersGift.setDoNotTouch(true);
                } else {
                    cheersGift.setDoNotTouch(false);
                }

                // adding to list
                cheersGiftList.add(cheersGift);
            } while (cursor.moveToNext());
            cursor.close();
        }
        return cheersGiftList;
    }

    /*
     * get gift info by file name
     */
    public CheersGift getGiftByFileName(String fileName) {
        // Matches the file name exactly and reads only the first row. There is no empty check, so
        // the file name must belong to a stored gift.
        CheersGift cheersGift = new CheersGift();
        String selectQuery = "SELECT * FROM " + TABLE_GIFTS +
                " WHERE " + KEY_GIFT_FILENAME + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(fileName)});

        if (cursor != null) {
            cursor.moveToFirst();
        }

        CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
        Currency currency = new Currency();
        cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
        currency.setCurrencyCode(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CURRENCY_CODE)));
        cheersGift.setCheersGiftCategory(cheersGiftCategory);
        cheersGift.setCurrency(currency);
        cheersGift.setFileName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_FILENAME)));
        cheersGift.setNumberOfFiles(cursor.getInt(cursor.getColumnIndex(KEY_GIFT_NUMBER_OF_FILES)));
        cheersGift.setThumbnail(cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_THUMBNAIL)));
        cheersGift.setGiftId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID)));
        cheersGift.setPrice(cursor.getDouble(cursor.getColumnIndex(KEY_GIFT_PRICE)));
        cheersGift.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
        cheersGift.setFrames(getGiftFrames(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID))));
        cheersGift.setGiftType(cursor.getString(cursor.getColumnIndex(KEY_GIFT_TYPE)));

        int secretFlag = cursor.getInt(cursor.getColumnIndex(KEY_SECRET_GIFT));
        if(secretFlag > 0) {
            cheersGift.setSecret(true);
        } else {
            cheersGift.setSecret(false);
        }

        int dontTouchFlag = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_DONT_TOUCH));
        if(dontTouchFlag > 0) {
            cheersGift.setDoNotTouch(true);
        } else {
            cheersGift.setDoNotTouch(false);
        }

        cursor.close();
        return cheersGift;
    }

    /*
     * get gift info by id
     */
    public CheersGift getGiftById(long giftId) {
        // Reads the gift with this gift_id using the same mapping as getGift. An empty result is
        // not checked, so the id must exist.
        CheersGift cheersGift = new CheersGift();
        String selectQuery = "SELECT * FROM " + TABLE_GIFTS +
                " WHERE " + KEY_GIFT_ID + " = '" + giftId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
        Currency currency = new Currency();
        cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
        currency.setCurrencyCode(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CURRENCY_CODE)));
        cheersGift.setCheersGiftCategory(cheersGiftCategory);
        cheersGift.setCurrency(currency);
        cheersGift.setFileName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_FILENAME)));
        cheersGift.setNumberOfFiles(cursor.getInt(cursor.getColumnIndex(KEY_GIFT_NUMBER_OF_FILES)));
        cheersGift.setThumbnail(cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_THUMBNAIL)));
        cheersGift.setGiftId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID)));
        cheersGift.setPrice(cursor.getDouble(cursor.getColumnIndex(KEY_GIFT_PRICE)));
        cheersGift.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
        cheersGift.setFrames(getGiftFrames(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID))));
        cheersGift.setGiftType(cursor.getString(cursor.getColumnIndex(KEY_GIFT_TYPE)));

        int secretFlag = cursor.getInt(cursor.getColumnIndex(KEY_SECRET_GIFT));
        if(secretFlag > 0) {
            cheersGift.setSecret(true);
        } else {
            cheersGift.setSecret(false);
        }

        int dontTouchFlag = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_DONT_TOUCH));
        if(dontTouchFlag > 0) {
            cheersGift.setDoNotTouch(true);
        } else {
            cheersGift.setDoNotTouch(false);
        }

        cursor.close();
        return cheersGift;
    }

    /*
     * update gift by ID
     */
    public CheersGift updateGift(CheersGift cheersGift) {
        // Rewrites every column of the gift with this gift_id, keeping the old thumbnail when the
        // new one is null, and leaves its frames alone. Returns the row read back through getGift,
        // or null when no row matched.
        CheersGift retrievedCheersGift = null;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_GIFT_CATEGORY_ID, cheersGift.getCheersGiftCategory().getCategoryId());
        values.put(KEY_GIFT_CURRENCY_CODE, cheersGift.getCurrency().getCurrencyCode());
        values.put(KEY_GIFT_FILENAME, cheersGift.getFileName());
        values.put(KEY_GIFT_NUMBER_OF_FILES, cheersGift.getNumberOfFiles());
        if(cheersGift.getThumbnail() != null) {
            values.put(KEY_GIFT_THUMBNAIL, cheersGift.getThumbnail());
        }
        values.put(KEY_GIFT_ID, cheersGift.getGiftId());
        values.put(KEY_GIFT_PRICE, cheersGift.getPrice());
        values.put(KEY_DURATION, cheersGift.getDuration());
        values.put(KEY_GIFT_TYPE, cheersGift.getGiftType());
        if(cheersGift.isSecret()) {
            values.put(KEY_SECRET_GIFT, 1);
        } else {
            values.put(KEY_SECRET_GIFT, 0);
        }
        if(cheersGift.isDoNotTouch()) {
            values.put(KEY_GIFT_DONT_TOUCH, 1);
        } else {
            values.put(KEY_GIFT_DONT_TOUCH, 0);
        }

        // update row
        String whereClause = KEY_GIFT_ID + " = '" + cheersGift.getGiftId() + "'";
        int row = db.update(TABLE_GIFTS, values,whereClause, null);

        if(row > 0)
        {
            // gift_id is written with the same value the WHERE matched, so the row keeps its id
            // and getGift finds it.
            retrievedCheersGift = getGift(cheersGift.getGiftId());
        }

        return retrievedCheersGift;
    }

    /*
     * get gift by id
     */
    public CheersGift getGift(long giftId) {
        // Gives the same result as getGiftById; updateGift uses this one to read its row back.
        CheersGift cheersGift = new CheersGift();
        String selectQuery = "SELECT  * FROM " + TABLE_GIFTS + " WHERE " + KEY_GIFT_ID + " = '" + giftId + "'";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        if (cursor != null) {
            cursor.moveToFirst();
        }

        CheersGiftCategory cheersGiftCategory = new CheersGiftCategory();
        Currency currency = new Currency();
        cheersGiftCategory.setCategoryId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_CATEGORY_ID)));
        currency.setCurrencyCode(cursor.getString(cursor.getColumnIndex(KEY_GIFT_CURRENCY_CODE)));
        cheersGift.setCheersGiftCategory(cheersGiftCategory);
        cheersGift.setCurrency(currency);
        cheersGift.setFileName(cursor.getString(cursor.getColumnIndex(KEY_GIFT_FILENAME)));
        cheersGift.setNumberOfFiles(cursor.getInt(cursor.getColumnIndex(KEY_GIFT_NUMBER_OF_FILES)));
        cheersGift.setThumbnail(cursor.getBlob(cursor.getColumnIndex(KEY_GIFT_THUMBNAIL)));
        cheersGift.setGiftId(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID)));
        cheersGift.setPrice(cursor.getDouble(cursor.getColumnIndex(KEY_GIFT_PRICE)));
        cheersGift.setDuration(cursor.getInt(cursor.getColumnIndex(KEY_DURATION)));
        cheersGift.setFrames(getGiftFrames(cursor.getLong(cursor.getColumnIndex(KEY_GIFT_ID))));
        cheersGift.setGiftType(cursor.getString(cursor.getColumnIndex(KEY_GIFT_TYPE)));

        int secretFlag = cursor.getInt(cursor.getColumnIndex(KEY_SECRET_GIFT));
        if(secretFlag > 0) {
            cheersGift.setSecret(true);
        } else {
            cheersGift.setSecret(false);
        }

        int dontTouchFlag = cursor.getInt(cursor.getColumnIndex(KEY_GIFT_DONT_TOUCH));
        if(dontTouchFlag > 0) {
            cheersGift.setDoNotTouch(true);
        } else {
            cheersGift.setDoNotTouch(false);
        }

        cursor.close();
        return cheersGift;
    }

    /*
     * delete gift by id
     */
    public boolean deleteGift(long giftId) {
        // Removes only the gifts row; frame rows with the same id need deleteGiftFrames.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_GIFT_ID + " = '" + giftId + "'";
        int row = db.delete(TABLE_GIFTS, whereClause, null);

        return row > 0;
    }

    /*
     * delete gift frame
     */
    public boolean deleteGiftFrames(long giftId) {
        // Drops every frame of the gift at once, whatever its index.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_GIFT_ID + " = '" + giftId + "'";
        int row = db.delete(TABLE_GIFT_FRAMES, whereClause, null);

        return row > 0;
    }

    /*
     * delete gift by category
     */
    public boolean deleteGiftByCategory(long giftCategoryId) {
        // Deletes the category's gifts but not their frames, which stay keyed by gift id.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_GIFT_CATEGORY_ID + " = '" + giftCategoryId + "'";

        int row = db.delete(TABLE_GIFTS, whereClause, null);

        return row > 0;
    }

    /*************************** Contacts **************************/
    /*
     * Populate contacts
     */
    public void populateContacts(List<BaseUser> baseUserList) {
        // Appends one row per BaseUser with no existence check, so calling it again for the same
        // owner duplicates contacts. upsertContact checks first, and deleteContacts clears an
        // owner's rows. getGenderId and getStatusId are read directly, so they must be non-null.
        SQLiteDatabase db = this.getWritableDatabase();

        for (BaseUser baseUser :baseUserList) {
            ContentValues values = new ContentValues();
            values.put(KEY_OWNER, baseUser.getOwner());
            // The birthday is stored here as the raw timestamp, unlike user_profile, which stores
            // the StringHelper.getDateTime text.
            values.put(KEY_BIRTHDAY_TIMESTAMP, baseUser.getBirthDayTimeStamp());
            values.put(KEY_CITY_NAME, baseUser.getCity());
            values.put(KEY_DISTANCE, baseUser.getDistance());
            values.put(KEY_EMAIL, baseUser.getEmail());
            values.put(KEY_GENDER_NAME, baseUser.getGenderId().getName());
            values.put(KEY_LAST_ACTIVE_TIME, baseUser.getLastActiveTime());
            values.put(KEY_PROFILE_NAME, baseUser.getProfileName());
            values.put(KEY_STATUS_NAME, baseUser.getStatusId().getName());
            values.put(KEY_USER_NAME, baseUser.getUserName());
            values.put(KEY_CONNECTED, baseUser.isConnected());
            values.put(KEY_SHOW_PROFILE, baseUser.isShowProfileGallery());
            values.put(KEY_ABOUT_ME, baseUser.getAboutMe());
            values.put(KEY_CREATED_AT, StringHelper.getDateNow());

            // insert row
            db.insert(TABLE_CONTACTS, null, values);
        }
    }

    /*
     * insert or update contact info
     */
    public void upsertContact(BaseUser baseUser) {
        // A contact is identified by owner plus user name. An existing row is updated; otherwise a
        // new one is inserted.
        BaseUser retrievedBaseUser = getContactByJid(baseUser.getOwner(), baseUser.getUserName());
        if(retrievedBaseUser != null) {
            updateContact(baseUser);
        } else {
            insertContact(baseUser);
        }
    }

    /*
     * get contact info by JID
     */
    public BaseUser getContactByJid(String owner, String userName) {
        // Matches owner and user_name exactly, whatever the name says. The first row is read, and
        // null is returned when nothing matches. Gender and status come back as names through
        // setGenderName and setStatusName, not as the id objects the writers read.
        BaseUser baseUser = new BaseUser();
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS +
                                    " WHERE " + KEY_OWNER + " = ?" +
                                    " AND " + KEY_USER_NAME + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner), String.valueOf(userName)});

        if (cursor != null) {
            cursor.moveToFirst();

            // getCount decides whether a row is read; every branch closes the cursor itself.
            if(cursor.getCount() > 0) {
                baseUser.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                baseUser.setBirthDayTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_BIRTHDAY_TIMESTAMP)));
                baseUser.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY_NAME)));
                baseUser.setDistance(cursor.getLong(cursor.getColumnIndex(KEY_DISTANCE)));
                baseUser.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
                baseUser.setGenderName(cursor.getString(cursor.getColumnIndex(KEY_GENDER_NAME)));
                baseUser.setLastActiveTime(cursor.getLong(cursor.getColumnIndex(KEY_LAST_ACTIVE_TIME)));
                baseUser.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                baseUser.setStatusName(cursor.getString(cursor.getColumnIndex(KEY_STATUS_NAME)));
                baseUser.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));

                int connectedFlag = cursor.getInt(cursor.getColumnIndex(KEY_CONNECTED));
                if(connectedFlag == 0) {
                    baseUser.setConnected(false);
                } else {
                    baseUser.setConnected(true);
                }

                int showProfileFlag = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_PROFILE));
                if(showProfileFlag == 0) {
                    baseUser.setShowProfileGallery(false);
                } else {
                    baseUser.setShowProfileGallery(true);
                }

                baseUser.setAboutMe(cursor.getString(cursor.getColumnIndex(KEY_ABOUT_ME)));
                cursor.close();
            } else {
                cursor.close();
                baseUser = null;
            }
        } else {
            baseUser = null;
        }

        return baseUser;
    }

    /*
     * update contact info
     */
    public BaseUser updateContact(BaseUser baseUser) {
        // Rewrites the row for this owner and user name, including created_at set to now. Returns
        // the row read back, or null when no row matched.
        BaseUser retrievedBaseUser = null;
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_OWNER, baseUser.getOwner());
        values.put(KEY_BIRTHDAY_TIMESTAMP, baseUser.getBirthDayTimeStamp());
        values.put(KEY_CITY_NAME, baseUser.getCity());
        values.put(KEY_DISTANCE, baseUser.getDistance());
        values.put(KEY_EMAIL, baseUser.getEmail());
        values.put(KEY_GENDER_NAME, baseUser.getGenderId().getName());
        values.put(KEY_LAST_ACTIVE_TIME, baseUser.getLastActiveTime());
        values.put(KEY_PROFILE_NAME, baseUser.getProfileName());
        values.put(KEY_STATUS_NAME, baseUser.getStatusId().getName());
        values.put(KEY_USER_NAME, baseUser.getUserName());
        values.put(KEY_CONNECTED, baseUser.isConnected());
        values.put(KEY_SHOW_PROFILE, baseUser.isShowProfileGallery());
        values.put(KEY_ABOUT_ME, baseUser.getAboutMe());
        values.put(KEY_CREATED_AT, StringHelper.getDateNow());

        // update row
        String whereClause = KEY_USER_NAME + " = ? AND " + KEY_OWNER + " = ?";
        int row = db.update(TABLE_CONTACTS, values,whereClause, new String[]{String.valueOf(baseUser.getUserName()), String.valueOf(baseUser.getOwner())});

        if(row > 0)
        {
            retrievedBaseUser = getContactByJid(baseUser.getOwner(), baseUser.getUserName());
        }

        return retrievedBaseUser;
    }

    /*
     * Creating contact
     */
    public void insertContact(BaseUser baseUser) {
        // Appends without a check; upsertContact decides when to call it.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_OWNER, baseUser.getOwner());
        values.put(KEY_BIRTHDAY_TIMESTAMP, baseUser.getBirthDayTimeStamp());
        values.put(KEY_CITY_NAME, baseUser.getCity());
        values.put(KEY_DISTANCE, baseUser.getDistance());
        values.put(KEY_EMAIL, baseUser.getEmail());
        values.put(KEY_GENDER_NAME, baseUser.getGenderId().getName());
        values.put(KEY_LAST_ACTIVE_TIME, baseUser.getLastActiveTime());
        values.put(KEY_PROFILE_NAME, baseUser.getProfileName());
        values.put(KEY_STATUS_NAME, baseUser.getStatusId().getName());
        values.put(KEY_USER_NAME, baseUser.getUserName());
        values.put(KEY_CONNECTED, baseUser.isConnected());
        values.put(KEY_SHOW_PROFILE, baseUser.isShowProfileGallery());
        values.put(KEY_ABOUT_ME, baseUser.getAboutMe());
        values.put(KEY_CREATED_AT, StringHelper.getDateNow());

        // insert row
        db.insert(TABLE_CONTACTS, null, values);
    }

    /*
     * get People list
     */
    public CopyOnWriteArrayList<BaseUser> getContactListByOwner(String owner) {
        // Returns the owner's contacts in a CopyOnWriteArrayList. Callers can iterate it while
        // other code adds or removes entries, without a ConcurrentModificationException, at the
        // cost of copying the backing array on each change.
        CopyOnWriteArrayList<BaseUser> baseUserList = new CopyOnWriteArrayList<BaseUser>();
        String selectQuery = "SELECT * FROM " + TABLE_CONTACTS + " WHERE " + KEY_OWNER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                BaseUser baseUser = new BaseUser();
                baseUser.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                baseUser.setBirthDayTimeStamp(cursor.getLong(cursor.getColumnIndex(KEY_BIRTHDAY_TIMESTAMP)));
                baseUser.setCity(cursor.getString(cursor.getColumnIndex(KEY_CITY_NAME)));
                baseUser.setDistance(cursor.getLong(cursor.getColumnIndex(KEY_DISTANCE)));
                baseUser.setEmail(cursor.getString(cursor.getColumnIndex(KEY_EMAIL)));
                baseUser.setGenderName(cursor.getString(cursor.getColumnIndex(KEY_GENDER_NAME)));
                baseUser.setLastActiveTime(cursor.getLong(cursor.getColumnIndex(KEY_LAST_ACTIVE_TIME)));
                baseUser.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME)));
                baseUser.setStatusName(cursor.getString(cursor.getColumnIndex(KEY_STATUS_NAME)));
                baseUser.setUserName(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME)));

                int connectedFlag = cursor.getInt(cursor.getColumnIndex(KEY_CONNECTED));
                if(connectedFlag == 0) {
                    baseUser.setConnected(false);
                } else {
                    baseUser.setConnected(true);
                }
                int showProfileFlag = cursor.getInt(cursor.getColumnIndex(KEY_SHOW_PROFILE));
                if(showProfileFlag == 0) {
                    baseUser.setShowProfileGallery(false);
                } else {
                    baseUser.setShowProfileGallery(true);
                }

                baseUser.setAboutMe(cursor.getString(cursor.getColumnIndex(KEY_ABOUT_ME)));

                // adding to list
                baseUserList.add(baseUser);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return baseUserList;
    }

    /*
     * delete contacts by owner
     */
    public boolean deleteContacts(String owner) {
        // Clears all contacts of the owner, which gives populateContacts an empty set to append
        // to.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_OWNER + " = ?";
        int row = db.delete(TABLE_CONTACTS, whereClause, new String[]{String.valueOf(owner)});

        return row > 0;
    }

    /*
     * delete contact by Username
     */
    public boolean deleteContact(BaseUser baseUser) {
        // Both owner and user name must match exactly.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_OWNER + " = ? AND " + KEY_USER_NAME + " = ?";
        int row = db.delete(TABLE_CONTACTS, whereClause, new String[]{String.valueOf(baseUser.getOwner()), String.valueOf(baseUser.getUserName())});

        return row > 0;
    }

    /******************************** Profile Name Mapping *********************************/
    /**
     * Get Profile Name mapping
     */
    public List<ProfileNameMapping> listProfileNameMapping() {
        // Reads every mapping in table order. The table has no owner column, so its user name to
        // profile name pairs are not split per owner.
        List<ProfileNameMapping> profileNameMappingList = new ArrayList<ProfileNameMapping>();
        String selectQuery = "SELECT * FROM " + TABLE_PROFILENAME_LOOKUP;

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, null);

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                ProfileNameMapping profileNameMapping = new ProfileNameMapping();
                profileNameMapping.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME_PROFILE_NAME)));
                profileNameMapping.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME_SEGMENTED)));

                // adding to list
                profileNameMappingList.add(profileNameMapping);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return profileNameMappingList;
    }

    /**
     * insert or update ProfileNameMapping
     */
    public void upsertMapping(ProfileNameMapping profileNameMapping) {
        // Search if record exists
        ProfileNameMapping retrievedProfileNameMapping = getMapping(profileNameMapping.getUsername());
        // user_name has no UNIQUE constraint here, so this lookup is what keeps one mapping per
        // user name.
        if (retrievedProfileNameMapping != null) {
            updateMapping(profileNameMapping);
        } else {
            insertMapping(profileNameMapping);
        }
    }

    /*
     * Get mapping by username
     */
    public ProfileNameMapping getMapping(String username) {
        // Returns the first row with this user name, or null.
        ProfileNameMapping profileNameMapping = new ProfileNameMapping();
        String selectQuery = "SELECT * FROM " + TABLE_PROFILENAME_LOOKUP + " WHERE " + KEY_USER_NAME_PROFILE_NAME + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(username)});

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                profileNameMapping.setUsername(cursor.getString(cursor.getColumnIndex(KEY_USER_NAME_PROFILE_NAME)));
                profileNameMapping.setProfileName(cursor.getString(cursor.getColumnIndex(KEY_PROFILE_NAME_SEGMENTED)));

                cursor.close();
            } else {
                cursor.close();
                profileNameMapping = null;
            }
        } else {
            profileNameMapping = null;
        }

        return profileNameMapping;
    }

    /**
     * Creating ProfileNameMapping
     */
    public void insertMapping(ProfileNameMapping profileNameMapping) {
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME_PROFILE_NAME, profileNameMapping.getUsername());
        values.put(KEY_PROFILE_NAME_SEGMENTED, profileNameMapping.getProfileName());

        // insert row
        db.insert(TABLE_PROFILENAME_LOOKUP, null, values);
    }

    /**
     * update ProfileNameMapping
     */
    public ProfileNameMapping updateMapping(ProfileNameMapping profileNameMapping) {
        // Rewrites the mapping for this user name and returns it read back, or null if no row
        // matched.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_USER_NAME_PROFILE_NAME, profileNameMapping.getUsername());
        values.put(KEY_PROFILE_NAME_SEGMENTED, profileNameMapping.getProfileName());

        // update row
        String whereClause = KEY_USER_NAME_PROFILE_NAME + " = ?";
        int row = db.update(TABLE_PROFILENAME_LOOKUP, values, whereClause, new String[]{String.valueOf(profileNameMapping.getUsername())});

        if (row > 0) {
            ProfileNameMapping retrievedProfileNameMapping = getMapping(profileNameMapping.getUsername());
            return retrievedProfileNameMapping;
        }

        return null;
    }

    /**
     * delete ProfileNameMapping
     */
    public boolean deleteMapping(ProfileNameMapping profileNameMapping) {
        // Only the user name of the given mapping is used to pick the rows to delete.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_USER_NAME_PROFILE_NAME + " = ?";
        int row = db.delete(TABLE_PROFILENAME_LOOKUP, whereClause, new String[]{String.valueOf(profileNameMapping.getUsername())});

        return row > 0;
    }

    /**
     * delete all ProfileNameMapping
     */
    public boolean deleteAllMapping() {
        // LIKE '%' removes every mapping whose user name is not NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_USER_NAME_PROFILE_NAME + " like '%'";
        int row = db.delete(TABLE_PROFILENAME_LOOKUP, whereClause, null);

        return row > 0;
    }

    /******************************** S3 Profile Pictures *********************************/
    /**
     * Get S3 Profile Pictures
     */
    public List<S3ProfilePic> listS3ProfilePics(String owner) {
        // Returns the owner's pictures newest first by row id and skips keys ending in thumbnail.
        // NOT LIKE ignores case for ASCII letters, so a key ending in Thumbnail is skipped too,
        // while a key with thumbnail in the middle stays.
        List<S3ProfilePic> s3ProfilePicList = new ArrayList<S3ProfilePic>();
        String selectQuery = "SELECT * FROM " +
                                TABLE_USER_PICS +
                            " WHERE " +
                                KEY_OWNER + " = ?" +
                            " AND " +
                                KEY_S3 + " NOT LIKE '%thumbnail'" +
                            " ORDER BY " +
                                KEY_ID_PRIMARY + " DESC";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                S3ProfilePic s3ProfilePic = new S3ProfilePic();
                s3ProfilePic.setKey(cursor.getString(cursor.getColumnIndex(KEY_S3)));
                s3ProfilePic.setImageByte(cursor.getBlob(cursor.getColumnIndex(KEY_PIC)));

                // adding to list
                s3ProfilePicList.add(s3ProfilePic);
            } while (cursor.moveToNext());
        }

        cursor.close();
        return s3ProfilePicList;
    }

    /*
     * Creating S3 Profile Pics
     */
    public void insertS3ProfilePic(String owner, String key, byte[] imageByte) {
        // Adds a row without checking the key, so the same key can be stored twice. insertOrThrow
        // raises failures instead of returning -1.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_OWNER, owner);
            values.put(KEY_S3, key);
            values.put(KEY_PIC, imageByte);


            // insert row
            db.insertOrThrow(TABLE_USER_PICS, null, values);
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }
    }

    /*
     * delete S3 Profile Pic
     */
    public boolean deleteS3ProfilePic(String key) {
        // Matches on the key alone, across owners, and removes every row with that key.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_S3 + " = ?";
        int row = db.delete(TABLE_USER_PICS, whereClause, new String[]{String.valueOf(key)});

        return row > 0;
    }

    /*
     * delete all S3 Profile Pics
     */
    public boolean deleteAllS3ProfilePic(String owner) {
        // Removes all pictures of the owner.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_OWNER + " = ?";
        int row = db.delete(TABLE_USER_PICS, whereClause, new String[]{String.valueOf(owner)});

        return row > 0;
    }

    /******************************** Notification Tracker *********************************/
    /*
     * get Notification Tracker by User
     */
    public NotificationTracker getNotificationTrackerByUser(String user) {
        // Returns the first tracker row for the user, or null. A user can have several rows with
        // different tracker ids, and the one returned is whichever SQLite yields first.
        NotificationTracker notificationTracker = null;
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION_TRACKER + " WHERE " + KEY_NOTIFICATION_USER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user)});

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                notificationTracker = new NotificationTracker();
                notificationTracker.setId(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_TRACKER_ID)));
                notificationTracker.setUser(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_USER)));
                notificationTracker.setCount(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_COUNT)));

                cursor.close();
            } else {
                cursor.close();
            }
        }

        return notificationTracker;
    }

    /*
     * insert or update Notification Tracker
     */
    public void upsertNotificationTracker(int id, String user, int notification_count) {
        // A tracker is identified by id and user together. An existing one gets only its count
        // replaced; otherwise a new row is added.
        NotificationTracker retrievedNotificationTracker = getNotificationTrackerById(id, user);
        if(retrievedNotificationTracker != null) {
            NotificationTracker updateNotificationTracker = new NotificationTracker();
            updateNotificationTracker.setId(id);
            updateNotificationTracker.setUser(user);
            updateNotificationTracker.setCount(notification_count);
            updateNotificationTracker(updateNotificationTracker);
        } else {
            insertNotificationTracker(id, user, notification_count);
        }
    }

    /*
     * get Notification Tracker info by id and user
     */
    public NotificationTracker getNotificationTrackerById(int id, String user) {
        // The id goes into the SQL as a quoted number and compares numerically against the INTEGER
        // column, while the user is bound as an argument.
        NotificationTracker notificationTracker = null;
        String selectQuery = "SELECT * FROM " + TABLE_NOTIFICATION_TRACKER + " WHERE " + KEY_NOTIFICATION_TRACKER_ID + " = '" + id + "' AND " + KEY_NOTIFICATION_USER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(user)});

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                notificationTracker = new NotificationTracker();
                notificationTracker.setId(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_TRACKER_ID)));
                notificationTracker.setUser(cursor.getString(cursor.getColumnIndex(KEY_NOTIFICATION_USER)));
                notificationTracker.setCount(cursor.getInt(cursor.getColumnIndex(KEY_NOTIFICATION_COUNT)));

                cursor.close();
            } else {
                cursor.close();
            }
        }

        return notificationTracker;
    }

    /**
     * update Notification Tracker
     */
    public NotificationTracker updateNotificationTracker(NotificationTracker notificationTracker) {
        // Only notification_count changes; id and user just select the row. Returns the row read
        // back, or null when none matched.
        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_NOTIFICATION_COUNT, notificationTracker.getCount());

        // update row
        String whereClause = KEY_NOTIFICATION_TRACKER_ID + " = '" + notificationTracker.getId() + "' AND " + KEY_NOTIFICATION_USER + " = ?";
        int row = db.update(TABLE_NOTIFICATION_TRACKER, values, whereClause, new String[]{String.valueOf(notificationTracker.getUser())});

        if (row > 0) {
            NotificationTracker newNotificationTracker = getNotificationTrackerById(notificationTracker.getId(), notificationTracker.getUser());
            return newNotificationTracker;
        }

        return null;
    }

    /*
     * Creating Notification Tracker
     */
    public void insertNotificationTracker(int id, String user, int notification_count) {
        // Adds the row with insertOrThrow. Nothing enforces one row per id and user;
        // upsertNotificationTracker does the checking.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_NOTIFICATION_TRACKER_ID, id);
            values.put(KEY_NOTIFICATION_USER, user);
            values.put(KEY_NOTIFICATION_COUNT, notification_count);

            // insert row
            db.insertOrThrow(TABLE_NOTIFICATION_TRACKER, null, values);
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }
    }

    /**
     * delete Notification Tracker
     */
    public boolean deleteNotificationTracker(String user) {
        // Removes all of the user's tracker rows, whatever their ids.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_NOTIFICATION_USER + " = ?";
        int row = db.delete(TABLE_NOTIFICATION_TRACKER, whereClause, new String[]{String.valueOf(user)});

        return row > 0;
    }

    /**
     * delete all Notification Tracker
     */
    public boolean deleteAllNotificationTracker() {
        // LIKE '%' on the INTEGER id matches every row whose id is not NULL.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_NOTIFICATION_TRACKER_ID + " LIKE '%'";
        int row = db.delete(TABLE_NOTIFICATION_TRACKER, whereClause, null);

        return row > 0;
    }

    /**
     * get Last ID
     */
     public int getLastId() {
        // Returns the largest notification_tracker_id across all users: stored ids 3 and 8 give 8.
        // An aggregate without GROUP BY always returns one row, so getCount is 1 even for an empty
        // table, where the value is NULL. An empty table then yields 0, whether getInt maps that
        // NULL to 0 or throws and the catch keeps the starting value.
        SQLiteDatabase db = this.getReadableDatabase();
         Cursor cursor = db.rawQuery("SELECT MAX(" + KEY_NOTIFICATION_TRACKER_ID + ") FROM " + TABLE_NOTIFICATION_TRACKER, null);
         int id = 0;
         if (cursor != null) {
             cursor.moveToFirst();

             try {
                 if (cursor.getCount() > 0) {
                     // Column 0 is the MAX expression, the only column the query returns.
                     id = cursor.getInt(0);
                     cursor.close();
                 } else {
                     cursor.close();
                 }
             } catch (Exception ex) {
                 cursor.close();
             }
         }

        return id;
    }

    /************************** Downloads **************************/
    /*
     * get Download by ID
     */
    public CheersDownload getDownloadById(int id, String owner) {
        // Matches both the primary key and the owner, so another owner's download with the same id
        // is not returned. Returns null when none matches.
        CheersDownload download = null;
        String selectQuery = "SELECT * FROM " + TABLE_DOWNLOADS + " WHERE " +
                                    KEY_ID_PRIMARY + " = '" + id + "' AND " +
                                    KEY_OWNER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner)});

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                download = new CheersDownload();
                download.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID_PRIMARY)));
                download.setKey(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                download.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                download.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                download.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                download.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));

                cursor.close();
            } else {
                cursor.close();
            }
        }

        return download;
    }

    /*
     * get Download by Packet ID
     */
    public CheersDownload getDownloadByPacketId(String packetId, String owner) {
        // packet_id has no UNIQUE constraint in downloads, so with several matches the first row
        // is returned.
        CheersDownload download = null;
        String selectQuery = "SELECT * FROM " + TABLE_DOWNLOADS + " WHERE " +
                KEY_PACKET_ID + " = ? AND " +
                KEY_OWNER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(packetId), String.valueOf(owner)});

        if (cursor != null) {
            cursor.moveToFirst();

            if (cursor.getCount() > 0) {
                download = new CheersDownload();
                download.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID_PRIMARY)));
                download.setKey(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                download.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                download.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                download.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                download.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));

                cursor.close();
            } else {
                cursor.close();
            }
        }

        return download;
    }

    /*
     * get Downloads by Status
     */
    public List<CheersDownload> getDownloadsByStatus(DownloadStatus status, String owner) {
        // Compares status with the exact text of status.getStatus(), the same text insertDownload
        // and updateDownload store.
        List<CheersDownload> downloadList = new ArrayList<CheersDownload>();
        String selectQuery = "SELECT * FROM " + TABLE_DOWNLOADS + " WHERE " +
                KEY_STATUS + " = '" + status.getStatus() + "' AND " +
                KEY_OWNER + " = ?";

        SQLiteDatabase db = this.getReadableDatabase();
        Cursor cursor = db.rawQuery(selectQuery, new String[]{String.valueOf(owner)});

        // looping through all rows and adding to list
        if (cursor.moveToFirst()) {
            do {
                CheersDownload download = new CheersDownload();
                download.setId(cursor.getInt(cursor.getColumnIndex(KEY_ID_PRIMARY)));
                download.setKey(cursor.getString(cursor.getColumnIndex(KEY_FILENAME)));
                download.setType(cursor.getString(cursor.getColumnIndex(KEY_TYPE)));
                download.setStatus(cursor.getString(cursor.getColumnIndex(KEY_STATUS)));
                download.setOwner(cursor.getString(cursor.getColumnIndex(KEY_OWNER)));
                download.setPacketId(cursor.getString(cursor.getColumnIndex(KEY_PACKET_ID)));

                // adding to list
                downloadList.add(download);
            } while (cursor.moveToNext());
            cursor.close();
        }

        return downloadList;
    }

    /*
     * insert or update Download info
     */
    public CheersDownload upsertDownload(CheersDownload download) {
        // Decides by id and owner: an existing row is updated; otherwise a new one is inserted and
        // the returned object carries the new id. An id no row holds, such as 0, always takes the
        // insert path, and automatic row ids start at 1, so they never produce 0.
        CheersDownload retrievedDownload = getDownloadById(download.getId(), download.getOwner());
        CheersDownload newDownload;
        if(retrievedDownload != null) {
            newDownload = updateDownload(download);
        } else {
            newDownload = insertDownload(download);
        }

        return newDownload;
    }

    /*
     * Create Download info
     */
    public CheersDownload insertDownload(CheersDownload download) {
        // The id is not written, so SQLite assigns the INTEGER PRIMARY KEY. The row id it returns
        // is cast to int and stored on the same CheersDownload object, which is then returned.
        try {
            SQLiteDatabase db = this.getWritableDatabase();

            ContentValues values = new ContentValues();
            values.put(KEY_FILENAME, download.getKey());
            values.put(KEY_TYPE, download.getType().getMessageType());
            values.put(KEY_STATUS, download.getStatus().getStatus());
            values.put(KEY_OWNER, download.getOwner());
            values.put(KEY_PACKET_ID, download.getPacketId());

            // insert row
            long download_id = db.insertOrThrow(TABLE_DOWNLOADS, null, values);

            if(download_id != -1) {
                download.setId((int) download_id);
            } else {
                download = null;
            }
        } catch (SQLiteDatabaseLockedException lockedEx) {
            throw lockedEx;
        } catch (SQLiteException sqlEx) {
            throw sqlEx;
        }

        return download;
    }

    /*
     * update Download info
     */
    public CheersDownload updateDownload(CheersDownload download) {
        // Selects the row by id alone, not by owner, and rewrites every other column including
        // owner. On success it returns the object passed in, not a re-read row; null when no row
        // had that id.
        CheersDownload retrievedCheersDownload = null;

        SQLiteDatabase db = this.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(KEY_FILENAME, download.getKey());
        values.put(KEY_TYPE, download.getType().getMessageType());
        values.put(KEY_STATUS, download.getStatus().getStatus());
        values.put(KEY_OWNER, download.getOwner());
        values.put(KEY_PACKET_ID, download.getPacketId());

        // update row
        String whereClause = KEY_ID_PRIMARY + " = '" + download.getId() + "'";
        int row = db.update(TABLE_DOWNLOADS, values, whereClause, null);

        if (row > 0) {
            retrievedCheersDownload = download;
        }

        return retrievedCheersDownload;
    }

    /**
     * delete Download
     */
    public boolean deleteDownloadById(int id) {
        // Deletes by id alone, whatever the owner.
        SQLiteDatabase db = this.getWritableDatabase();
        String whereClause = KEY_ID_PRIMARY + " = '" + id + "'";
        int row = db.delete(TABLE_DOWNLOADS, whereClause, null);

        return row > 0;
    }

    /**
     * delete all Downloads
     */
    public boolean deleteAllDownloads() {
        SQLiteDatabase db = this.getWritableDatabase();
        // id is an INTEGER PRIMARY KEY and never NULL, so LIKE '%' matches and removes every row.
        String whereClause = KEY_ID_PRIMARY + " LIKE '%'";
        int row = db.delete(TABLE_DOWNLOADS, whereClause, null);

        return row > 0;
    }

    /*
     * close database
     */
    public void closeDB() {
        // getReadableDatabase opens the database if it is not open yet, so a call on a closed
        // helper opens it and then closes it again. Later getReadableDatabase or
        // getWritableDatabase calls reopen it.
        try {
            SQLiteDatabase db = this.getReadableDatabase();
            // The isOpen check keeps close from being called on an instance that is already
            // closed.
            if (db != null && db.isOpen()) {
                db.close();
            }
        } catch (NullPointerException npExceptionException) {

        }
    }
}

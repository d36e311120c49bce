/*
 * Holds the signed-in user's account data in memory: credentials and tokens, profile details,
 * per-feature permission strings, and a Wallet and SearchPreferences that it creates up front.
 * Nearly every member is a plain getter or setter with no checks, so the status and permission
 * fields accept any string, whether or not it matches the constants declared here. Only three
 * members compute anything. isLoggedIn reads an int sentinel, and canCashOut and
 * maySendAdvancedWalletActivation compare the wallet's status text with constants declared in
 * Wallet.
 */
package com.norlavio.android.models;

public class UserProfile {

    /**
     * Exposed only as a key string; no member of this class uses it.
     */
    public static final String PREFS_HAS_NEARBY_FILTERS = "has_nearby_filters";

    /**
     * Permission texts are compared as exact strings. The permission setters store whatever they
     * are given without checking it against these three.
     */
    public static final String PERMISSION_EVERYONE = "Everyone";
    public static final String PERMISSION_CONNECTED = "Connected";
    public static final String PERMISSION_NOBODY = "Nobody";

    /**
     * Account status texts. setStatus does not limit status to this list, and several values
     * contain spaces, so callers must compare against the full text, e.g. "Soft Locked".
     */
    public static final String STATUS_ACTIVE = "Active";
    public static final String STATUS_INACTIVE = "Inactive";
    public static final String STATUS_SOFT_LOCKED = "Soft Locked";
    public static final String STATUS_HARD_LOCKED = "Hard Locked";
    public static final String STATUS_BLOCKED = "Blocked";
    public static final String STATUS_DISABLED = "Disabled";
    public static final String STATUS_FORCE_CHANGE_PASSWORD = "Force Change Password";

    private String userName;
    private String password;
    private String accessToken;
    private String accessCode;
    private String jid;
    private String email;

    private String profileName;
    private long birthDayTimeStamp;
    private String gender;
    private String status;
    private String city;

    private String showPhotoPermission;
    private String showLastActiveTimePermission;
    private String acceptMessagePermission;
    private String acceptGiftPermission;
    private String acceptTradePermission;
    /**
     * The only permission with a default: a new profile is searchable by everyone until
     * setSearchPermission changes it, while the other permission fields start as null.
     */
    private String searchPermission = PERMISSION_EVERYONE;
    private String birthdayAnnouncementPermission;

    /**
     * The sentinel -1 means logged out. isLoggedIn() treats every other value as logged in, so 0
     * and 1 both count; e.g. setIsLoggedIn(0) makes isLoggedIn() return true.
     */
    private int isLoggedIn = -1;
    private String profilePicPath;
    private int isProfilePicUpdated;
    private String profileStatus;

    private String vmoneyEmail;
    private String deviceUid;

    /**
     * Starts empty rather than null, so getAboutMe returns "" on a new profile unless a caller
     * later stores null.
     */
    private String aboutMe = "";
    private String loginType;
    private String seed;

    /**
     * Both objects are created eagerly, so getWallet and getSearchPreferences return an object on
     * a new profile. A fresh Wallet has status "", which makes canCashOut and
     * maySendAdvancedWalletActivation both return false.
     */
    private Wallet wallet = new Wallet();
    private SearchPreferences searchPreferences = new SearchPreferences();
    /**
     * Unlike the two fields above, this starts null and stays null until setNearbyFilters is
     * called.
     */
    private NearbyFilters nearbyFilters;

    public Wallet getWallet() {

        return wallet;
    }

    /**
     * Replaces the instance outright, so canCashOut and maySendAdvancedWalletActivation then read
     * the new wallet's status.
     */
    public void setWallet(Wallet wallet) {

        this.wallet = wallet;
    }

    public SearchPreferences getSearchPreferences() {

        return searchPreferences;
    }

    public void setSearchPreferences(SearchPreferences searchPreferences) {

        this.searchPreferences = searchPreferences;
    }

    public NearbyFilters getNearbyFilters() {

        return nearbyFilters;
    }

    public void setNearbyFilters(NearbyFilters nearbyFilters) {

        this.nearbyFilters = nearbyFilters;
    }


    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public String getVmoneyEmail() {

        return vmoneyEmail;
    }

    public void setVmoneyEmail(String vmoneyEmail) {

        this.vmoneyEmail = vmoneyEmail;
    }

    public String getDeviceUid() {

        return deviceUid;
    }

    public void setDeviceUid(String deviceUid) {

        this.deviceUid = deviceUid;
    }

    public String getUserName() {

        return userName;
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }

    public String getPassword() {

        return password;
    }

    public void setPassword(String password) {

        this.password = password;
    }

    public String getAccessToken() {

        return accessToken;
    }

    public void setAccessToken(String accessToken) {

        this.accessToken = accessToken;
    }

    public String getAccessCode() {

        return accessCode;
    }

    public void setAccessCode(String accessCode) {

        this.accessCode = accessCode;
    }

    public String getJid() {

        return jid;
    }

    public void setJid(String jid) {

        this.jid = jid;
    }

    public String getProfileName() {

        return profileName;
    }

    public void setProfileName(String profileName) {

        this.profileName = profileName;
    }

    public long getBirthDayTimeStamp() {

        return birthDayTimeStamp;
    }

    public void setBirthDayTimeStamp(long birthDayTimeStamp) {

        this.birthDayTimeStamp = birthDayTimeStamp;
    }

    public String getGender() {

        return gender;
    }

    public void setGender(String gender) {

        this.gender = gender;
    }

    public String getStatus() {

        return status;
    }

    public void setStatus(String status) {

        this.status = status;
    }

    public String getCity() {

        return city;
    }

    public void setCity(String city) {

        this.city = city;
    }

    public String getShowPhotoPermission() {

        return showPhotoPermission;
    }

    public void setShowPhotoPermission(String showPhotoPermission) {

        this.showPhotoPermission = showPhotoPermission;
    }

    public String getShowLastActiveTimePermission() {

        return showLastActiveTimePermission;
    }

    public void setShowLastActiveTimePermission(String showLastActiveTimePermission) {

        this.showLastActiveTimePermission = showLastActiveTimePermission;
    }

    /**
     * Derived from the int field rather than stored separately; getIsLoggedIn exposes the raw
     * value.
     */
    public boolean isLoggedIn() {

        return isLoggedIn != -1;
    }

    public String getAcceptMessagePermission() {

        return acceptMessagePermission;
    }

    public void setAcceptMessagePermission(String acceptMessagePermission) {

        this.acceptMessagePermission = acceptMessagePermission;
    }

    public String getAcceptGiftPermission() {

        return acceptGiftPermission;
    }

    public void setAcceptGiftPermission(String acceptGiftPermission) {

        this.acceptGiftPermission = acceptGiftPermission;
    }

    public String getAcceptTradePermission() {

        return acceptTradePermission;
    }

    public void setAcceptTradePermission(String acceptTradePermission) {

        this.acceptTradePermission = acceptTradePermission;
    }

    public String getSearchPermission() {

        return searchPermission;
    }

    public void setSearchPermission(String searchPermission) {

        this.searchPermission = searchPermission;
    }

    public String getBirthdayAnnouncementPermission() {

        return birthdayAnnouncementPermission;
    }

    public void setBirthdayAnnouncementPermission(String birthdayAnnouncementPermission) {

        this.birthdayAnnouncementPermission = birthdayAnnouncementPermission;
    }

    public int getIsLoggedIn() {

        return isLoggedIn;
    }

    /**
     * Any value other than -1 makes isLoggedIn() return true, so passing -1 is the only way to
     * mark the profile as logged out.
     */
    public void setIsLoggedIn(int isLoggedIn) {

        this.isLoggedIn = isLoggedIn;
    }

    public String getProfilePicPath() {

        return profilePicPath;
    }

    public void setProfilePicPath(String profilePicPath) {

        this.profilePicPath = profilePicPath;
    }

    public int getIsProfilePicUpdated() {

        return isProfilePicUpdated;
    }

    public void setIsProfilePicUpdated(int isProfilePicUpdated) {

        this.isProfilePicUpdated = isProfilePicUpdated;
    }

    /**
     * True only when the wallet status is exactly Wallet.STATUS_ACTIVE_LVL_2, so a level-1 or
     * pending wallet gives false. The comparison is case-sensitive: "active level 2" does not
     * match.
     */
    public boolean canCashOut() {
        return wallet.getStatus().equals(Wallet.STATUS_ACTIVE_LVL_2);
    }

    /**
     * True only for the exact text Wallet.STATUS_ACTIVE_LVL_1. Once the wallet reaches level 2
     * this returns false and canCashOut returns true, so the two are never true at the same time.
     */
    public boolean maySendAdvancedWalletActivation() {
        return wallet.getStatus().equals(Wallet.STATUS_ACTIVE_LVL_1);
    }

    public String getProfileStatus() {

        return profileStatus;
    }

    public void setProfileStatus(String profileStatus) {

        this.profileStatus = profileStatus;
    }

    public String getAboutMe() {

        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {

        this.aboutMe = aboutMe;
    }

    public String getLoginType() {

        return loginType;
    }

    public void setLoginType(String loginType) {

        this.loginType = loginType;
    }

    public String getSeed() {

        return seed;
    }

    public void setSeed(String seed) {

        this.seed = seed;
    }

}

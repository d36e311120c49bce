/*
 * Carries one user record as plain fields, covering profile data, permission flags, presence,
 * distance and connection state. The two full constructors set the same nineteen fields, and the
 * second also sets owner. genderName, statusName, connectionStatus and lastSeen are filled only
 * through their setters. Identity rests on userName alone: equals and hashCode ignore every other
 * field, so two records with the same user name compare equal even when their other data differ.
 */
package com.norlavio.android.models.api;

import com.norlavio.android.models.ConnectionStatus;

public class BaseUser {

    private String owner;
    private long birthDayTimeStamp;
    private String city;
    private double distance;
    private String email;
    /**
     * Gender, status and wallet status are held as ResponseObject values, while genderName and
     * statusName are separate strings that no constructor fills; nothing here keeps the two forms
     * in step.
     */
    private ResponseObject genderId;
    /**
     * The numeric time and its display text are stored independently, so setting one does not
     * update the other.
     */
    private long lastActiveTime;
    private String lastActiveTimeText;
    private String profileName;
    private ResponseObject statusId;
    private ResponseObject walletStatusId;
    private String userName;
    private boolean canSendGift;
    private boolean canSendMessage;
    private boolean canTrade;
    private boolean connected;
    private boolean showProfileGallery;
    private String aboutMe;
    private boolean online;
    private boolean suggestedContact;
    private String genderName;
    private String statusName;
    private ConnectionStatus connectionStatus;
    private String lastSeen;

    /**
     * Leaves every field at its Java default: null for references, 0 for numbers and false for
     * flags. equals therefore treats such a user as equal to any other user whose userName is
     * null.
     */
    public BaseUser() {
    }

    /**
     * Sets every field except owner, genderName, statusName, connectionStatus and lastSeen, which
     * stay null. Runs of neighbouring parameters share a type (long, String, boolean), so swapping
     * two of them still compiles. walletStatusId comes last here even though it is declared next
     * to statusId.
     */
    public BaseUser(long birthDayTimeStamp,
                    String city,
                    double distance,
                    String email,
                    ResponseObject genderId,
                    long lastActiveTime,
                    String lastActiveTimeText,
                    String profileName,
                    ResponseObject statusId,
                    String userName,
                    boolean canSendGift,
                    boolean canSendMessage,
                    boolean canTrade,
                    boolean connected,
                    boolean showProfileGallery,
                    String aboutMe,
                    boolean online,
                    boolean suggestedContact,
                    ResponseObject walletStatusId) {
        this.birthDayTimeStamp = birthDayTimeStamp;
        this.city = city;
        this.distance = distance;
        this.email = email;
        this.genderId = genderId;
        this.lastActiveTime = lastActiveTime;
        this.lastActiveTimeText = lastActiveTimeText;
        this.profileName = profileName;
        this.statusId = statusId;
        this.userName = userName;
        this.canSendGift = canSendGift;
        this.canSendMessage = canSendMessage;
        this.canTrade = canTrade;
        this.connected = connected;
        this.showProfileGallery = showProfileGallery;
        this.aboutMe = aboutMe;
        this.online = online;
        this.suggestedContact = suggestedContact;
        this.walletStatusId = walletStatusId;
    }

    /**
     * Works like the constructor above but takes owner as an extra first parameter. The other
     * nineteen arguments keep their order, shifted one position to the right.
     */
    public BaseUser(String owner,
                    long birthDayTimeStamp,
                    String city,
                    double distance,
                    String email,
                    ResponseObject genderId,
                    long lastActiveTime,
                    String lastActiveTimeText,
                    String profileName,
                    ResponseObject statusId,
                    String userName,
                    boolean canSendGift,
                    boolean canSendMessage,
                    boolean canTrade,
                    boolean connected,
                    boolean showProfileGallery,
                    String aboutMe,
                    boolean online,
                    boolean suggestedContact,
                    ResponseObject walletStatusId) {
        this.owner = owner;
        this.birthDayTimeStamp = birthDayTimeStamp;
        this.city = city;
        this.distance = distance;
        this.email = email;
        this.genderId = genderId;
        this.lastActiveTime = lastActiveTime;
        this.lastActiveTimeText = lastActiveTimeText;
        this.profileName = profileName;
        this.statusId = statusId;
        this.userName = userName;
        this.canSendGift = canSendGift;
        this.canSendMessage = canSendMessage;
        this.canTrade = canTrade;
        this.connected = connected;
        this.showProfileGallery = showProfileGallery;
        this.aboutMe = aboutMe;
        this.online = online;
        this.suggestedContact = suggestedContact;
        this.walletStatusId = walletStatusId;
    }

    public ResponseObject getWalletStatusId() {
        return walletStatusId;
    }

    public void setWalletStatusId(ResponseObject walletStatusId) {
        this.walletStatusId = walletStatusId;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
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

    public double getDistance() {

        return distance;
    }

    public void setDistance(double distance) {

        this.distance = distance;
    }

    public String getEmail() {

        return email;
    }

    public void setEmail(String email) {

        this.email = email;
    }

    public ResponseObject getGenderId() {

        return genderId;
    }

    public void setGenderId(ResponseObject genderId) {

        this.genderId = genderId;
    }

    public long getLastActiveTime() {

        return lastActiveTime;
    }

    public void setLastActiveTime(long lastActiveTime) {

        this.lastActiveTime = lastActiveTime;
    }

    public String getLastActiveTimeText() {

        return lastActiveTimeText;
    }

    public void setLastActiveTimeText(String lastActiveTimeText) {

        this.lastActiveTimeText = lastActiveTimeText;
    }

    public String getProfileName() {

        return profileName;
    }

    public void setProfileName(String profileName) {

        this.profileName = profileName;
    }

    public ResponseObject getStatusId() {

        return statusId;
    }

    public void setStatusId(ResponseObject statusId) {

        this.statusId = statusId;
    }

    public String getUserName() {

        return userName;
    }

    public void setUserName(String userName) {

        this.userName = userName;
    }

    public boolean isCanSendGift() {

        return canSendGift;
    }

    public void setCanSendGift(boolean canSendGift) {

        this.canSendGift = canSendGift;
    }

    public boolean isCanSendMessage() {

        return canSendMessage;
    }

    public void setCanSendMessage(boolean canSendMessage) {

        this.canSendMessage = canSendMessage;
    }

    public boolean isCanTrade() {

        return canTrade;
    }

    public void setCanTrade(boolean canTrade) {

        this.canTrade = canTrade;
    }

    public boolean isConnected() {

        return connected;
    }

    public void setConnected(boolean connected) {

        this.connected = connected;
    }

    public boolean isShowProfileGallery() {

        return showProfileGallery;
    }

    public void setShowProfileGallery(boolean showProfileGallery) {

        this.showProfileGallery = showProfileGallery;
    }

    public String getAboutMe() {

        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {

        this.aboutMe = aboutMe;
    }

    public String getGenderName() {

        return genderName;
    }

    public void setGenderName(String genderName) {

        this.genderName = genderName;
    }

    public String getStatusName() {

        return statusName;
    }

    public void setStatusName(String statusName) {

        this.statusName = statusName;
    }

    public boolean isOnline() {

        return online;
    }

    public void setOnline(boolean online) {

        this.online = online;
    }

    public boolean isSuggestedContact() {

        return suggestedContact;
    }

    public void setSuggestedContact(boolean suggestedContact) {

        this.suggestedContact = suggestedContact;
    }

    public ConnectionStatus getConnectionStatus() {

        return connectionStatus;
    }

    public void setConnectionStatus(ConnectionStatus connectionStatus) {

        this.connectionStatus = connectionStatus;
    }

    public String getLastSeen() {

        return lastSeen;
    }

    public void setLastSeen(String lastSeen) {

        this.lastSeen = lastSeen;
    }

    @Override
    public boolean equals(Object object) {
        // Starts false, so any argument that is not a BaseUser, including null, is unequal.
        // instanceof also accepts subclasses, and only userName is compared.
        boolean sameSame = false;

        if (object instanceof BaseUser) {
            BaseUser user = (BaseUser) object;
            // A null-safe comparison: two users that both lack a userName are equal, e.g. two
            // records built with the no-arg constructor, while null against "u1" is unequal.
            sameSame = this.getUserName() == null
                    ? user.getUserName() == null
                    : this.getUserName().equals(user.getUserName());
        }

        return sameSame;
    }

    @Override
    public int hashCode() {
        // String.valueOf turns a null userName into the text "null", so a user without a name
        // hashes like one named "null". Equal users always share a hash, because both methods read
        // only userName. If userName changes while the object is a HashSet element or HashMap key,
        // it stays filed under its old hash.
        return String.valueOf(getUserName()).hashCode();
    }

}

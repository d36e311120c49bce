/*
 * Holds one user's profile data for the people lists and profile screen, and moves it between
 * components through Android's Parcel. writeToParcel writes every field in a fixed order, the
 * protected Parcel constructor reads them back in exactly that order, and CREATOR is the entry
 * point the framework calls to rebuild an instance. That shared order is the only contract between
 * the two methods. A field added, removed or moved on one side must change the same way on the
 * other, or every later field is read from the wrong bytes.
 */
package com.norlavio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

import com.norlavio.android.models.api.ResponseObject;

/**
 * A user as the people lists and the profile screen show them, filled from a BaseUser by
 * ConvertBaseUsersAsync and ConvertSearchResultsAsync: gender and status as names, age in years
 * as text, distance (-1 when unknown), the last-activity text, whether today is the user's
 * birthday and whether it may be shown, and the wallet status. Parcelable so it can be passed in
 * a Bundle.
 */
public class UserData implements Parcelable {

    private String userName;
    private String profileName;
    private String gender;
    private String age;
    private String city;
    private String status;
    private String aboutMe;
    private double distance;
    private String lastActivity;
    private boolean birthday;
    private boolean showBirthday;
    private boolean connected;
    private boolean showProfileGallery;
    private boolean canReceiveMessage;
    /**
     * May be null. Only its id and name cross the Parcel, so the rebuilt copy is a new
     * ResponseObject, not the same instance.
     */
    private ResponseObject walletStatusId;

    public UserData() {
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getAge() {
        return age;
    }

    public void setAge(String age) {
        this.age = age;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getAboutMe() {
        return aboutMe;
    }

    public void setAboutMe(String aboutMe) {
        this.aboutMe = aboutMe;
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
    }

    public String getLastActivity() {
        return lastActivity;
    }

    public void setLastActivity(String lastActivity) {
        this.lastActivity = lastActivity;
    }

    public boolean isBirthday() {
        return birthday;
    }

    public void setBirthday(boolean birthday) {
        this.birthday = birthday;
    }

    public boolean isShowBirthday() {
        return showBirthday;
    }

    public void setShowBirthday(boolean showBirthday) {
        this.showBirthday = showBirthday;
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

    public boolean isCanReceiveMessage() {
        return canReceiveMessage;
    }

    public void setCanReceiveMessage(boolean canReceiveMessage) {
        this.canReceiveMessage = canReceiveMessage;
    }

    public ResponseObject getWalletStatusId() {
        return walletStatusId;
    }

    public void setWalletStatusId(ResponseObject walletStatusId) {
        this.walletStatusId = walletStatusId;
    }

    /**
     * Reads back what writeToParcel wrote, in the same order.
     */
    protected UserData(Parcel in) {
        userName = in.readString();
        profileName = in.readString();
        gender = in.readString();
        age = in.readString();
        city = in.readString();
        status = in.readString();
        aboutMe = in.readString();
        // Read as a double at this spot because writeToParcel writes distance between aboutMe and
        // lastActivity; a -1 that was sent comes back as -1.
        distance = in.readDouble();
        lastActivity = in.readString();
        // Each flag is one byte, and any nonzero byte reads as true, so the 1 written for true and
        // the 0 for false round-trip unchanged.
        birthday = in.readByte() != 0;
        showBirthday = in.readByte() != 0;
        connected = in.readByte() != 0;
        showProfileGallery = in.readByte() != 0;
        canReceiveMessage = in.readByte() != 0;
        // The wallet status travels as a presence flag, then its id and name.
        if (in.readByte() != 0) {
            // Java evaluates the arguments left to right, so readLong runs before readString,
            // matching the id-then-name order of the write.
            walletStatusId = new ResponseObject(in.readLong(), in.readString());
        }
    }

    @Override
    public int describeContents() {
        // 0 because no field holds a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(userName);
        parcel.writeString(profileName);
        parcel.writeString(gender);
        parcel.writeString(age);
        parcel.writeString(city);
        parcel.writeString(status);
        parcel.writeString(aboutMe);
        parcel.writeDouble(distance);
        parcel.writeString(lastActivity);
        // Booleans go as single bytes, 1 for true and 0 for false, in the same order the
        // constructor reads them.
        parcel.writeByte((byte) (birthday ? 1 : 0));
        parcel.writeByte((byte) (showBirthday ? 1 : 0));
        parcel.writeByte((byte) (connected ? 1 : 0));
        parcel.writeByte((byte) (showProfileGallery ? 1 : 0));
        parcel.writeByte((byte) (canReceiveMessage ? 1 : 0));
        // Example: a null wallet status writes just the byte 0, and the reader stops there.
        // ResponseObject(3, "x") writes the byte 1, the long 3, then "x". The flag tells the
        // reader whether two more values follow.
        if (walletStatusId != null) {
            parcel.writeByte((byte) 1);
            parcel.writeLong(walletStatusId.getId());
            parcel.writeString(walletStatusId.getName());
        } else {
            parcel.writeByte((byte) 0);
        }
    }

    /**
     * The framework looks up this public static field by the name CREATOR to rebuild a UserData
     * from a Bundle, so renaming or removing it breaks unparcelling.
     */
    public static final Parcelable.Creator<UserData> CREATOR = new Parcelable.Creator<UserData>() {
        @Override
        public UserData createFromParcel(Parcel parcel) {
            return new UserData(parcel);
        }

        @Override
        public UserData[] newArray(int size) {
            // Returns an array of the given size with every slot null.
            return new UserData[size];
        }
    };
}

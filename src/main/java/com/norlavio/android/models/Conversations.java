package com.norlavio.android.models;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One row of the conversations list: the other party's tag (JID) and user name, their profile
 * name, a snippet and the date ("yyyy-MM-dd HH:mm:ss") of the last message, and the unread count
 * as text. Parcelable so a row can be handed to DeleteDialogFragment in its arguments.
 */
public class Conversations implements Parcelable {

    private String tag;
    private String name;
    private String profileName;
    private String lastMessageSnippet;
    private String lastMessageDate;
    private String newMessageCount;
    /**
     * Set on the rows GetConversationsAsync builds from the database.
     */
    private boolean forReload;

    public Conversations() {
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getLastMessageSnippet() {
        return lastMessageSnippet;
    }

    public void setLastMessageSnippet(String lastMessageSnippet) {
        this.lastMessageSnippet = lastMessageSnippet;
    }

    public String getLastMessageDate() {
        return lastMessageDate;
    }

    public void setLastMessageDate(String lastMessageDate) {
        this.lastMessageDate = lastMessageDate;
    }

    public String getNewMessageCount() {
        return newMessageCount;
    }

    public void setNewMessageCount(String newMessageCount) {
        this.newMessageCount = newMessageCount;
    }

    public void setForReload(boolean forReload) {
        this.forReload = forReload;
    }

    /**
     * Reads back what writeToParcel wrote, in the same order.
     */
    protected Conversations(Parcel in) {
        tag = in.readString();
        name = in.readString();
        profileName = in.readString();
        lastMessageSnippet = in.readString();
        lastMessageDate = in.readString();
        newMessageCount = in.readString();
        forReload = in.readByte() != 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeString(tag);
        parcel.writeString(name);
        parcel.writeString(profileName);
        parcel.writeString(lastMessageSnippet);
        parcel.writeString(lastMessageDate);
        parcel.writeString(newMessageCount);
        parcel.writeByte((byte) (forReload ? 1 : 0));
    }

    public static final Parcelable.Creator<Conversations> CREATOR = new Parcelable.Creator<Conversations>() {
        @Override
        public Conversations createFromParcel(Parcel parcel) {
            return new Conversations(parcel);
        }

        @Override
        public Conversations[] newArray(int size) {
            return new Conversations[size];
        }
    };
}

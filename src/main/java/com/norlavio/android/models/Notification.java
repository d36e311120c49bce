package com.norlavio.android.models;

import android.content.Context;
import android.content.Intent;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.content.LocalBroadcastManager;

/**
 * One entry of the notifications list: a connection request or confirmation, a birthday or an
 * admin message, for the owner, about the user named by userName/jid/profileName. id is the row
 * id in the notifications table, 0 until the row is read back. Parcelable so it can travel in the
 * "notification_received" broadcast.
 */
public class Notification implements Parcelable {

    private int id;
    private NotificationType notificationType;
    private String owner;
    private String profileName;
    private String userName;
    private String jid;
    private String message;
    private String dateCreated;

    public Notification() {
    }

    /**
     * Tells the screens a notification arrived: a local "notification_received" broadcast with
     * the notification under the same extra name. MainActivity adds it to its list. The
     * broadcast is delivered on the main thread, whichever thread calls this.
     */
    public static void brodcastReceipt(Context context, Notification notification) {
        Intent intent = new Intent("notification_received");
        intent.putExtra("notification_received", notification);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public NotificationType getNotificationType() {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType) {
        this.notificationType = notificationType;
    }

    public String getOwner() {
        return owner;
    }

    public void setOwner(String owner) {
        this.owner = owner;
    }

    public String getProfileName() {
        return profileName;
    }

    public void setProfileName(String profileName) {
        this.profileName = profileName;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDateCreated() {
        return dateCreated;
    }

    public void setDateCreated(String dateCreated) {
        this.dateCreated = dateCreated;
    }

    /**
     * Reads back what writeToParcel wrote, in the same order. The type travels as its constant
     * name, or null when unset.
     */
    protected Notification(Parcel in) {
        id = in.readInt();
        String typeName = in.readString();
        notificationType = typeName == null ? null : NotificationType.valueOf(typeName);
        owner = in.readString();
        profileName = in.readString();
        userName = in.readString();
        jid = in.readString();
        message = in.readString();
        dateCreated = in.readString();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int flags) {
        parcel.writeInt(id);
        parcel.writeString(notificationType == null ? null : notificationType.name());
        parcel.writeString(owner);
        parcel.writeString(profileName);
        parcel.writeString(userName);
        parcel.writeString(jid);
        parcel.writeString(message);
        parcel.writeString(dateCreated);
    }

    public static final Parcelable.Creator<Notification> CREATOR = new Parcelable.Creator<Notification>() {
        @Override
        public Notification createFromParcel(Parcel parcel) {
            return new Notification(parcel);
        }

        @Override
        public Notification[] newArray(int size) {
            return new Notification[size];
        }
    };
}

/*
 * Keeps the app-wide notification list and a loaded flag in one shared instance. The list starts
 * empty and the flag false, and both change only through the setters. The setters replace rather
 * than merge, and the getter returns the stored list itself.
 */
package com.norlavio.android.utils.data;

import com.norlavio.android.models.Notification;

import java.util.ArrayList;
import java.util.List;

public class NotificationProvider {
    private static NotificationProvider instance = new NotificationProvider();
    private List<Notification> notificationList = new ArrayList<Notification>();
    private boolean loaded = false;

    public static NotificationProvider getInstance() {
        return instance;
    }

    private NotificationProvider() {
    }

    public List<Notification> getNotificationList() {
        return notificationList;
    }

    public void setNotificationList(List<Notification> notificationList) {
        this.notificationList = notificationList;
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void setLoaded(boolean loaded) {
        this.loaded = loaded;
    }
}

package com.norlavio.android.models.api;

/**
 * One row of the notification_tracker table: the system notification id given to a user's
 * pushes, the user it belongs to and how many pushes it has gathered.
 */
public class NotificationTracker {

    private int id;
    private String user;
    private int count;

    public NotificationTracker() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getUser() {
        return user;
    }

    public void setUser(String user) {
        this.user = user;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }
}

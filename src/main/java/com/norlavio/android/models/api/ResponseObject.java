package com.norlavio.android.models.api;

/**
 * One id/name lookup value, as used for genders, statuses, privacy permissions, wallet statuses
 * and id types. The no-arg constructor leaves id 0 and name null.
 */
public class ResponseObject {

    private long id;
    private String name;

    public ResponseObject() {
    }

    public ResponseObject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}

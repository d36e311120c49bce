package com.norlavio.android.models;

/**
 * The Facebook Graph "me" answer the app reads after a Facebook login. birthday comes as
 * "MM/dd/yyyy", gender as "male" or "female", and location is the user's current city.
 */
public class GraphLoginResponse {

    private String email;
    private String name;
    private String gender;
    private String birthday;
    private Location location;

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getGender() {
        return gender;
    }

    public void setGender(String gender) {
        this.gender = gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public void setBirthday(String birthday) {
        this.birthday = birthday;
    }

    public Location getLocation() {
        return location;
    }

    public void setLocation(Location location) {
        this.location = location;
    }

    /**
     * Graph's page reference for the city; only its name is read.
     */
    public static class Location {

        private String name;

        public String getName() {
            return name;
        }

        public void setName(String name) {
            this.name = name;
        }
    }
}

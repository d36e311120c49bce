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

    public String getName() {
        return name;
    }

    public String getGender() {
        return gender;
    }

    public String getBirthday() {
        return birthday;
    }

    public Location getLocation() {
        return location;
    }

    /**
     * Graph's page reference for the city; only its name is read.
     */
    public static class Location {

        private String name;

        public String getName() {
            return name;
        }
    }
}

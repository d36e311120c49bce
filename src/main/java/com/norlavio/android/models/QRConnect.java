package com.norlavio.android.models;

/**
 * The payload of a connect QR code, as GenerateQRCodeActivity writes it: the owner's JID, profile
 * name, gender, age, city and status. Keys the code left out stay null.
 */
public class QRConnect {

    private String jid;
    private String profileName;
    private String gender;
    private String age;
    private String location;
    private String status;

    public String getJid() {
        return jid;
    }

    public String getProfileName() {
        return profileName;
    }

    public String getGender() {
        return gender;
    }

    public String getAge() {
        return age;
    }

    public String getLocation() {
        return location;
    }

    public String getStatus() {
        return status;
    }
}

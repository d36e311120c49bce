package com.norlavio.android.models.api.wallet;

import com.norlavio.android.models.api.BaseRequest;
import com.norlavio.android.models.api.ResponseObject;

/**
 * The advanced (level 2) wallet activation: the user's extra KYC details and the uploaded ID
 * picture. photokey is the picture's S3 key, cheersPhotoType the kind of ID with description its
 * shown name, and expirationDate the ID's expiry in milliseconds as decimal text, null when the ID
 * does not expire.
 */
public class AdvancedActivationRequest extends BaseRequest {

    private String nationality;
    private String birthplace;
    private String occupation;
    private String natureOfWork;
    private String govIdNumber;
    private String motherMaidenName;
    private String maritalStatus;
    private String employer;
    private ResponseObject cheersPhotoType;
    private String description;
    private String photokey;
    private String expirationDate;

    public AdvancedActivationRequest() {
        super();
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public void setNatureOfWork(String natureOfWork) {
        this.natureOfWork = natureOfWork;
    }

    public void setGovIdNumber(String govIdNumber) {
        this.govIdNumber = govIdNumber;
    }

    public void setMotherMaidenName(String motherMaidenName) {
        this.motherMaidenName = motherMaidenName;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public void setCheersPhotoType(ResponseObject cheersPhotoType) {
        this.cheersPhotoType = cheersPhotoType;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setPhotokey(String photokey) {
        this.photokey = photokey;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}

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

    public String getNationality() {
        return nationality;
    }

    public void setNationality(String nationality) {
        this.nationality = nationality;
    }

    public String getBirthplace() {
        return birthplace;
    }

    public void setBirthplace(String birthplace) {
        this.birthplace = birthplace;
    }

    public String getOccupation() {
        return occupation;
    }

    public void setOccupation(String occupation) {
        this.occupation = occupation;
    }

    public String getNatureOfWork() {
        return natureOfWork;
    }

    public void setNatureOfWork(String natureOfWork) {
        this.natureOfWork = natureOfWork;
    }

    public String getGovIdNumber() {
        return govIdNumber;
    }

    public void setGovIdNumber(String govIdNumber) {
        this.govIdNumber = govIdNumber;
    }

    public String getMotherMaidenName() {
        return motherMaidenName;
    }

    public void setMotherMaidenName(String motherMaidenName) {
        this.motherMaidenName = motherMaidenName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public void setMaritalStatus(String maritalStatus) {
        this.maritalStatus = maritalStatus;
    }

    public String getEmployer() {
        return employer;
    }

    public void setEmployer(String employer) {
        this.employer = employer;
    }

    public ResponseObject getCheersPhotoType() {
        return cheersPhotoType;
    }

    public void setCheersPhotoType(ResponseObject cheersPhotoType) {
        this.cheersPhotoType = cheersPhotoType;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getPhotokey() {
        return photokey;
    }

    public void setPhotokey(String photokey) {
        this.photokey = photokey;
    }

    public String getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(String expirationDate) {
        this.expirationDate = expirationDate;
    }
}

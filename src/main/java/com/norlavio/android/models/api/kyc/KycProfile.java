/*
 * Holds the user's KYC form in two groups of fields. The identity, address and contact fields have
 * getter and setter pairs. The extended details further down have getters only, so their values
 * come from their initializers or from a parsed kyc/get answer. A JSON mapper can create the
 * object through the no-argument constructor before any field is filled.
 */
package com.norlavio.android.models.api.kyc;

/**
 * The KYC (know your customer) details of the user, as sent with kyc/update and returned by
 * kyc/get. The birthday is a millisecond timestamp and country is a two-letter code such as "PH".
 */
public class KycProfile {

    /**
     * Fields in this group have no initializer, so a value the answer leaves out stays null. In
     * the extended group below, a missing value stays "" instead, and a reader has to handle both
     * kinds of missing value.
     */
    private String firstName;
    private String lastName;
    /**
     * Primitive long, so an answer without a birthday leaves it at 0, not null.
     */
    private long birthdayTimeStamp;
    private String address1;
    private String address2;
    private String city;
    private String country;
    private String regionKey;
    private String zipCode;
    private String mobileNumber;
    private String phoneNumber;
    private String authCode;
    /**
     * The details below start as "", the value the screens treat as not given, so they stay
     * non-null when the answer leaves them out.
     */
    private String nationality = "";
    private String birthPlace = "";
    private String occupation = "";
    private String natureOfWork = "";
    private String governmentIdNumber = "";
    private String mothersMaidenName = "";
    private String maritalStatus = "";
    private String employer = "";

    /**
     * Leaves every field at its default: null for the first strings, 0 for the birthday and "" for
     * the extended details.
     */
    public KycProfile() {
    }

    public String getFirstName() {
        return firstName;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public long getBirthdayTimeStamp() {
        return birthdayTimeStamp;
    }

    public void setBirthdayTimeStamp(long birthdayTimeStamp) {
        this.birthdayTimeStamp = birthdayTimeStamp;
    }

    public String getAddress1() {
        return address1;
    }

    public void setAddress1(String address1) {
        this.address1 = address1;
    }

    public String getAddress2() {
        return address2;
    }

    public void setAddress2(String address2) {
        this.address2 = address2;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    /**
     * The class has no matching getter, so nothing reads regionKey back through it.
     */
    public void setRegionKey(String regionKey) {
        this.regionKey = regionKey;
    }

    public String getZipCode() {
        return zipCode;
    }

    public void setZipCode(String zipCode) {
        this.zipCode = zipCode;
    }

    public String getMobileNumber() {
        return mobileNumber;
    }

    public void setMobileNumber(String mobileNumber) {
        this.mobileNumber = mobileNumber;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getAuthCode() {
        return authCode;
    }

    public void setAuthCode(String authCode) {
        this.authCode = authCode;
    }

    /**
     * From here on every getter lacks a setter, so in this class only the initializer or the
     * parsed answer sets these values.
     */
    public String getNationality() {
        return nationality;
    }

    public String getBirthPlace() {
        return birthPlace;
    }

    public String getOccupation() {
        return occupation;
    }

    public String getNatureOfWork() {
        return natureOfWork;
    }

    public String getGovernmentIdNumber() {
        return governmentIdNumber;
    }

    public String getMothersMaidenName() {
        return mothersMaidenName;
    }

    public String getMaritalStatus() {
        return maritalStatus;
    }

    public String getEmployer() {
        return employer;
    }
}

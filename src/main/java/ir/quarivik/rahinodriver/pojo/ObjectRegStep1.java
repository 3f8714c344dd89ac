/*
 * Collects the step-one answers through setters for the later registration code to read. Nothing
 * is checked here: every string may be null or empty. The int codes default to 0 until set, so an
 * untouched object reads as female and single.
 */
package ir.quarivik.rahinodriver.pojo;

import android.net.Uri;

/**
 * Values gathered in the first registration step: personal data and profile photo.
 * gender 1 male, 0 female; marriage 1 married, 0 single; military 3 discharged, 2 exempt, 1 liable.
 */
public class ObjectRegStep1 {

    private String name;
    private String family;
    private String fatherName;
    private String birthDate;
    /**
     * National code kept as a string, so leading zeros survive.
     */
    private String melliCode;
    private String idNumber;
    /**
     * Stays 0 (female by the codes above) when never set.
     */
    private int gender;
    private int marriage;
    /**
     * An unset value stays 0, which matches none of the three listed codes.
     */
    private int militaryQualification;
    private String mobile;
    private String phone;
    private String city;
    private String postalCode;
    private String address;
    private String email;
    /**
     * Optional referral code; null when the driver gives none.
     */
    private String reagentCode;
    /**
     * A Uri, such as the "path" returned by ActivityImagePicker; null until a photo is chosen.
     */
    private Uri uriProfilePhoto;

    public ObjectRegStep1() {
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getFamily() {
        return family;
    }

    public void setFamily(String family) {
        this.family = family;
    }

    public String getFatherName() {
        return fatherName;
    }

    public void setFatherName(String fatherName) {
        this.fatherName = fatherName;
    }

    public String getBirthDate() {
        return birthDate;
    }

    public void setBirthDate(String birthDate) {
        this.birthDate = birthDate;
    }

    public String getMelliCode() {
        return melliCode;
    }

    public void setMelliCode(String melliCode) {
        this.melliCode = melliCode;
    }

    public String getIdNumber() {
        return idNumber;
    }

    public void setIdNumber(String idNumber) {
        this.idNumber = idNumber;
    }

    public int getGender() {
        return gender;
    }

    public void setGender(int gender) {
        this.gender = gender;
    }

    public int getMarriage() {
        return marriage;
    }

    public void setMarriage(int marriage) {
        this.marriage = marriage;
    }

    public int getMilitaryQualification() {
        return militaryQualification;
    }

    public void setMilitaryQualification(int militaryQualification) {
        this.militaryQualification = militaryQualification;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getReagentCode() {
        return reagentCode;
    }

    public void setReagentCode(String reagentCode) {
        this.reagentCode = reagentCode;
    }

    public Uri getUriProfilePhoto() {
        return uriProfilePhoto;
    }

    public void setUriProfilePhoto(Uri uriProfilePhoto) {
        this.uriProfilePhoto = uriProfilePhoto;
    }
}

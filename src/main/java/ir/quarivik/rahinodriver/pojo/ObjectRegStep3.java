/*
 * Mutable holder for data gathered in a registration step: car card numbers, driving certificate
 * fields, insurance fields, diagnose and health card numbers, experience, permissions, company
 * name, a corporate flag and eight URIs. Every field has a plain getter and setter with no checks.
 * With no declared constructor, all fields start null, or false for corporate, until they are set.
 * toString reports the sixteen non-URI values and leaves every URI out.
 */
package ir.quarivik.rahinodriver.pojo;

import android.net.Uri;

public class ObjectRegStep3 {

    /**
     * Numbers and serials are Strings, so leading zeros and non-digit characters are kept exactly
     * as entered.
     */
    private String carDocNumber;
    private String carCardSerialNumber;
    private String carCardVINNumber;
    private String drivingCertificateNo;
    /**
     * Validation time, expiry and issue values are plain Strings, so no date parsing happens here
     * and nothing checks the order of issue and expiry.
     */
    private String drivingCertificateValidationTime;
    private String drivingCertificateDateExpiry;
    private String drivingCertificateDateIssue;
    /**
     * The insurance issue and expiry values follow the same rule: they are stored as text and
     * never compared.
     */
    private String insuranceDateIssue;
    private String insuranceDateExpiry;
    private String insuranceNumber;
    private String diagnoseSerialNo;
    private String healthCardDocNo;
    /**
     * Experience is text as well, so any arithmetic on it must parse it first.
     */
    private String drivingExperience;
    private String permissions;
    /**
     * Stored independently of the corporate flag, and nothing here ties a company name to
     * corporate being true.
     */
    private String companyName;
    /**
     * Defaults to false, so a holder that was never set reads as non-corporate.
     */
    private boolean corporate;
    /**
     * Front and back car card URIs; like every URI field here, they start null because no
     * constructor assigns them.
     */
    private Uri uriCarCardFront;             //Uri
    private Uri uriCarCardBehind;            //Uri
    private Uri uriLicenseFront;             // nullable
    private Uri uriLicenseBehind;            // nullable
    private Uri uriDiagFront;                // null
    private Uri uriDiagBehind;               // null
    private Uri uriInsurance;                // null
    private Uri uriCertificate;              // null

    /**
     * Returns the stored URI, or null when setUriCertificate was never called.
     */
    public Uri getUriCertificate() {
        return uriCertificate;
    }

    /**
     * Replaces the stored reference, and passing null clears it.
     */
    public void setUriCertificate(Uri uriCertificate) {
        this.uriCertificate = uriCertificate;
    }

    public Uri getUriInsurance() {
        return uriInsurance;
    }

    public void setUriInsurance(Uri uriInsurance) {
        this.uriInsurance = uriInsurance;
    }

    /**
     * Returns null until setCompanyName is called, and toString then prints companyName=null.
     */
    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public String getCarDocNumber() {
        return carDocNumber;
    }

    public void setCarDocNumber(String carDocNumber) {
        this.carDocNumber = carDocNumber;
    }

    public String getCarCardSerialNumber() {
        return carCardSerialNumber;
    }

    public void setCarCardSerialNumber(String carCardSerialNumber) {
        this.carCardSerialNumber = carCardSerialNumber;
    }

    public String getCarCardVINNumber() {
        return carCardVINNumber;
    }

    public void setCarCardVINNumber(String carCardVINNumber) {
        this.carCardVINNumber = carCardVINNumber;
    }

    public String getDrivingCertificateNo() {
        return drivingCertificateNo;
    }

    public void setDrivingCertificateNo(String drivingCertificateNo) {
        this.drivingCertificateNo = drivingCertificateNo;
    }

    public String getDrivingCertificateValidationTime() {
        return drivingCertificateValidationTime;
    }

    public void setDrivingCertificateValidationTime(String drivingCertificateValidationTime) {
        this.drivingCertificateValidationTime = drivingCertificateValidationTime;
    }

    public String getDrivingCertificateDateExpiry() {
        return drivingCertificateDateExpiry;
    }

    public void setDrivingCertificateDateExpiry(String drivingCertificateDateExpiry) {
        this.drivingCertificateDateExpiry = drivingCertificateDateExpiry;
    }

    public String getDrivingCertificateDateIssue() {
        return drivingCertificateDateIssue;
    }

    public void setDrivingCertificateDateIssue(String drivingCertificateDateIssue) {
        this.drivingCertificateDateIssue = drivingCertificateDateIssue;
    }

    public String getInsuranceDateIssue() {
        return insuranceDateIssue;
    }

    public void setInsuranceDateIssue(String insuranceDateIssue) {
        this.insuranceDateIssue = insuranceDateIssue;
    }

    public String getInsuranceDateExpiry() {
        return insuranceDateExpiry;
    }

    public void setInsuranceDateExpiry(String insuranceDateExpiry) {
        this.insuranceDateExpiry = insuranceDateExpiry;
    }

    public String getInsuranceNumber() {
        return insuranceNumber;
    }

    public void setInsuranceNumber(String insuranceNumber) {
        this.insuranceNumber = insuranceNumber;
    }

    public String getDiagnoseSerialNo() {
        return diagnoseSerialNo;
    }

    public void setDiagnoseSerialNo(String diagnoseSerialNo) {
        this.diagnoseSerialNo = diagnoseSerialNo;
    }

    public String getHealthCardDocNo() {
        return healthCardDocNo;
    }

    public void setHealthCardDocNo(String healthCardDocNo) {
        this.healthCardDocNo = healthCardDocNo;
    }

    public String getDrivingExperience() {
        return drivingExperience;
    }

    public void setDrivingExperience(String drivingExperience) {
        this.drivingExperience = drivingExperience;
    }

    public String getPermissions() {
        return permissions;
    }

    public void setPermissions(String permissions) {
        this.permissions = permissions;
    }

    /**
     * Reads the only primitive field, so it returns false rather than null when the flag was never
     * set.
     */
    public boolean isCorporate() {
        return corporate;
    }

    public void setCorporate(boolean corporate) {
        this.corporate = corporate;
    }

    @Override
    public String toString() {
        // Joins all sixteen non-URI fields in declaration order. Unset strings print as null, and
        // none of the eight URIs appear.
        return "[ carDocNumber=" + carDocNumber + "]" +
                " - [ carCardSerialNumber=" + carCardSerialNumber + "]" +
                " - [ carCardVINNumber=" + carCardVINNumber + "]" +
                " - [ drivingCertificateNo=" + drivingCertificateNo + "]" +
                " - [ drivingCertificateValidationTime=" + drivingCertificateValidationTime + "]" +
                " - [ drivingCertificateDateExpiry=" + drivingCertificateDateExpiry + "]" +
                " - [ drivingCertificateDateIssue=" + drivingCertificateDateIssue + "]" +
                " - [ insuranceDateIssue=" + insuranceDateIssue + "]" +
                " - [ insuranceDateExpiry=" + insuranceDateExpiry + "]" +
                " - [ insuranceNumber=" + insuranceNumber + "]" +
                " - [ diagnoseSerialNo=" + diagnoseSerialNo + "]" +
                " - [ healthCardDocNo=" + healthCardDocNo + "]" +
                " - [ drivingExperience=" + drivingExperience + "]" +
                " - [ permissions=" + permissions + "]" +
                " - [ companyName=" + companyName + "]" +
                " - [ is corporate=" + corporate + "]";
    }

    /**
     * The URI getters return whatever was last set, including null, with no fallback.
     */
    public Uri getUriCarCardFront() {
        return uriCarCardFront;
    }

    /**
     * The URI setters store the reference as given, with no check on what it points to.
     */
    public void setUriCarCardFront(Uri uriCarCardFront) {
        this.uriCarCardFront = uriCarCardFront;
    }

    public Uri getUriCarCardBehind() {
        return uriCarCardBehind;
    }

    public void setUriCarCardBehind(Uri uriCarCardBehind) {
        this.uriCarCardBehind = uriCarCardBehind;
    }

    public Uri getUriLicenseFront() {
        return uriLicenseFront;
    }

    public void setUriLicenseFront(Uri uriLicenseFront) {
        this.uriLicenseFront = uriLicenseFront;
    }

    public Uri getUriLicenseBehind() {
        return uriLicenseBehind;
    }

    public void setUriLicenseBehind(Uri uriLicenseBehind) {
        this.uriLicenseBehind = uriLicenseBehind;
    }

    /**
     * The diagnose front and back URIs are set separately, so one side can be present while the
     * other is null.
     */
    public Uri getUriDiagFront() {
        return uriDiagFront;
    }

    public void setUriDiagFront(Uri uriDiagFront) {
        this.uriDiagFront = uriDiagFront;
    }

    public Uri getUriDiagBehind() {
        return uriDiagBehind;
    }

    public void setUriDiagBehind(Uri uriDiagBehind) {
        this.uriDiagBehind = uriDiagBehind;
    }
}

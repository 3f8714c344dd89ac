/*
 * Gathers a driver's sign-up data from three step objects and presents it as one flat set of
 * getters. Personal details, contact data and the profile photo come from step 1, the vehicle,
 * plate and car photos from step 2, and licence, insurance and card documents from step 3. The
 * setters store references and every getter reads the step object at call time, so later edits to
 * a step show through. Three getters also turn step 1's numeric codes into Persian display labels.
 */
package ir.quarivik.rahinodriver.pojo;

import android.net.Uri;

import java.util.List;

/**
 * All registration data: reads through to the three step objects, so each step must be set
 * before its getters are used.
 */
public class ObjectRegister {

    /**
     * Null until setStep1Info runs. Every getter from getName to getMilitaryQualificationText, the
     * three label getters included, goes through this field.
     */
    private ObjectRegStep1 step1;
    /**
     * Read by every getter from getCarType to getHasAirPollutionPlan, so those need setStep2Info
     * first.
     */
    private ObjectRegStep2 step2;
    /**
     * Read by every getter from getCarDocNumber to the end of the class, so those need
     * setStep3Info first.
     */
    private ObjectRegStep3 step3;

    public ObjectRegister() {
    }

    /**
     * Keeps the reference itself, so a step object filled in after this call is still what the
     * getters see. Passing null makes the step 1 getters fail again.
     */
    public void setStep1Info(ObjectRegStep1 step1Info) {
        this.step1 = step1Info;
    }

    public void setStep2Info(ObjectRegStep2 step2Info) {
        this.step2 = step2Info;
    }

    public void setStep3Info(ObjectRegStep3 step3Info) {
        this.step3 = step3Info;
    }

    public String getName() {
        return step1.getName();
    }

    public String getFamily() {
        return step1.getFamily();
    }

    public String getFatherName() {
        return step1.getFatherName();
    }

    public String getBirthDate() {
        return step1.getBirthDate();
    }

    public String getMelliCode() {
        return step1.getMelliCode();
    }

    public String getIdNumber() {
        return step1.getIdNumber();
    }

    public int getGender() {
        return step1.getGender();
    }

    public int getMarriage() {
        return step1.getMarriage();
    }

    public int getMilitaryQualification() {
        return step1.getMilitaryQualification();
    }

    public String getMobile() {
        return step1.getMobile();
    }

    public String getPhone() {
        return step1.getPhone();
    }

    public String getCity() {
        return step1.getCity();
    }

    public String getPostalCode() {
        return step1.getPostalCode();
    }

    public String getAddress() {
        return step1.getAddress();
    }

    public String getEmail() {
        return step1.getEmail();
    }

    public String getReagentCode() {
        return step1.getReagentCode();
    }

    public Uri getUriProfilePhoto() {
        return step1.getUriProfilePhoto();
    }

    /**
     * Code 0 gives the first label, and any other value, whether 1, 2 or negative, gives the
     * second, so an unset or unknown code never throws here.
     */
    public String getGenderText() {
        return step1.getGender() == 0 ? "زن" : "مرد";
    }

    /**
     * Same two-way split as the gender label: 0 maps to the first label and every other code to
     * the second.
     */
    public String getMarriageText() {
        return step1.getMarriage() == 0 ? "مجرد" : "متاهل";
    }

    /**
     * Only codes 3 and 2 have their own labels. Every other value, 0 and 1 included, falls to the
     * default label, so an unknown code reads as the default.
     */
    public String getMilitaryQualificationText() {
        switch (step1.getMilitaryQualification()) {
            case 3:
                return "کارت پایان خدمت";
            case 2:
                return "معاف";
            default:
                return "مشمول";
        }
    }

    public String getCarType() {
        return step2.getCarType();
    }

    public String getCarModel() {
        return step2.getCarModel();
    }

    public String getCarCapacity() {
        return step2.getCarCapacity();
    }

    public String getCarColor() {
        return step2.getCarColor();
    }

    public String getCarOptions() {
        return step2.getCarOptions();
    }

    public String getCarDescription() {
        return step2.getCarDescription();
    }

    public String getCarCategory() {
        return step2.getCarCategory();
    }

    public ObjectPlak getPlak() {
        return step2.getPlak();
    }

    public List<Uri> getUriCarPhotos() {
        return step2.getUriCarPhotos();
    }

    /**
     * The step 2 getters with underscore names are exposed under camel-case names. The two plan
     * flags stay Strings exactly as step 2 returns them.
     */
    public String getDriverTripType() {
        return step2.getDriver_trip_type();
    }

    public String getHasTrafficPlan() {
        return step2.getHas_traffic_plan();
    }

    public String getHasAirPollutionPlan() {
        return step2.getHas_air_pollution_plan();
    }

    public String getCarDocNumber() {
        return step3.getCarDocNumber();
    }

    public String getCarCardSerialNumber() {
        return step3.getCarCardSerialNumber();
    }

    public String getCarCardVINNumber() {
        return step3.getCarCardVINNumber();
    }

    public String getDrivingCertificateNo() {
        return step3.getDrivingCertificateNo();
    }

    public String getDrivingCertificateValidationTime() {
        return step3.getDrivingCertificateValidationTime();
    }

    public String getDrivingCertificateDateIssue() {
        return step3.getDrivingCertificateDateIssue();
    }

    public String getDrivingCertificateDateExpiry() {
        return step3.getDrivingCertificateDateExpiry();
    }

    public String getInsuranceDateIssue() {
        return step3.getInsuranceDateIssue();
    }

    public String getInsuranceDateExpiry() {
        return step3.getInsuranceDateExpiry();
    }

    public String getInsuranceNumber() {
        return step3.getInsuranceNumber();
    }

    public String getDiagnoseSerialNo() {
        return step3.getDiagnoseSerialNo();
    }

    public String getHealthCardDocNo() {
        return step3.getHealthCardDocNo();
    }

    public String getDrivingExperience() {
        return step3.getDrivingExperience();
    }

    public String getPermissions() {
        return step3.getPermissions();
    }

    public String getCompanyName() {
        return step3.getCompanyName();
    }

    public Uri getUriCarCardFront() {
        return step3.getUriCarCardFront();
    }

    public Uri getUriCarCardBehind() {
        return step3.getUriCarCardBehind();
    }

    public Uri getUriLicenseFront() {
        return step3.getUriLicenseFront();
    }

    public Uri getUriLicenseBehind() {
        return step3.getUriLicenseBehind();
    }

    public Uri getUriDiagFront() {
        return step3.getUriDiagFront();
    }

    /**
     * Plain forward of step 3's flag, which this class does not interpret.
     */
    public boolean isCorporate() {
        return step3.isCorporate();
    }
}

/*
 * Mutable bean for the driver record, filled through setters or through the one-argument
 * constructor, which sets only the mobile. Unset strings stay null, the ints stay 0 and the plate
 * stays null. No field is derived from another, so each one holds exactly what was last set.
 * AccountTest loads this record through DataBase.loadUser to check the stored name, mobile and
 * password after a login.
 */
package ir.quarivik.rahinodriver.pojo;

/**
 * The logged-in driver, as kept in the SharedPreferences "users".
 */
public class ObjectUser {

    private String id;
    private String fName;
    private String lName;
    /**
     * Stored on its own rather than built from fName and lName, so changing either name leaves it
     * as it was.
     */
    private String fullName;
    private String mobile;
    private String carModel;
    private String image;
    /**
     * The three status ints default to 0, and the class attaches no meaning to their values.
     */
    private int serviceStatus;
    private int status;
    private int mobileVerified;
    /**
     * A count of seconds kept as an int, and never applied to any date in this class.
     */
    private int timeDiffSecond;
    /**
     * After an SMS login, AccountTest expects this to equal the code that was sent.
     */
    private String password;
    private String type;
    private String dateOfBirth;
    /**
     * Holds the plate object by reference, so changes made to it elsewhere are seen through
     * getPlak.
     */
    private ObjectPlak plak;

    public ObjectUser() {
    }

    /**
     * Sets only the mobile, and every other field keeps its default.
     */
    public ObjectUser(String mobile) {
        this.mobile = mobile;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getfName() {
        return fName;
    }

    public void setfName(String fName) {
        this.fName = fName;
    }

    public String getlName() {
        return lName;
    }

    public void setlName(String lName) {
        this.lName = lName;
    }

    public String getFullName() {
        return fullName;
    }

    public void setFullName(String fullName) {
        this.fullName = fullName;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public int getServiceStatus() {
        return serviceStatus;
    }

    public void setServiceStatus(int serviceStatus) {
        this.serviceStatus = serviceStatus;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public int getMobileVerified() {
        return mobileVerified;
    }

    public void setMobileVerified(int mobileVerified) {
        this.mobileVerified = mobileVerified;
    }

    public int getTimeDiffSecond() {
        return timeDiffSecond;
    }

    public void setTimeDiffSecond(int timeDiffSecond) {
        this.timeDiffSecond = timeDiffSecond;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getDateOfBirth() {
        return dateOfBirth;
    }

    public void setDateOfBirth(String dateOfBirth) {
        this.dateOfBirth = dateOfBirth;
    }

    public ObjectPlak getPlak() {
        return plak;
    }

    public void setPlak(ObjectPlak plak) {
        this.plak = plak;
    }
}

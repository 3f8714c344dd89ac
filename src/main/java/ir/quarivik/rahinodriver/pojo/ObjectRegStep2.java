/*
 * Collects car details for a registration step: category, a plak object, type, model, capacity,
 * color, options, description, a list of photo URIs, and three trip and plan fields. Everything
 * except the plak and the URI list is kept as a string. Nothing is validated. toString builds a
 * single log text followed by the photo paths.
 */
package ir.quarivik.rahinodriver.pojo;

import android.net.Uri;

import java.util.List;

public class ObjectRegStep2 {

    private String carCategory;
    private ObjectPlak plak;
    /**
     * carType and carModel start as empty strings while the other string fields start null, so
     * when they are unset toString prints an empty value for these two rather than null.
     */
    private String carType = "";           //""
    private String carModel = "";          //""
    private String carCapacity;
    private String carColor;
    private String carOptions;
    private String carDescription;
    /**
     * May stay null when no photos were set, and toString guards for that.
     */
    private List<Uri> uriCarPhotos;

    private String driver_trip_type;
    private String has_traffic_plan;
    private String has_air_pollution_plan;

    /**
     * @return CarCategory
     */
    public String getCarCategory() {
        return carCategory;
    }

    public void setCarCategory(String carCategory) {
        this.carCategory = carCategory;
    }

    public ObjectPlak getPlak() {
        return plak;
    }

    public void setPlak(ObjectPlak plak) {
        this.plak = plak;
    }

    public String getCarType() {
        return carType;
    }

    public void setCarType(String carType) {
        this.carType = carType;
    }

    public String getCarModel() {
        return carModel;
    }

    public void setCarModel(String carModel) {
        this.carModel = carModel;
    }

    public String getCarCapacity() {
        return carCapacity;
    }

    public void setCarCapacity(String carCapacity) {
        this.carCapacity = carCapacity;
    }

    public String getCarColor() {
        return carColor;
    }

    public void setCarColor(String carColor) {
        this.carColor = carColor;
    }

    public String getCarOptions() {
        return carOptions;
    }

    public void setCarOptions(String carOptions) {
        this.carOptions = carOptions;
    }

    public String getCarDescription() {
        return carDescription;
    }

    public void setCarDescription(String carDescription) {
        this.carDescription = carDescription;
    }

    public List<Uri> getUriCarPhotos() {
        return uriCarPhotos;
    }

    public void setUriCarPhotos(List<Uri> uriCarPhotos) {
        this.uriCarPhotos = uriCarPhotos;
    }

    public String getDriver_trip_type() {
        return driver_trip_type;
    }

    public void setDriver_trip_type(String driver_trip_type) {
        this.driver_trip_type = driver_trip_type;
    }

    public String getHas_traffic_plan() {
        return has_traffic_plan;
    }

    public void setHas_traffic_plan(String has_traffic_plan) {
        this.has_traffic_plan = has_traffic_plan;
    }

    public String getHas_air_pollution_plan() {
        return has_air_pollution_plan;
    }

    public void setHas_air_pollution_plan(String has_air_pollution_plan) {
        this.has_air_pollution_plan = has_air_pollution_plan;
    }

    @Override
    public String toString() {
        // Category, plak and driver trip type are left out of this text.
        String s = "[ carType=" + carType + "]" +
                " - [ carModel=" + carModel + "]" +
                " - [ carCapacity=" + carCapacity + "]" +
                " - [ carColor=" + carColor + "]" +
                " - [ carOptions=" + carOptions + "]" +
                " - [ carDescription=" + carDescription + "]" +
                " - [ hasTrafficPlan=" + has_traffic_plan + "]" +
                " - [ hasAirPollutionPlan=" + has_air_pollution_plan + "]\n";

        StringBuilder sbURI = new StringBuilder();
        // A null list leaves the URI part empty.
        if (uriCarPhotos != null) {
            for (Uri uri : uriCarPhotos) {
                if (uri != null) {
                    sbURI.append(uri.getPath());
                }
                // This runs for null entries too, so there is one separator per list entry. A list
                // holding a URI with path /a and then a null ends the text with /a followed by two
                // separators.
                sbURI.append(" - ");
            }
        }

        return s + "URIs: " + sbURI.toString();
    }
}

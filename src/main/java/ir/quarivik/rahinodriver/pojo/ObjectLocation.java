/*
 * Realm-persisted location record that keeps latitude and longitude as doubles and keeps date,
 * time, distance and GPS status as plain strings.
 */
package ir.quarivik.rahinodriver.pojo;

import io.realm.RealmObject;

public class ObjectLocation extends RealmObject {

    /**
     * The constructor never assigns this, so it stays 0 unless setId is called before the object
     * is stored.
     */
    private int id;
    private String date;
    private String time;
    private String distance;
    private String statusGPS;
    private double lat;
    private double lng;

    /**
     * The parameters start with lat and lng, which differs from the field order, so callers pass
     * the coordinates first and the four strings after.
     */
    public ObjectLocation(double lat, double lng, String date, String time, String distance, String statusGPS) {
        this.date = date;
        this.time = time;
        this.distance = distance;
        this.statusGPS = statusGPS;
        this.lat = lat;
        this.lng = lng;
    }

    /**
     * Realm needs this no-argument constructor to rebuild stored records.
     */
    public ObjectLocation() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getTime() {
        return time;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public String getDistance() {
        return distance;
    }

    public void setDistance(String distance) {
        this.distance = distance;
    }

    public String getStatusGPS() {
        return statusGPS;
    }

    public void setStatusGPS(String statusGPS) {
        this.statusGPS = statusGPS;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }
}

/*
 * Holds one trip order filled through setters. Most fields have a getter and setter pair, but some
 * are set-only and are still carried along when the object is serialized. Every field is a
 * primitive or a String, so default Java serialization covers the whole order. getServiceType and
 * isExclusive derive their answers from the stored service code.
 */
package ir.quarivik.rahinodriver.pojo;

import java.io.Serializable;

/**
 * One trip order. Serializable, so it travels in Intents and Bundles; the service type is
 * kept as its code and also given as a label.
 */
public class ObjectOrder implements Serializable {

    private int id;
    private int passengerId;
    /**
     * The start and destination points are plain double coordinates.
     */
    private double startLat;
    private double startLng;
    private double destLat;
    private double destLng;
    private String addressStart;
    private String addressDestination;
    private int passengerCount;
    /**
     * Price and commission are whole numbers; any currency unit is decided by the code that shows
     * them.
     */
    private int price;
    private int commission;
    private String passengerName;
    private String passengerPhone;
    /**
     * The phone of the person travelling when the booking was made for someone else.
     */
    private String passengerforOtherPhone;
    /**
     * Exposed as its raw code through getServiceTypeCode and as a label through getServiceType.
     */
    private int serviceType;
    private String tripDate;
    private String tripDateReturn;
    private String timeStart;
    private String timeEnd;
    private boolean foodService;
    private boolean exclusive;
    private String description;
    private String receptions;
    private int status;
    /**
     * Starts as "" rather than null, so callers can use it without a null check before a setter
     * runs.
     */
    private String statusText = "";
    /**
     * Defaults to "" for the same reason as statusText.
     */
    private String sweep = "";
    private boolean accepted;
    private boolean denied;
    private String carStars;
    private String showStarTitle;
    /**
     * A single string; any list of points inside it is parsed elsewhere.
     */
    private String destination_locs;
    /**
     * Set-only; it is kept and serialized but never read in this class.
     */
    private double zoomLevel;
    private boolean auction;
    private boolean auctionAccept;
    /**
     * Set-only, like passenger_status and passenger_status_text.
     */
    private String driver_annunciaition;
    private String passenger_status;
    private String passenger_status_text;

    public ObjectOrder() {
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public int getPassengerId() {
        return passengerId;
    }

    public void setPassengerId(int passengerId) {
        this.passengerId = passengerId;
    }

    public double getStartLat() {
        return startLat;
    }

    public void setStartLat(double startLat) {
        this.startLat = startLat;
    }

    public double getStartLng() {
        return startLng;
    }

    public void setStartLng(double startLng) {
        this.startLng = startLng;
    }

    public double getDestLat() {
        return destLat;
    }

    public void setDestLat(double destLat) {
        this.destLat = destLat;
    }

    public double getDestLng() {
        return destLng;
    }

    public void setDestLng(double destLng) {
        this.destLng = destLng;
    }

    public String getAddressStart() {
        return addressStart;
    }

    public void setAddressStart(String addressStart) {
        this.addressStart = addressStart;
    }

    public String getAddressDestination() {
        return addressDestination;
    }

    public void setAddressDestination(String addressDestination) {
        this.addressDestination = addressDestination;
    }

    public int getPassengerCount() {
        return passengerCount;
    }

    public void setPassengerCount(int passengerCount) {
        this.passengerCount = passengerCount;
    }

    public int getPrice() {
        return price;
    }

    public void setPrice(int price) {
        this.price = price;
    }

    public int getCommission() {
        return commission;
    }

    public void setCommission(int commission) {
        this.commission = commission;
    }

    public void setPassengerName(String passengerName) {
        this.passengerName = passengerName;
    }

    public String getPassengerPhone() {
        return passengerPhone;
    }

    public void setPassengerPhone(String passengerPhone) {
        this.passengerPhone = passengerPhone;
    }

    public String getPassengerforOtherPhone() {
        return passengerforOtherPhone;
    }

    public void setPassengerforOtherPhone(String passengerforOtherPhone) {
        this.passengerforOtherPhone = passengerforOtherPhone;
    }

    public void setServiceType(int serviceType) {
        this.serviceType = serviceType;
    }

    public String getTripDate() {
        return tripDate;
    }

    public void setTripDate(String tripDate) {
        this.tripDate = tripDate;
    }

    public void setTripDateReturn(String tripDateReturn) {
        this.tripDateReturn = tripDateReturn;
    }

    public String getTimeStart() {
        return timeStart;
    }

    public void setTimeStart(String timeStart) {
        this.timeStart = timeStart;
    }

    public String getTimeEnd() {
        return timeEnd;
    }

    public void setTimeEnd(String timeEnd) {
        this.timeEnd = timeEnd;
    }

    public boolean isFoodService() {
        return foodService;
    }

    public void setFoodService(boolean foodService) {
        this.foodService = foodService;
    }

    public boolean isExclusive() {
        // True when either the flag is set or the service code is 3: exclusive false with
        // serviceType 3 still gives true.
        return exclusive || serviceType == 3;
    }

    public void setExclusive(boolean exclusive) {
        this.exclusive = exclusive;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getReceptions() {
        return receptions;
    }

    public void setReceptions(String receptions) {
        this.receptions = receptions;
    }

    public int getStatus() {
        return status;
    }

    public void setStatus(int status) {
        this.status = status;
    }

    public String getStatusText() {
        return statusText;
    }

    public void setStatusText(String statusText) {
        this.statusText = statusText;
    }

    public String getSweep() {
        return sweep;
    }

    public void setSweep(String sweep) {
        this.sweep = sweep;
    }

    public boolean isAccepted() {
        return accepted;
    }

    public void setAccepted(boolean accepted) {
        this.accepted = accepted;
    }

    public boolean isDenied() {
        return denied;
    }

    public void setDenied(boolean denied) {
        this.denied = denied;
    }

    public String getCarStars() {
        return carStars;
    }

    public void setCarStars(String carStars) {
        this.carStars = carStars;
    }

    public String getShowStarTitle() {
        return showStarTitle;
    }

    public void setShowStarTitle(String showStarTitle) {
        this.showStarTitle = showStarTitle;
    }

    public String getDestination_locs() {
        return destination_locs;
    }

    public void setDestination_locs(String destination_locs) {
        this.destination_locs = destination_locs;
    }

    public void setZoomLevel(double zoomLevel) {
        this.zoomLevel = zoomLevel;
    }

    public boolean getAuction() {
        return auction;
    }

    public void setAuction(boolean auction) {
        this.auction = auction;
    }

    public boolean getAuctionAccept() {
        return auctionAccept;
    }

    public void setAuctionAccept(boolean auctionAccept) {
        this.auctionAccept = auctionAccept;
    }

    public void setDriver_annunciaition(String driver_annunciaition) {
        this.driver_annunciaition = driver_annunciaition;
    }

    public void setPassenger_status(String passenger_status) {
        this.passenger_status = passenger_status;
    }

    public void setPassenger_status_text(String passenger_status_text) {
        this.passenger_status_text = passenger_status_text;
    }

    /**
     * Returns the raw code, 0 if it was never set.
     */
    public int getServiceTypeCode() {
        return serviceType;
    }

    /**
     * 1 one-way, 2 round trip, 3 exclusive (the whole vehicle); any other code gives "".
     */
    public String getServiceType() {
        // An unset order (code 0) falls to the default and gives an empty label.
        switch (serviceType) {
            case 1:
                return "یک طرفه";
            case 2:
                return "رفت و برگشت";
            case 3:
                return "دربستی";
            default:
                return "";
        }
    }
}

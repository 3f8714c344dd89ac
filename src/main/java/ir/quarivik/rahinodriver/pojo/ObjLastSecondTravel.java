/*
 * Plain data holder for one travel entry: addresses, request and registration dates, a people
 * count, an offered price, a description, an is_mine flag and a car model. There is no declared
 * constructor, so every field starts at null, 0 or false until a setter or same-package code
 * assigns it. No method checks or converts any value.
 */
package ir.quarivik.rahinodriver.pojo;

public class ObjLastSecondTravel {

    /**
     * Fields have package access, so code in the same package can read or write them without the
     * accessors.
     */
    int id;
    String source_address;
    String destination_address;
    String request_day;
    String register_date;
    /**
     * Held as a String, unlike the int offered price, so nothing checks that it is numeric.
     */
    String num_of_people;
    int offered_price;
    String description;
    boolean is_mine;
    String car_model;

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getSource_address() {
        return source_address;
    }

    public void setSource_address(String source_address) {
        this.source_address = source_address;
    }

    public String getDestination_address() {
        return destination_address;
    }

    public void setDestination_address(String destination_address) {
        this.destination_address = destination_address;
    }

    public String getRequest_day() {
        return request_day;
    }

    public void setRequest_day(String request_day) {
        this.request_day = request_day;
    }

    public String getRegister_date() {
        return register_date;
    }

    public void setRegister_date(String register_date) {
        this.register_date = register_date;
    }

    public String getNum_of_people() {
        return num_of_people;
    }

    public void setNum_of_people(String num_of_people) {
        this.num_of_people = num_of_people;
    }

    public int getOffered_price() {
        return offered_price;
    }

    public void setOffered_price(int offered_price) {
        this.offered_price = offered_price;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public boolean isIs_mine() {
        return is_mine;
    }

    public void setIs_mine(boolean is_mine) {
        this.is_mine = is_mine;
    }

    public String getCar_model() {
        return car_model;
    }

    public void setCar_model(String car_model) {
        this.car_model = car_model;
    }
}

/*
 * Holds one message for display. orderId, passengerId, timestamp and time can be filled only
 * through the full constructor, because only date, type and message have accessors.
 */
package ir.quarivik.rahinodriver.pojo;

/**
 * One chat or ticket message. Type 1 is received, 2 is sent by the driver, 0 unknown.
 */
public class ObjChat {

    private int orderId;
    private int passengerId;
    private String date;
    /**
     * Uses the codes listed on the class; an object from the empty constructor has type 0.
     */
    private int type;
    /**
     * A long numeric time value kept next to the date and time strings.
     */
    private long timestamp;
    private String message;
    private String time;

    public ObjChat() {
    }

    public ObjChat(int orderId, int passengerId, String date, int type, long timestamp, String message, String time) {
        this.orderId = orderId;
        this.passengerId = passengerId;
        this.date = date;
        this.type = type;
        this.timestamp = timestamp;
        this.message = message;
        this.time = time;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}

/*
 * Carries one news message as plain values filled through setters.
 */
package ir.quarivik.rahinodriver.pojo;

/**
 * A message in the general or important news tab.
 */
public class ObjectNews {

    /**
     * Has a setter but no getter in this class.
     */
    private int id;
    private String title;
    private String message;
    private String date;
    private String type;
    /**
     * May be null when the message has no link.
     */
    private String link;

    public ObjectNews() {
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getLink() {
        return link;
    }

    public void setLink(String link) {
        this.link = link;
    }
}

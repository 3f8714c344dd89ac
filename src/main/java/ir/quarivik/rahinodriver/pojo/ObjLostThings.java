/*
 * Carries one lost-item entry as plain strings with a getter and setter for each field. Every
 * field is null until set.
 */
package ir.quarivik.rahinodriver.pojo;

/**
 * A lost-item report; type is "objects" or a person.
 */
public class ObjLostThings {

    private String title;
    private String date;
    private String desc;
    /**
     * Kept as a string; nothing here turns it into a Uri or bitmap.
     */
    private String image;
    /**
     * Compared as text, so "objects" must match exactly.
     */
    private String type;

    public ObjLostThings() {
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }
}

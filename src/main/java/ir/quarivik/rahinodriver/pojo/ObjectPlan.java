/*
 * Carries one plan as plain values with a getter and setter for each field. The class itself does
 * not compare points.
 */
package ir.quarivik.rahinodriver.pojo;

/**
 * An incentive plan the driver can choose with enough points.
 */
public class ObjectPlan {

    private int id;
    private String title;
    private String content;
    /**
     * Two image strings, a small and a large version; the class keeps both without any link
     * between them.
     */
    private String imageSmall;
    private String imageLarge;
    /**
     * The date is stored as text, so no format is checked here.
     */
    private String date;
    /**
     * A double, so fractional points are kept as they are.
     */
    private double point;

    public ObjectPlan() {
    }

    public int getId() {
        return id;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getImageSmall() {
        return imageSmall;
    }

    public void setImageSmall(String imageSmall) {
        this.imageSmall = imageSmall;
    }

    public String getImageLarge() {
        return imageLarge;
    }

    public void setImageLarge(String imageLarge) {
        this.imageLarge = imageLarge;
    }

    public String getDate() {
        return date;
    }

    public void setDate(String date) {
        this.date = date;
    }

    public double getPoint() {
        return point;
    }

    public void setPoint(double point) {
        this.point = point;
    }
}

/*
 * Holds one display row whose type picks how field and content are drawn. type is fixed at
 * construction.
 */
package ir.quarivik.rahinodriver.pojo;

/**
 * A label/value row. Type 0 is a field, 1 a photo, 2 a button and 3 a title.
 */
public class ObjPairs {

    private int type;
    private String field;
    private String content;

    public ObjPairs() {
    }

    /**
     * Leaves type at 0, so rows made with this constructor are field rows.
     */
    public ObjPairs(String field, String content) {
        this.field = field;
        this.content = content;
    }

    /**
     * A value outside 0..3 is not rejected here.
     */
    public ObjPairs(int type, String field, String content) {
        this.type = type;
        this.field = field;
        this.content = content;
    }

    public int getType() {
        return type;
    }

    public String getField() {
        return field;
    }

    public void setField(String field) {
        this.field = field;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}

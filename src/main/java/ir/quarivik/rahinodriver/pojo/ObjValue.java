/*
 * Realm-persisted pair of a string id and a title, with constructors for the title only, for both
 * values, or for neither.
 */
package ir.quarivik.rahinodriver.pojo;

import io.realm.RealmObject;

public class ObjValue extends RealmObject {

    private String id;
    private String title;

    public ObjValue(String title) {
        this.title = title;
    }

    public ObjValue(String id, String title) {
        this.id = id;
        this.title = title;
    }

    /**
     * Realm creates instances through this no-argument constructor when it reads stored objects.
     */
    public ObjValue() {
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}

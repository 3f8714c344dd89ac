package ir.quarivik.rahinodriver.pojo;

import android.net.Uri;

/**
 * A tile of the photo grid; the id "Add" marks the add button, which has no image.
 */
public class ObjectPhoto {

    private String id;
    private Uri imageURI;

    public ObjectPhoto(String id) {
        this.id = id;
    }

    public ObjectPhoto(String id, Uri imageURI) {
        this.id = id;
        this.imageURI = imageURI;
    }

    public String getId() {
        return id;
    }

    public Uri getImageURI() {
        return imageURI;
    }
}

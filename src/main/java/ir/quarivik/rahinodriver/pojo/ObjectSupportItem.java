/*
 * Serializable holder for one support entry, made up of an int id, a title and subtitle, and four
 * booleans. Nothing in the class links the flags, so one node can be marked header, ticket and
 * selectable at once. Until the setters run, the strings are null, the id is 0 and the flags are
 * false.
 */
package ir.quarivik.rahinodriver.pojo;

import java.io.Serializable;

/**
 * A node of the support tree: a category, a header or a question that opens a ticket.
 */
public class ObjectSupportItem implements Serializable {

    /**
     * Not checked for uniqueness or range, and it stays 0 if setId is never called.
     */
    private int id;
    private String title;
    private String subtitle;
    private boolean selectable;
    /**
     * A flag only, since the node holds no list of children itself.
     */
    private boolean hasChild;
    private boolean header;
    private boolean ticket;

    public ObjectSupportItem() {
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

    public String getSubtitle() {
        return subtitle;
    }

    public void setSubtitle(String subtitle) {
        this.subtitle = subtitle;
    }

    public boolean isSelectable() {
        return selectable;
    }

    public void setSelectable(boolean selectable) {
        this.selectable = selectable;
    }

    public boolean isHasChild() {
        return hasChild;
    }

    public void setHasChild(boolean hasChild) {
        this.hasChild = hasChild;
    }

    public boolean isHeader() {
        return header;
    }

    public void setHeader(boolean header) {
        this.header = header;
    }

    public boolean isTicket() {
        return ticket;
    }

    public void setTicket(boolean ticket) {
        this.ticket = ticket;
    }
}

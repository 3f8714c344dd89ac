// Stands in for Realm Java's io.realm.RealmResults: the objects a query found, in insertion order.
package io.realm;

import java.util.AbstractList;
import java.util.List;

public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Class<E> clazz;
    /**
     * A fixed snapshot, unlike Realm's live results, which follow later writes.
     */
    private final List<E> objects;

    RealmResults(Class<E> clazz, List<E> objects) {
        this.clazz = clazz;
        this.objects = objects;
    }

    @Override
    public E get(int index) {
        return objects.get(index);
    }

    @Override
    public int size() {
        return objects.size();
    }

    public boolean deleteAllFromRealm() {
        synchronized (Realm.class) {
            boolean deleted = Realm.table(clazz).removeAll(objects);
            objects.clear();
            return deleted;
        }
    }
}

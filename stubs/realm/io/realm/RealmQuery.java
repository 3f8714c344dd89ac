// Stands in for Realm Java's io.realm.RealmQuery: selects the stored objects of one class.
package io.realm;

import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E extends RealmObject> {

    private final Class<E> clazz;

    RealmQuery(Class<E> clazz) {
        this.clazz = clazz;
    }

    public RealmResults<E> findAll() {
        List<E> found = new ArrayList<>();
        synchronized (Realm.class) {
            for (RealmObject object : Realm.table(clazz))
                found.add(clazz.cast(object));
        }
        return new RealmResults<>(clazz, found);
    }
}

// Stands in for Realm Java (io.realm.Realm): an in-memory object store that lives from Realm.init
// to the end of the process.
package io.realm;

import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static Map<Class<?>, List<RealmObject>> tables;

    public interface Transaction {
        void execute(Realm realm);
    }

    public static synchronized void init(Context context) {
        tables = new HashMap<>();
    }

    public static synchronized Realm getDefaultInstance() {
        if (tables == null)
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        return new Realm();
    }

    public void close() {
    }

    public void executeTransaction(Transaction transaction) {
        synchronized (Realm.class) {
            transaction.execute(this);
        }
    }

    public void insert(RealmObject object) {
        synchronized (Realm.class) {
            table(object.getClass()).add(object);
        }
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(clazz);
    }

    /**
     * Hands back the stored objects themselves, unlike Realm, whose copies are detached, so edits
     * to them change the store here.
     */
    public <E extends RealmObject> List<E> copyFromRealm(Iterable<E> objects) {
        List<E> copy = new ArrayList<>();
        for (E object : objects)
            copy.add(object);
        return copy;
    }

    static List<RealmObject> table(Class<?> clazz) {
        List<RealmObject> table = tables.get(clazz);
        if (table == null) {
            table = new ArrayList<>();
            tables.put(clazz, table);
        }
        return table;
    }
}

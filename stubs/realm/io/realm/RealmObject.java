// Stands in for Realm Java's io.realm.RealmObject: the base class of stored objects.
package io.realm;

public abstract class RealmObject {
}

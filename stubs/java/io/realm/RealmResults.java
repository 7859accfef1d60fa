// Stands in for Realm's io.realm.RealmResults: Realm's own library cannot run on this JVM (its native
// library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

import java.util.AbstractList;
import java.util.List;

/**
 * The objects a query found: a read-only list of the stored objects themselves.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {

    private final Realm realm;
    private final List<E> objects;

    RealmResults(Realm realm, List<E> objects) {
        this.realm = realm;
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

    /**
     * Removes these objects from the store, and from every list that links to them; the results
     * are empty afterwards. Needs a write transaction. False when there was nothing to delete.
     */
    public boolean deleteAllFromRealm() {
        realm.checkInTransaction();
        if (objects.isEmpty()) return false;
        Realm.delete(objects);
        objects.clear();
        return true;
    }
}

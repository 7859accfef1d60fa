// Stands in for Realm's io.realm.DynamicRealm: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer). The
// in-memory store starts empty in each process, so nothing opens one to migrate; it exists for
// RealmMigration's signature.
package io.realm;

/**
 * The store seen through its schema, as a RealmMigration gets it.
 */
public class DynamicRealm {

    private final RealmSchema schema = new RealmSchema(Realm.storedClasses());

    DynamicRealm() {
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

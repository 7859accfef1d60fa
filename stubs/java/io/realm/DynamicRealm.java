// Stands in for Realm's io.realm.DynamicRealm: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer). The
// in-memory store starts empty in each process, so nothing opens one to migrate; it exists for
// RealmMigration's signature and has no implementation.
package io.realm;

/**
 * The store seen through its schema, as a RealmMigration gets it.
 */
public abstract class DynamicRealm {

    public abstract RealmSchema getSchema();
}

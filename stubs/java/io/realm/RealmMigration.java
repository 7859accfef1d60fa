// Stands in for Realm's io.realm.RealmMigration: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer). The
// in-memory store starts empty in each process, so no stored data ever needs migrating.
package io.realm;

/**
 * Changes a stored schema from oldVersion to newVersion.
 */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

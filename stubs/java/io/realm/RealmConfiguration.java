// Stands in for Realm's io.realm.RealmConfiguration: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

/**
 * Settings for opening the store. The in-memory store starts empty in each process, so a stored
 * schema never differs from the code's: the schema version and deleteRealmIfMigrationNeeded have
 * nothing to act on and are not kept.
 */
public class RealmConfiguration {

    private RealmConfiguration() {
    }

    public static class Builder {

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration();
        }
    }
}

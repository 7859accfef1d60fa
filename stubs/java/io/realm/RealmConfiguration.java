// Stands in for Realm's io.realm.RealmConfiguration: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

/**
 * Settings for opening the store. The in-memory store starts empty in each process, so a stored
 * schema never differs from the code's: the schema version and deleteRealmIfMigrationNeeded are
 * recorded but never have anything to act on.
 */
public class RealmConfiguration {

    private final long schemaVersion;
    private final boolean deleteRealmIfMigrationNeeded;

    private RealmConfiguration(Builder builder) {
        schemaVersion = builder.schemaVersion;
        deleteRealmIfMigrationNeeded = builder.deleteRealmIfMigrationNeeded;
    }

    public static class Builder {

        private long schemaVersion;
        private boolean deleteRealmIfMigrationNeeded;

        public Builder() {
        }

        public Builder schemaVersion(long schemaVersion) {
            this.schemaVersion = schemaVersion;
            return this;
        }

        public Builder deleteRealmIfMigrationNeeded() {
            deleteRealmIfMigrationNeeded = true;
            return this;
        }

        public RealmConfiguration build() {
            return new RealmConfiguration(this);
        }
    }
}

/*
 * Realm schema migration: databases below version 7 get Contenitore's Latitudine and Longitudine
 * fields made nullable.
 */
package it.datamove.obsatix;

import io.realm.DynamicRealm;
import io.realm.RealmMigration;
import io.realm.RealmObjectSchema;
import io.realm.RealmSchema;

public class Migration implements RealmMigration {
    @Override
    public void migrate(DynamicRealm realm, long oldVersion, long newVersion) {
        RealmSchema schema = realm.getSchema();
        if (oldVersion < 7) {
            RealmObjectSchema contenitore = schema.get("Contenitore");
            contenitore.setNullable("Latitudine", true);
            contenitore.setNullable("Longitudine", true);
        }
    }

    /**
     * Realm compares configurations, including their migration, so every Migration instance is
     * made equal, with a constant hash to match.
     */
    @Override
    public int hashCode() {
        return 23;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof Migration;
    }
}

// Stands in for Realm's io.realm.RealmObjectSchema: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer). Only a
// RealmSchema hands one out and nothing creates one, so it has no implementation.
package io.realm;

/**
 * The schema of one model class.
 */
public abstract class RealmObjectSchema {

    public abstract RealmObjectSchema setNullable(String fieldName, boolean nullable);
}

// Stands in for Realm's io.realm.RealmSchema: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer). Only a
// DynamicRealm hands one out and nothing creates a DynamicRealm, so it has no implementation.
package io.realm;

/**
 * The model classes the store holds, by simple class name.
 */
public abstract class RealmSchema {

    /**
     * Null when the store holds no class of that name.
     */
    public abstract RealmObjectSchema get(String className);
}

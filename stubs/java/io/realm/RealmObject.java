// Stands in for Realm's io.realm.RealmObject: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

/**
 * Base class of the model classes kept by the in-memory store (see Realm). The schema of a model
 * class is its own non-static, non-transient fields without @Ignore; its field names are the JSON
 * keys and the query field names.
 */
public abstract class RealmObject {
}

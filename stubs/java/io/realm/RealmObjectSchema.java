// Stands in for Realm's io.realm.RealmObjectSchema: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The schema of one model class. It records which fields were made nullable or not; the
 * in-memory store keeps Java objects, so a field holds null exactly when its Java type allows it.
 */
public class RealmObjectSchema {

    private final Class<? extends RealmObject> modelClass;
    private final Map<String, Boolean> nullable = new HashMap<>();

    RealmObjectSchema(Class<? extends RealmObject> modelClass) {
        this.modelClass = modelClass;
    }

    /**
     * Throws IllegalArgumentException when the class has no such field.
     */
    public RealmObjectSchema setNullable(String fieldName, boolean nullable) {
        Realm.field(modelClass, fieldName);
        this.nullable.put(fieldName, nullable);
        return this;
    }
}

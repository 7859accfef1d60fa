// Stands in for Realm's io.realm.RealmSchema: Realm's own library cannot run on this JVM (its
// native library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

import java.util.Collection;
import java.util.HashMap;
import java.util.Map;

/**
 * The model classes the store holds, by simple class name.
 */
public class RealmSchema {

    private final Map<String, RealmObjectSchema> classes = new HashMap<>();

    RealmSchema(Collection<Class<? extends RealmObject>> modelClasses) {
        for (Class<? extends RealmObject> modelClass : modelClasses) {
            classes.put(modelClass.getSimpleName(), new RealmObjectSchema(modelClass));
        }
    }

    /**
     * Null when the store holds no class of that name.
     */
    public RealmObjectSchema get(String className) {
        return classes.get(className);
    }
}

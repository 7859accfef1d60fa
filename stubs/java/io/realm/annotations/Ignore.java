// Stands in for Realm's io.realm.annotations.Ignore: Realm's own library cannot run on this JVM
// (its native library is built for Android only, and it needs a Gradle bytecode transformer).
// Kept at run time so the in-memory store (io.realm.Realm) can leave these fields out.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Keeps a field out of the schema: it is not read from JSON, not stored and not copied by
 * Realm.copyFromRealm (a copy has the value its constructor gives).
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface Ignore {
}

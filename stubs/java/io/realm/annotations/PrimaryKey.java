// Stands in for Realm's io.realm.annotations.PrimaryKey: Realm's own library cannot run on this JVM
// (its native library is built for Android only, and it needs a Gradle bytecode transformer).
// Kept at run time so the in-memory store (io.realm.Realm) can find the key field by reflection.
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks the field that identifies an object of its class: creating an object whose key is
 * already stored updates the stored one instead of adding a second.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.FIELD)
public @interface PrimaryKey {
}

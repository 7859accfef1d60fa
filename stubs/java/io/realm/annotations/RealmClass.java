// Stands in for Realm's io.realm.annotations.RealmClass: Realm's own library cannot run on this JVM
// (its native library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm.annotations;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a model class. The in-memory store treats every RealmObject subclass as a model class,
 * with or without it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RealmClass {
}

// Stands in for Realm's io.realm.Case: Realm's own library cannot run on this JVM (its native
// library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

/**
 * How RealmQuery.equalTo compares strings.
 */
public enum Case {
    SENSITIVE,
    INSENSITIVE
}

// Stands in for Realm's io.realm.RealmList: Realm's own library cannot run on this JVM (its native
// library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

import java.util.ArrayList;

/**
 * A to-many field of a model class: model objects or plain values such as String. An ordinary
 * list; Gson fills it from a JSON array through its public no-argument constructor.
 */
public class RealmList<E> extends ArrayList<E> {

    public RealmList() {
    }
}

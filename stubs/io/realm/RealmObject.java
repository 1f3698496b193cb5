/*
 * Stand-in for Realm Java's RealmObject (Realm's native library runs on Android devices only, not
 * on the JVM): the base class of the objects that io.realm.Realm keeps.
 */
package io.realm;

public abstract class RealmObject {
}

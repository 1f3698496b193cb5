/*
 * Stand-in for Realm Java's RealmQuery (Realm's native library runs on Android devices only, not
 * on the JVM): filters the objects that io.realm.Realm keeps of one class.
 */
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class RealmQuery<E> {
    private final List<E> objects;

    RealmQuery(List<E> objects) {
        this.objects = objects;
    }

    /**
     * Keeps the objects whose field of that name holds the value.
     */
    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        List<E> matches = new ArrayList<>();
        try {
            for (E object : objects) {
                Field field = object.getClass().getDeclaredField(fieldName);
                field.setAccessible(true);
                if (value.equals(field.get(object))) {
                    matches.add(object);
                }
            }
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("No field " + fieldName, e);
        }
        return new RealmQuery<>(matches);
    }

    public E findFirst() {
        return objects.isEmpty() ? null : objects.get(0);
    }
}

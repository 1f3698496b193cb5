/*
 * Stand-in for Realm Java's Realm (Realm's native library runs on Android devices only, not on the
 * JVM). It keeps the objects of each class in memory; a commit saves all of them, field by field,
 * as JSON to a file in the app's files folder, and every instance got afterwards, or a transaction
 * begun afterwards, reads that file back. Changes to the objects it handed out count at the commit.
 */
package io.realm;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Keeps the objects of each class in memory, reloading them from a JSON file in getDefaultInstance
 * and beginTransaction, and writing every kept object's non-static fields to that file in
 * commitTransaction, so init must run first to set the file.
 */
public class Realm {
    private static File file;

    private final Map<Class<?>, List<Object>> objects = new HashMap<>();

    public static void init(Context context) {
        file = new File(context.getFilesDir(), "default.realm.json");
    }

    public static Realm getDefaultInstance() {
        Realm realm = new Realm();
        realm.load();
        return realm;
    }

    public void beginTransaction() {
        load();
    }

    public void commitTransaction() {
        try {
            JSONObject json = new JSONObject();
            for (Map.Entry<Class<?>, List<Object>> entry : objects.entrySet()) {
                JSONArray rows = new JSONArray();
                for (Object object : entry.getValue()) {
                    JSONObject row = new JSONObject();
                    for (Field field : fields(entry.getKey())) {
                        row.put(field.getName(), field.get(object));
                    }
                    rows.put(row);
                }
                json.put(entry.getKey().getName(), rows);
            }
            Files.write(file.toPath(), json.toString().getBytes(StandardCharsets.UTF_8));
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot save " + file, e);
        }
    }

    /**
     * Releases what this instance holds; the saved file stays.
     */
    public void close() {
        objects.clear();
    }

    /**
     * Unlike Realm, which throws IllegalStateException when an object is created outside a
     * transaction, this stub adds the object without checking.
     */
    public <E extends RealmObject> E createObject(Class<E> clazz) {
        try {
            E object = clazz.newInstance();
            list(clazz).add(object);
            return object;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot create " + clazz, e);
        }
    }

    @SuppressWarnings("unchecked")
    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>((List<E>) (List<?>) list(clazz));
    }

    private List<Object> list(Class<?> clazz) {
        List<Object> list = objects.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            objects.put(clazz, list);
        }
        return list;
    }

    private void load() {
        objects.clear();
        if (!file.exists()) {
            return;
        }
        try {
            JSONObject json = new JSONObject(
                    new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
            for (Iterator<String> names = json.keys(); names.hasNext(); ) {
                String name = names.next();
                Class<?> clazz = Class.forName(name);
                JSONArray rows = json.getJSONArray(name);
                for (int i = 0; i < rows.length(); i++) {
                    JSONObject row = rows.getJSONObject(i);
                    Object object = clazz.newInstance();
                    for (Field field : fields(clazz)) {
                        if (row.has(field.getName())) {
                            field.set(object, field.getType() == int.class
                                    ? row.getInt(field.getName()) : row.get(field.getName()));
                        }
                    }
                    list(clazz).add(object);
                }
            }
        } catch (IOException | JSONException | ReflectiveOperationException e) {
            throw new IllegalStateException("Cannot read " + file, e);
        }
    }

    private static List<Field> fields(Class<?> clazz) {
        List<Field> fields = new ArrayList<>();
        for (Field field : clazz.getDeclaredFields()) {
            if (!Modifier.isStatic(field.getModifiers()) && !field.isSynthetic()) {
                field.setAccessible(true);
                fields.add(field);
            }
        }
        return fields;
    }
}

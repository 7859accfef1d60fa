// Stands in for Realm's io.realm.Realm: Realm's own library cannot run on this JVM (its native
// library is built for Android only, and it needs a Gradle bytecode transformer that the Maven
// build does not have). This version keeps the objects in memory for the life of the process;
// the app downloads its data again when the store is empty (DataManager.checkMigration).
package io.realm;

import android.content.Context;

import com.google.gson.ExclusionStrategy;
import com.google.gson.FieldAttributes;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import io.realm.annotations.Ignore;
import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.IdentityHashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;
import java.util.function.Predicate;

/**
 * The store. Every configuration opens the same one. Queries hand out the stored objects
 * themselves; copyFromRealm gives detached copies. Changes take effect at once: beginTransaction
 * and commitTransaction only mark where changes are allowed, as they must be for Realm.
 */
public class Realm {

    /** Every stored object, per model class, in the order stored. Guarded by itself. */
    private static final Map<Class<? extends RealmObject>, List<RealmObject>> STORE = new LinkedHashMap<>();
    /** Each model class's schema fields (see RealmObject). Guarded by itself. */
    private static final Map<Class<?>, List<Field>> SCHEMA_FIELDS = new HashMap<>();

    private static final Gson GSON = new GsonBuilder().setExclusionStrategies(new ExclusionStrategy() {
        @Override
        public boolean shouldSkipField(FieldAttributes f) {
            return f.getAnnotation(Ignore.class) != null;
        }

        @Override
        public boolean shouldSkipClass(Class<?> clazz) {
            return false;
        }
    }).create();

    private boolean inTransaction;

    private Realm() {
    }

    /**
     * The in-memory store needs no files directory, so there is nothing to set up.
     */
    public static void init(Context context) {
    }

    /**
     * Every configuration opens the same store, so there is nothing to keep.
     */
    public static void setDefaultConfiguration(RealmConfiguration configuration) {
    }

    public static Realm getInstance(RealmConfiguration configuration) {
        return new Realm();
    }

    public void beginTransaction() {
        if (inTransaction) throw new IllegalStateException("This Realm is already in a write transaction.");
        inTransaction = true;
    }

    public void commitTransaction() {
        checkInTransaction();
        inTransaction = false;
    }

    void checkInTransaction() {
        if (!inTransaction) throw new IllegalStateException("Changing the store needs a write transaction: call beginTransaction() first.");
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> clazz) {
        return new RealmQuery<>(this, clazz);
    }

    /**
     * Stores each object of the JSON array, its linked objects and lists included (JSON keys are
     * field names). An object whose class has a @PrimaryKey field updates the stored object with
     * the same key instead of adding a second one.
     */
    public <E extends RealmObject> void createAllFromJson(Class<E> clazz, String json) {
        checkInTransaction();
        List<E> objects = new ArrayList<>();
        for (JsonElement element : JsonParser.parseString(json).getAsJsonArray()) {
            objects.add(GSON.fromJson(element, clazz));
        }
        synchronized (STORE) {
            for (E object : objects) put(object);
        }
    }

    /**
     * A deep copy that shares nothing with the store: changing it never changes a stored object.
     * Fields with @Ignore keep the value the class's constructor gives them.
     */
    @SuppressWarnings("unchecked")
    public <E extends RealmObject> E copyFromRealm(E realmObject) {
        synchronized (STORE) {
            return (E) copy(realmObject, new IdentityHashMap<>());
        }
    }

    /** Stores object after its linked objects and returns the stored object that stands for it. */
    @SuppressWarnings("unchecked")
    private static RealmObject put(RealmObject object) {
        for (Field field : schemaFields(object.getClass())) {
            Object value = get(field, object);
            if (value instanceof RealmObject) {
                set(field, object, put((RealmObject) value));
            } else if (value instanceof RealmList) {
                RealmList<Object> list = (RealmList<Object>) value;
                for (int i = 0; i < list.size(); i++) {
                    if (list.get(i) instanceof RealmObject) list.set(i, put((RealmObject) list.get(i)));
                }
            }
        }
        List<RealmObject> rows = STORE.computeIfAbsent(object.getClass(), c -> new ArrayList<>());
        Field key = primaryKey(object.getClass());
        if (key != null) {
            for (RealmObject row : rows) {
                if (Objects.equals(get(key, row), get(key, object))) {
                    for (Field field : schemaFields(row.getClass())) set(field, row, get(field, object));
                    return row;
                }
            }
        }
        rows.add(object);
        return object;
    }

    private static Object copy(Object value, Map<Object, Object> copies) {
        if (value instanceof RealmList) {
            RealmList<Object> list = new RealmList<>();
            for (Object element : (RealmList<?>) value) list.add(copy(element, copies));
            return list;
        }
        if (!(value instanceof RealmObject)) return value;
        Object done = copies.get(value);
        if (done != null) return done;
        Object object;
        try {
            object = value.getClass().getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(value.getClass().getName() + " needs a public no-argument constructor.", e);
        }
        copies.put(value, object);
        for (Field field : schemaFields(value.getClass())) set(field, object, copy(get(field, value), copies));
        return object;
    }

    /** The stored objects of clazz that meet condition, in the order stored. */
    static <E extends RealmObject> List<E> select(Class<E> clazz, Predicate<E> condition) {
        synchronized (STORE) {
            List<E> selected = new ArrayList<>();
            for (RealmObject row : STORE.getOrDefault(clazz, Collections.emptyList())) {
                E object = clazz.cast(row);
                if (condition.test(object)) selected.add(object);
            }
            return selected;
        }
    }

    /** Removes objects from the store; lists that link to them lose them, single links become null. */
    static void delete(Collection<? extends RealmObject> objects) {
        synchronized (STORE) {
            Set<Object> gone = Collections.newSetFromMap(new IdentityHashMap<>());
            gone.addAll(objects);
            for (List<RealmObject> rows : STORE.values()) rows.removeIf(gone::contains);
            for (List<RealmObject> rows : STORE.values()) {
                for (RealmObject row : rows) {
                    for (Field field : schemaFields(row.getClass())) {
                        Object value = get(field, row);
                        if (value instanceof RealmList) ((RealmList<?>) value).removeIf(gone::contains);
                        else if (gone.contains(value)) set(field, row, null);
                    }
                }
            }
        }
    }

    /** Throws IllegalArgumentException when modelClass has no schema field of that name. */
    static Field field(Class<?> modelClass, String name) {
        for (Field field : schemaFields(modelClass)) {
            if (field.getName().equals(name)) return field;
        }
        throw new IllegalArgumentException("Field '" + name + "' does not exist in " + modelClass.getSimpleName() + ".");
    }

    static Object get(Field field, Object object) {
        try {
            return field.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void set(Field field, Object object, Object value) {
        try {
            field.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static Field primaryKey(Class<?> modelClass) {
        for (Field field : schemaFields(modelClass)) {
            if (field.isAnnotationPresent(PrimaryKey.class)) return field;
        }
        return null;
    }

    private static List<Field> schemaFields(Class<?> modelClass) {
        synchronized (SCHEMA_FIELDS) {
            List<Field> fields = SCHEMA_FIELDS.get(modelClass);
            if (fields == null) {
                fields = new ArrayList<>();
                for (Field field : modelClass.getDeclaredFields()) {
                    int modifiers = field.getModifiers();
                    if (Modifier.isStatic(modifiers) || Modifier.isTransient(modifiers) || field.isSynthetic()
                            || field.isAnnotationPresent(Ignore.class)) continue;
                    field.setAccessible(true);
                    fields.add(field);
                }
                SCHEMA_FIELDS.put(modelClass, fields);
            }
            return fields;
        }
    }
}

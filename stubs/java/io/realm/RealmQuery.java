// Stands in for Realm's io.realm.RealmQuery: Realm's own library cannot run on this JVM (its native
// library is built for Android only, and it needs a Gradle bytecode transformer).
package io.realm;

import java.lang.reflect.Field;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Conditions on the stored objects of one class, all of which must hold. A field name may be a
 * path through links, such as "Contenitori.IDCategoriaRifiuto": the condition holds when it holds
 * for any object the path reaches.
 */
public class RealmQuery<E extends RealmObject> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Predicate<E>> conditions = new ArrayList<>();

    RealmQuery(Realm realm, Class<E> clazz) {
        this.realm = realm;
        this.clazz = clazz;
    }

    public RealmQuery<E> equalTo(String fieldName, String value, Case casing) {
        return add(fieldName, value, casing, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return add(fieldName, value, Case.SENSITIVE, true);
    }

    public RealmQuery<E> equalTo(String fieldName, Boolean value) {
        return add(fieldName, value, Case.SENSITIVE, true);
    }

    public RealmQuery<E> notEqualTo(String fieldName, Integer value) {
        return add(fieldName, value, Case.SENSITIVE, false);
    }

    /**
     * A snapshot: objects stored later do not appear in it.
     */
    public RealmResults<E> findAll() {
        return new RealmResults<>(realm, Realm.select(clazz, this::meetsAll));
    }

    /**
     * The first matching object in the order stored, or null.
     */
    public E findFirst() {
        List<E> found = Realm.select(clazz, this::meetsAll);
        return found.isEmpty() ? null : found.get(0);
    }

    private boolean meetsAll(E object) {
        for (Predicate<E> condition : conditions) {
            if (!condition.test(object)) return false;
        }
        return true;
    }

    /** Throws IllegalArgumentException when the path names a field the classes lack. */
    private RealmQuery<E> add(String fieldPath, Object value, Case casing, boolean equal) {
        List<Field> path = new ArrayList<>();
        Class<?> owner = clazz;
        for (String name : fieldPath.split("\\.")) {
            if (owner == null) throw new IllegalArgumentException("'" + fieldPath + "' goes on past a field that is not a link.");
            Field field = Realm.field(owner, name);
            path.add(field);
            owner = linkedClass(field);
        }
        conditions.add(object -> {
            List<Object> reached = new ArrayList<>();
            collect(object, path, 0, reached);
            for (Object stored : reached) {
                if (matches(stored, value, casing) == equal) return true;
            }
            return false;
        });
        return this;
    }

    /** The model class a field links to, alone or in a RealmList; null for any other field. */
    private static Class<?> linkedClass(Field field) {
        Type type = field.getGenericType();
        if (field.getType() == RealmList.class && type instanceof ParameterizedType) {
            type = ((ParameterizedType) type).getActualTypeArguments()[0];
        }
        return type instanceof Class && RealmObject.class.isAssignableFrom((Class<?>) type) ? (Class<?>) type : null;
    }

    /** Adds the values at the end of path, walking every element of the lists on the way. */
    private static void collect(Object object, List<Field> path, int index, List<Object> reached) {
        Object value = Realm.get(path.get(index), object);
        if (value instanceof List) {
            for (Object element : (List<?>) value) {
                if (index == path.size() - 1) reached.add(element);
                else collect(element, path, index + 1, reached);
            }
        } else if (index == path.size() - 1) {
            reached.add(value);
        } else if (value != null) {
            collect(value, path, index + 1, reached);
        }
    }

    private static boolean matches(Object stored, Object value, Case casing) {
        if (stored == null || value == null) return stored == value;
        if (stored instanceof Number && value instanceof Number) {
            return ((Number) stored).doubleValue() == ((Number) value).doubleValue();
        }
        if (casing == Case.INSENSITIVE && stored instanceof String && value instanceof String) {
            return ((String) stored).equalsIgnoreCase((String) value);
        }
        return stored.equals(value);
    }
}

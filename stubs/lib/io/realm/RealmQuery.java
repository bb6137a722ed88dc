// Stand-in for io.realm.RealmQuery (Realm's database needs its native library): filters the rows of
// one class of the in-memory store by field values.
package io.realm;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class RealmQuery<E> {

    private final Realm realm;
    private final Class<E> clazz;
    private final List<Object> rows;

    RealmQuery(Realm realm, Class<E> clazz, List<Object> rows) {
        this.realm = realm;
        this.clazz = clazz;
        this.rows = rows;
    }

    public RealmQuery<E> equalTo(String fieldName, String value) {
        return filter(fieldName, value);
    }

    public RealmQuery<E> equalTo(String fieldName, Integer value) {
        return filter(fieldName, value);
    }

    @SuppressWarnings("unchecked")
    public RealmResults<E> findAll() {
        List<E> list = new ArrayList<>();
        for (Object row : rows) {
            list.add((E) row);
        }
        return new RealmResults<>(realm, clazz, list);
    }

    /** The largest value of a numeric field, or null when there are no rows. */
    public Number max(String fieldName) {
        Number max = null;
        for (Object row : rows) {
            Number value = (Number) read(row, fieldName);
            if (value != null && (max == null || value.doubleValue() > max.doubleValue())) {
                max = value;
            }
        }
        return max;
    }

    /**
     * An unknown field name throws only when a row is read, so it passes with no rows; Realm
     * checks the schema and always throws.
     */
    private RealmQuery<E> filter(String fieldName, Object value) {
        List<Object> kept = new ArrayList<>();
        for (Object row : rows) {
            Object v = read(row, fieldName);
            if (v instanceof Number && value instanceof Number) {
                if (((Number) v).longValue() == ((Number) value).longValue()) {
                    kept.add(row);
                }
            } else if (Objects.equals(v, value)) {
                kept.add(row);
            }
        }
        return new RealmQuery<>(realm, clazz, kept);
    }

    private Object read(Object row, String fieldName) {
        for (Class<?> c = row.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
            try {
                Field f = c.getDeclaredField(fieldName);
                f.setAccessible(true);
                return f.get(row);
            } catch (NoSuchFieldException e) {
                // look in the superclass
            } catch (IllegalAccessException e) {
                throw new IllegalStateException(e);
            }
        }
        throw new IllegalArgumentException("Invalid field name: '" + fieldName + "'");
    }
}

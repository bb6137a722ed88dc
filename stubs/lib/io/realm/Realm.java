// Stand-in for io.realm.Realm (Realm's database needs its native library): an in-memory object
// store per database path (the app's files folder and the configuration's name). Objects are kept
// as copies; writes happen only inside a transaction, which is undone when its body throws.
package io.realm;

import android.content.Context;
import android.os.Looper;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Realm {

    private static final Map<String, Map<Class<?>, List<Object>>> STORES = new HashMap<>();
    private static File directory;
    private static RealmConfiguration defaultConfiguration;

    private final RealmConfiguration configuration;
    private final Map<Class<?>, List<Object>> store;
    private boolean inTransaction;
    private boolean closed;

    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(RealmConfiguration configuration) {
        this.configuration = configuration;
        synchronized (STORES) {
            Map<Class<?>, List<Object>> s = STORES.get(configuration.getPath());
            if (s == null) {
                s = new HashMap<>();
                STORES.put(configuration.getPath(), s);
            }
            store = s;
        }
    }

    /**
     * Unlike Realm, this sets no default configuration, so getDefaultInstance throws until
     * setDefaultConfiguration is called.
     */
    public static synchronized void init(Context context) {
        if (context == null) {
            throw new IllegalArgumentException("Non-null context required.");
        }
        directory = context.getFilesDir();
    }

    static synchronized File getDirectory() {
        return directory;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null RealmConfiguration must be provided");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized Realm getDefaultInstance() {
        if (defaultConfiguration == null) {
            throw new IllegalStateException("Call `Realm.init(Context)` before calling this method.");
        }
        // Each call makes a new instance; Realm reuses one per thread and counts references for
        // close.
        return new Realm(defaultConfiguration);
    }

    public RealmConfiguration getConfiguration() {
        return configuration;
    }

    public void executeTransaction(Transaction transaction) {
        checkOpen();
        if (!configuration.isAllowWritesOnUiThread() && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("Running transactions on the UI thread has been disabled.");
        }
        synchronized (store) {
            Map<Class<?>, List<Object>> saved = new HashMap<>();
            for (Map.Entry<Class<?>, List<Object>> e : store.entrySet()) {
                saved.put(e.getKey(), new ArrayList<>(e.getValue()));
            }
            inTransaction = true;
            try {
                transaction.execute(this);
            } catch (RuntimeException | Error e) {
                store.clear();
                store.putAll(saved);
                throw e;
            } finally {
                inTransaction = false;
            }
        }
    }

    /**
     * Gives a snapshot, not live results, and ignores isAllowQueriesOnUiThread, which Realm
     * enforces on the UI thread.
     */
    public <E> RealmQuery<E> where(Class<E> clazz) {
        checkOpen();
        synchronized (store) {
            return new RealmQuery<>(this, clazz, new ArrayList<>(rows(clazz)));
        }
    }

    public <E> E copyToRealm(E object) {
        checkWrite();
        E managed = copy(object);
        rows(object.getClass()).add(managed);
        return managed;
    }

    public <E> List<E> copyFromRealm(Iterable<E> objects) {
        checkOpen();
        List<E> list = new ArrayList<>();
        for (E object : objects) {
            list.add(copy(object));
        }
        return list;
    }

    public void close() {
        closed = true;
    }

    boolean remove(Class<?> clazz, List<?> objects) {
        checkWrite();
        List<Object> list = rows(clazz);
        boolean changed = false;
        for (Object object : objects) {
            for (int i = 0; i < list.size(); i++) {
                if (list.get(i) == object) {
                    list.remove(i);
                    changed = true;
                    break;
                }
            }
        }
        return changed;
    }

    private List<Object> rows(Class<?> clazz) {
        List<Object> list = store.get(clazz);
        if (list == null) {
            list = new ArrayList<>();
            store.put(clazz, list);
        }
        return list;
    }

    private void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed, making it unusable.");
        }
    }

    private void checkWrite() {
        checkOpen();
        if (!inTransaction) {
            throw new IllegalStateException("Cannot modify managed objects outside of a write transaction.");
        }
    }

    /** A field-by-field copy, so stored rows and the caller's objects never share state. */
    @SuppressWarnings("unchecked")
    static <E> E copy(E object) {
        try {
            Class<?> clazz = object.getClass();
            Object copy = clazz.getDeclaredConstructor().newInstance();
            for (Class<?> c = clazz; c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field f : c.getDeclaredFields()) {
                    if (Modifier.isStatic(f.getModifiers())) {
                        continue;
                    }
                    f.setAccessible(true);
                    f.set(copy, f.get(object));
                }
            }
            return (E) copy;
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException("Cannot copy " + object.getClass().getName(), e);
        }
    }
}

// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import io.realm.annotations.PrimaryKey;

import java.lang.reflect.Field;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.locks.ReentrantLock;

/**
 * One open handle on a store. All handles opened with configurations of the same name share one
 * process-wide store, and a write transaction belongs to the thread that began it.
 */
public class Realm {
    private static final Map<String, Store> STORES = new HashMap<>();
    private static final Map<Class<?>, Map<String, Field>> FIELDS = new ConcurrentHashMap<>();
    private static RealmConfiguration defaultConfiguration;

    final Store store;
    private final RealmConfiguration configuration;
    private final Thread thread = Thread.currentThread();
    private volatile boolean closed;

    /** Work run inside one write transaction by executeTransaction. */
    public interface Transaction {
        void execute(Realm realm);
    }

    private Realm(Store store, RealmConfiguration configuration) {
        this.store = store;
        this.configuration = configuration;
    }

    /** Sets a default configuration unless one is already set. */
    public static synchronized void init(Context context) {
        if (defaultConfiguration == null) {
            defaultConfiguration = new RealmConfiguration.Builder().build();
        }
    }

    public static synchronized RealmConfiguration getDefaultConfiguration() {
        return defaultConfiguration;
    }

    public static synchronized void setDefaultConfiguration(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null configuration must be given.");
        }
        defaultConfiguration = configuration;
    }

    public static synchronized void removeDefaultConfiguration() {
        defaultConfiguration = null;
    }

    /** A store in memory has no file to shrink; as with a file, an open one can't be compacted. */
    public static synchronized boolean compactRealm(RealmConfiguration configuration) {
        Store s = STORES.get(configuration.name);
        return s == null || s.open.isEmpty();
    }

    /** Open handles on the configuration's store taken by the calling thread. */
    public static synchronized int getLocalInstanceCount(RealmConfiguration configuration) {
        Store s = STORES.get(configuration.name);
        return s == null ? 0 : s.openOn(Thread.currentThread());
    }

    /**
     * Opens a handle, creating the store at the configuration's schema version. A store held at a
     * lower version is handed to the configuration's migration first.
     */
    public static synchronized Realm getInstance(RealmConfiguration configuration) {
        if (configuration == null) {
            throw new IllegalArgumentException("A non-null configuration must be given.");
        }
        Store s = STORES.get(configuration.name);
        if (s == null) {
            s = new Store(configuration.schemaVersion);
            STORES.put(configuration.name, s);
        } else if (configuration.schemaVersion < s.schemaVersion) {
            throw new IllegalArgumentException("Schema version " + configuration.schemaVersion
                    + " is below the stored version " + s.schemaVersion);
        } else if (configuration.schemaVersion > s.schemaVersion) {
            if (configuration.migration == null) {
                throw new IllegalStateException("Schema version " + s.schemaVersion + " needs a migration to "
                        + configuration.schemaVersion + " and none was given.");
            }
            configuration.migration.migrate(new DynamicRealm(s), s.schemaVersion, configuration.schemaVersion);
            s.schemaVersion = configuration.schemaVersion;
        }
        Realm realm = new Realm(s, configuration);
        s.open.add(realm);
        return realm;
    }

    /** Closes this handle only. Closing a thread's last handle cancels its open transaction. */
    public void close() {
        synchronized (Realm.class) {
            if (closed) {
                return;
            }
            closed = true;
            store.open.remove(this);
            if (store.writeLock.isHeldByCurrentThread() && store.openOn(Thread.currentThread()) == 0) {
                store.finishWrite();
            }
        }
    }

    public boolean isClosed() {
        return closed;
    }

    /** The store is shared in memory, so a handle always sees the latest commit; this only checks state. */
    public void refresh() {
        checkOpen();
        if (isInTransaction()) {
            throw new IllegalStateException("refresh() cannot be called inside a write transaction.");
        }
    }

    public boolean isInTransaction() {
        return !closed && store.writeLock.isHeldByCurrentThread();
    }

    /** Waits for any other thread's transaction to end. */
    public void beginTransaction() {
        checkOpen();
        if (!configuration.writesOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This configuration doesn't allow writes on the UI thread.");
        }
        if (store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("This thread is already in a write transaction.");
        }
        store.writeLock.lock();
    }

    public void commitTransaction() {
        checkWrite();
        store.finishWrite();
    }

    /** Ends the transaction; the store keeps no undo log, so writes made in it stay. */
    public void cancelTransaction() {
        checkWrite();
        store.finishWrite();
    }

    /** Runs the work in a transaction and commits it; on failure ends the transaction and rethrows. */
    public void executeTransaction(Transaction transaction) {
        beginTransaction();
        try {
            transaction.execute(this);
        } catch (RuntimeException | Error e) {
            // The store keeps no undo log: writes made before the failure stay.
            if (isInTransaction()) {
                store.finishWrite();
            }
            throw e;
        }
        commitTransaction();
    }

    public void deleteAll() {
        checkWrite();
        synchronized (store) {
            for (Map<Object, RealmObject> table : store.tables.values()) {
                for (RealmObject o : table.values()) {
                    o.removed = true;
                }
                table.clear();
            }
            store.version++;
        }
    }

    /** Stores a new object holding the given primary key; fails if the key is taken. */
    public <E extends RealmObject> E createObject(Class<E> cls, Object primaryKeyValue) {
        checkWrite();
        Field key = primaryKey(cls);
        synchronized (store) {
            Map<Object, RealmObject> table = store.table(cls);
            if (table.containsKey(primaryKeyValue)) {
                throw new IllegalArgumentException("Primary key value already exists: " + primaryKeyValue);
            }
            E object = newInstance(cls);
            write(key, object, primaryKeyValue);
            table.put(primaryKeyValue, object);
            store.version++;
            return object;
        }
    }

    /**
     * Copies every field of the object into the stored object with the same primary key, storing a
     * new one if there is none, and returns the stored object.
     */
    public <E extends RealmObject> E copyToRealmOrUpdate(E object) {
        checkWrite();
        @SuppressWarnings("unchecked")
        Class<E> cls = (Class<E>) object.getClass();
        Object key = read(primaryKey(cls), object);
        synchronized (store) {
            Map<Object, RealmObject> table = store.table(cls);
            E stored = cls.cast(table.get(key));
            if (stored == null) {
                stored = newInstance(cls);
                table.put(key, stored);
            }
            if (stored != object) {
                for (Field f : fields(cls).values()) {
                    write(f, stored, read(f, object));
                }
            }
            store.version++;
            return stored;
        }
    }

    public <E extends RealmObject> List<E> copyToRealmOrUpdate(Iterable<E> objects) {
        List<E> stored = new ArrayList<>();
        for (E o : objects) {
            stored.add(copyToRealmOrUpdate(o));
        }
        return stored;
    }

    public <E extends RealmObject> RealmQuery<E> where(Class<E> cls) {
        checkOpen();
        if (!configuration.queriesOnUiThread && Looper.myLooper() == Looper.getMainLooper()) {
            throw new IllegalStateException("This configuration doesn't allow queries on the UI thread.");
        }
        return new RealmQuery<>(this, cls);
    }

    void checkOpen() {
        if (closed) {
            throw new IllegalStateException("This Realm instance has already been closed.");
        }
    }

    void checkWrite() {
        checkOpen();
        if (!store.writeLock.isHeldByCurrentThread()) {
            throw new IllegalStateException("Changing the store is only possible inside a write transaction.");
        }
    }

    /** The stored fields of a model class by name: its instance fields below RealmObject. */
    static Map<String, Field> fields(Class<?> cls) {
        return FIELDS.computeIfAbsent(cls, c -> {
            Map<String, Field> found = new LinkedHashMap<>();
            for (Class<?> k = c; k != null && k != RealmObject.class; k = k.getSuperclass()) {
                for (Field f : k.getDeclaredFields()) {
                    int mod = f.getModifiers();
                    if (!Modifier.isStatic(mod) && !Modifier.isTransient(mod) && !f.isSynthetic()) {
                        f.setAccessible(true);
                        found.putIfAbsent(f.getName(), f);
                    }
                }
            }
            return found;
        });
    }

    static Field field(Class<?> cls, String name) {
        Field f = fields(cls).get(name);
        if (f == null) {
            throw new IllegalArgumentException("Invalid field name: '" + name + "' in " + cls.getSimpleName());
        }
        return f;
    }

    static Field primaryKey(Class<?> cls) {
        for (Field f : fields(cls).values()) {
            if (f.isAnnotationPresent(PrimaryKey.class)) {
                return f;
            }
        }
        throw new IllegalArgumentException(cls.getSimpleName() + " has no @PrimaryKey field.");
    }

    static Object read(Field f, Object object) {
        try {
            return f.get(object);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void write(Field f, Object object, Object value) {
        try {
            f.set(object, value);
        } catch (IllegalAccessException e) {
            throw new IllegalStateException(e);
        }
    }

    private static <E> E newInstance(Class<E> cls) {
        try {
            return cls.getDeclaredConstructor().newInstance();
        } catch (ReflectiveOperationException e) {
            throw new IllegalArgumentException(cls.getSimpleName() + " needs a no-argument constructor.", e);
        }
    }

    /** The shared data of one configuration name: per model class, primary key to stored object. */
    static final class Store {
        long schemaVersion;
        final Map<Class<?>, Map<Object, RealmObject>> tables = new LinkedHashMap<>();
        final ReentrantLock writeLock = new ReentrantLock();
        final List<Realm> open = new ArrayList<>();
        final CopyOnWriteArrayList<Runnable> listeners = new CopyOnWriteArrayList<>();
        /** Bumped on every change; live results re-run their query when it moved. */
        volatile long version;

        Store(long schemaVersion) {
            this.schemaVersion = schemaVersion;
        }

        Map<Object, RealmObject> table(Class<?> cls) {
            return tables.computeIfAbsent(cls, c -> new LinkedHashMap<>());
        }

        int openOn(Thread thread) {
            int n = 0;
            for (Realm r : open) {
                if (r.thread == thread) {
                    n++;
                }
            }
            return n;
        }

        void remove(RealmObject object) {
            synchronized (this) {
                Map<Object, RealmObject> table = tables.get(object.getClass());
                Object key = read(primaryKey(object.getClass()), object);
                if (table != null && table.get(key) == object) {
                    table.remove(key);
                }
                object.removed = true;
                version++;
            }
        }

        /** Ends the thread's transaction and tells the listeners on the main thread. */
        void finishWrite() {
            synchronized (this) {
                version++;
            }
            writeLock.unlock();
            if (!listeners.isEmpty()) {
                new Handler(Looper.getMainLooper()).post(() -> {
                    for (Runnable listener : listeners) {
                        listener.run();
                    }
                });
            }
        }
    }
}

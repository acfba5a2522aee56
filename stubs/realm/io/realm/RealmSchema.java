// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

import java.util.HashMap;
import java.util.Map;

/**
 * The model classes a store holds, by simple class name. Objects in memory keep their Java class,
 * so schema edits are only recorded and checked; there is no older data for them to reshape.
 */
public class RealmSchema {
    private final Realm.Store store;
    private final Map<String, RealmObjectSchema> edited = new HashMap<>();

    RealmSchema(Realm.Store store) {
        this.store = store;
    }

    /** Null when the store holds no class of that name. */
    public RealmObjectSchema get(String className) {
        RealmObjectSchema known = edited.get(className);
        if (known != null) {
            return known;
        }
        synchronized (store) {
            for (Class<?> cls : store.tables.keySet()) {
                if (cls.getSimpleName().equals(className)) {
                    known = new RealmObjectSchema(cls);
                    edited.put(className, known);
                    return known;
                }
            }
        }
        return null;
    }
}

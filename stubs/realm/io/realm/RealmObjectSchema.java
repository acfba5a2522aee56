// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

import java.lang.reflect.Field;
import java.util.LinkedHashMap;
import java.util.Map;

/** The fields of one model class, by name, and whether each may hold null. */
public class RealmObjectSchema {
    private final Map<String, Boolean> nullable = new LinkedHashMap<>();

    RealmObjectSchema(Class<?> cls) {
        for (Field f : Realm.fields(cls).values()) {
            nullable.put(f.getName(), !f.getType().isPrimitive());
        }
    }

    public RealmObjectSchema addField(String name, Class<?> type) {
        if (nullable.containsKey(name)) {
            throw new IllegalArgumentException("Field already exists: " + name);
        }
        // This stub accepts any type, or none; Realm throws IllegalArgumentException for a field
        // type it does not support.
        nullable.put(name, type == null || !type.isPrimitive());
        return this;
    }

    public RealmObjectSchema setNullable(String name, boolean canBeNull) {
        need(name);
        nullable.put(name, canBeNull);
        return this;
    }

    public RealmObjectSchema renameField(String from, String to) {
        need(from);
        if (nullable.containsKey(to)) {
            throw new IllegalArgumentException("Field already exists: " + to);
        }
        nullable.put(to, nullable.remove(from));
        return this;
    }

    public RealmObjectSchema removeField(String name) {
        need(name);
        nullable.remove(name);
        return this;
    }

    private void need(String name) {
        if (!nullable.containsKey(name)) {
            throw new IllegalArgumentException("No such field: " + name);
        }
    }
}

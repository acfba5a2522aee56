// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

/** The store as a migration sees it: only its schema. */
public class DynamicRealm {
    private final RealmSchema schema;

    DynamicRealm(Realm.Store store) {
        schema = new RealmSchema(store);
    }

    public RealmSchema getSchema() {
        return schema;
    }
}

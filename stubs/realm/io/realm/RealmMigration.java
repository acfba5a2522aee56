// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

/** Called when a store is opened with a schema version above the one it holds. */
public interface RealmMigration {
    void migrate(DynamicRealm realm, long oldVersion, long newVersion);
}

// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

public enum Case {
    SENSITIVE, INSENSITIVE
}

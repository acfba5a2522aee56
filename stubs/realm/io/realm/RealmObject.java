// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

/**
 * Base class of the models. A stored object is the instance the store holds, so queries return it
 * and field changes made inside a transaction change the store.
 */
public abstract class RealmObject {
    /** Set when the object is deleted from the store or the store is cleared. */
    transient volatile boolean removed;

    /** False once the object has been deleted; an object never stored stays valid. */
    public final boolean isValid() {
        return !removed;
    }
}

// Stand-in: replaces androidx.recyclerview.selection (not served) with the members the app calls.
package androidx.recyclerview.selection;

/** Maps adapter positions to selection keys and back. */
public abstract class ItemKeyProvider<K> {
    public static final int SCOPE_MAPPED = 0;
    public static final int SCOPE_CACHED = 1;

    protected ItemKeyProvider(int scope) {
    }

    public abstract K getKey(int position);

    /** -1 when the key is not in the list. */
    public abstract int getPosition(K key);
}

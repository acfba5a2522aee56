// Stand-in: replaces androidx.recyclerview.selection (not served) with the members the app calls.
package androidx.recyclerview.selection;

/** The key type of a selection. */
public class StorageStrategy<K> {
    public static StorageStrategy<String> createStringStorage() {
        return new StorageStrategy<>();
    }
}

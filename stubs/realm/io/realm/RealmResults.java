// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

import java.util.AbstractList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;

/**
 * The objects a query finds, kept live: each read runs the query again if the store changed since
 * the last one, so later writes show without a new query.
 */
public class RealmResults<E extends RealmObject> extends AbstractList<E> {
    private final RealmQuery<E> query;
    private List<E> rows = Collections.emptyList();
    private long seen = -1;

    RealmResults(RealmQuery<E> query) {
        this.query = query;
    }

    synchronized List<E> rows() {
        long version = query.realm.store.version;
        if (version != seen) {
            rows = Collections.unmodifiableList(query.evaluate());
            seen = version;
        }
        return rows;
    }

    @Override
    public E get(int index) {
        return rows().get(index);
    }

    @Override
    public int size() {
        return rows().size();
    }

    /** Walks the rows as they are now; later changes don't disturb it. */
    @Override
    public Iterator<E> iterator() {
        return rows().iterator();
    }

    /** Deletes every object found from the store; false when there was none. */
    public boolean deleteAllFromRealm() {
        query.realm.checkWrite();
        List<E> doomed = rows();
        for (E o : doomed) {
            query.realm.store.remove(o);
        }
        return !doomed.isEmpty();
    }

    /** Runs the listener on the main thread after each commit to the store. */
    void listen(Runnable listener) {
        query.realm.store.listeners.addIfAbsent(listener);
    }

    void unlisten(Runnable listener) {
        query.realm.store.listeners.remove(listener);
    }
}

// Stand-in: replaces androidx.recyclerview.selection (not served) with the members the app calls.
package androidx.recyclerview.selection;

import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

/**
 * Keeps the selected keys of a RecyclerView: a long press on an item selects it, and while
 * anything is selected (or on a tap in an item's selection hotspot) a tap toggles the item; the
 * events of such a gesture are kept from the item's own click listener. Observers hear each change
 * and the rows of the changed keys are redrawn.
 */
public class SelectionTracker<K> {
    private static final Map<RecyclerView, WeakReference<RecyclerView.OnItemTouchListener>>
            TOUCH_LISTENERS = new WeakHashMap<>();
    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final RecyclerView recyclerView;
    private final ItemKeyProvider<K> keyProvider;
    private final ItemDetailsLookup<K> detailsLookup;
    private SelectionPredicate<K> predicate;
    private boolean consumed;

    SelectionTracker(RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
            ItemDetailsLookup<K> detailsLookup) {
        this.recyclerView = recyclerView;
        this.keyProvider = keyProvider;
        this.detailsLookup = detailsLookup;
        GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public void onLongPress(MotionEvent e) {
                        K key = keyAt(e);
                        if (key != null) {
                            consumed = select(key);
                        }
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
                        K key = details == null ? null : details.getSelectionKey();
                        if (key != null && (hasSelection() || details.inSelectionHotspot(e))) {
                            consumed = isSelected(key) ? deselect(key) : select(key);
                        }
                        return consumed;
                    }
                });
        RecyclerView.OnItemTouchListener listener = new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN) {
                    consumed = false;
                }
                detector.onTouchEvent(e);
                return consumed;
            }
        };
        // A tracker built again for the same list takes over its touches.
        WeakReference<RecyclerView.OnItemTouchListener> previous =
                TOUCH_LISTENERS.put(recyclerView, new WeakReference<>(listener));
        if (previous != null && previous.get() != null) {
            recyclerView.removeOnItemTouchListener(previous.get());
        }
        recyclerView.addOnItemTouchListener(listener);
    }

    private K keyAt(MotionEvent e) {
        ItemDetailsLookup.ItemDetails<K> details = detailsLookup.getItemDetails(e);
        return details == null ? null : details.getSelectionKey();
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        if (selection.contains(key)
                || (predicate != null && !predicate.canSetStateForKey(key, true))) {
            return false;
        }
        if (predicate != null && !predicate.canSelectMultiple()) {
            for (K old : new ArrayList<>(selection.keys)) {
                selection.keys.remove(old);
                itemChanged(old, false);
            }
        }
        selection.keys.add(key);
        itemChanged(key, true);
        selectionChanged();
        return true;
    }

    public boolean deselect(K key) {
        if (!selection.contains(key)
                || (predicate != null && !predicate.canSetStateForKey(key, false))) {
            return false;
        }
        selection.keys.remove(key);
        itemChanged(key, false);
        selectionChanged();
        return true;
    }

    public boolean clearSelection() {
        if (selection.isEmpty()) {
            return false;
        }
        List<K> old = new ArrayList<>(selection.keys);
        selection.keys.clear();
        for (K key : old) {
            itemChanged(key, false);
        }
        selectionChanged();
        return true;
    }

    private void itemChanged(K key, boolean selected) {
        int position = keyProvider.getPosition(key);
        if (position >= 0 && recyclerView.getAdapter() != null) {
            // This stub notifies without a payload, so the row rebinds in full; the library passes
            // SelectionTracker.SELECTION_CHANGED_MARKER, so an adapter can update only the
            // selection state.
            recyclerView.getAdapter().notifyItemChanged(position);
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onItemStateChanged(key, selected);
        }
    }

    private void selectionChanged() {
        for (SelectionObserver<K> observer : new ArrayList<>(observers)) {
            observer.onSelectionChanged();
        }
    }

    public static final class Builder<K> {
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private SelectionPredicate<K> predicate;

        /**
         * This stub ignores selectionId and storage; in the library they name the selection and
         * let it be saved and restored with the instance state.
         */
        public Builder(String selectionId, RecyclerView recyclerView,
                ItemKeyProvider<K> keyProvider, ItemDetailsLookup<K> detailsLookup,
                StorageStrategy<K> storage) {
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker = new SelectionTracker<>(recyclerView, keyProvider, detailsLookup);
            tracker.predicate = predicate;
            return tracker;
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        /**
         * This stub never calls this; the library asks it about positions during range and band
         * selection.
         */
        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }
    }
}

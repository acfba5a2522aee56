// Stand-in: replaces androidx.recyclerview.selection (not served) with the members the app calls.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

/** Maps a touch to the details of the item under it. */
public abstract class ItemDetailsLookup<K> {
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();

        /** A tap here toggles the item even when nothing is selected. */
        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }

        public boolean inDragRegion(MotionEvent e) {
            return false;
        }
    }
}

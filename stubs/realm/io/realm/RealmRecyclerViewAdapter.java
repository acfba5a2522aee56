// Stand-in: replaces io.realm (Realm's Android-only native database) with an in-memory store.
package io.realm;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

/**
 * A list adapter over live results. With autoUpdate, each commit to the store redraws the list
 * while the adapter is attached to a RecyclerView; until then the list shows the rows it was last
 * told about, as Realm's results on the main thread change only when their listeners run.
 */
public abstract class RealmRecyclerViewAdapter<T extends RealmObject, S extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<S> {
    private final RealmResults<T> data;
    private final boolean autoUpdate;
    private List<T> shown;
    private final Runnable redraw = this::redraw;

    public RealmRecyclerViewAdapter(RealmResults<T> data, boolean autoUpdate) {
        this.data = data;
        this.autoUpdate = autoUpdate;
    }

    @Override
    public int getItemCount() {
        return data == null ? 0 : rows().size();
    }

    private List<T> rows() {
        return shown != null ? shown : data.rows();
    }

    private void redraw() {
        shown = data.rows();
        notifyDataSetChanged();
    }

    /** The object at index, or null when there is no data or no row there (as for NO_POSITION). */
    public T getItem(int index) {
        if (data == null) {
            return null;
        }
        List<T> rows = rows();
        return index >= 0 && index < rows.size() ? rows.get(index) : null;
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        super.onAttachedToRecyclerView(recyclerView);
        if (autoUpdate && data != null) {
            shown = data.rows();
            data.listen(redraw);
        }
    }

    @Override
    public void onDetachedFromRecyclerView(RecyclerView recyclerView) {
        super.onDetachedFromRecyclerView(recyclerView);
        if (data != null) {
            data.unlisten(redraw);
            shown = null;
        }
    }
}

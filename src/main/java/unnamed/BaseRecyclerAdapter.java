/*
 * Keeps its own list of items, replaced whole by submitList, and passes the item at each position
 * to bindViewHolder; subclasses create and bind the holders. One click listener is attached to
 * each holder when it is created, and it reads the holder's position at click time.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseRecyclerAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final List<Object> items = new ArrayList<>();
    private OnItemClickListener onItemClickListener;

    public interface OnItemClickListener {
        void onItemClick(BaseRecyclerAdapter adapter, View view, int position);
    }

    public abstract BaseViewHolder createViewHolder(Context context, ViewGroup parent, int viewType);

    public abstract void bindViewHolder(RecyclerView.ViewHolder holder, int position, Object item);

    public void submitList(List<?> list) {
        // The items are copied, so later changes to the caller's list show only after another
        // submitList; a null list leaves the adapter empty.
        items.clear();
        if (list != null) {
            items.addAll(list);
        }
        // A full refresh, so the RecyclerView gets no per-item change animations.
        notifyDataSetChanged();
    }

    public Object getItem(int position) {
        return items.get(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder holder = createViewHolder(parent.getContext(), parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            // The position is read at click time rather than captured at bind, so it stays correct
            // after moves; NO_POSITION, e.g. while the row is being removed, is ignored.
            int position = holder.getAdapterPosition();
            if (onItemClickListener != null && position != RecyclerView.NO_POSITION) {
                onItemClickListener.onItemClick(this, v, position);
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindViewHolder(holder, position, items.get(position));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }
}

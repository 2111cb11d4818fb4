/*
 * Inflates the given layout for its parent without attaching it and offers lookups by id. setText
 * returns the holder, so calls can be chained. The id passed to setText must belong to a TextView,
 * or the cast fails.
 */
package unnamed;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

public class BaseViewHolder extends RecyclerView.ViewHolder {
    public BaseViewHolder(int layoutId, ViewGroup parent) {
        super(LayoutInflater.from(parent.getContext()).inflate(layoutId, parent, false));
    }

    public BaseViewHolder setText(int viewId, CharSequence text) {
        ((TextView) itemView.findViewById(viewId)).setText(text);
        return this;
    }

    public View findView(int viewId) {
        return itemView.findViewById(viewId);
    }
}

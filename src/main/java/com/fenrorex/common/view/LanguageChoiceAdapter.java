/*
 * Binds a list of LanguageItem to rows inflated from universal_language_item and forwards row taps
 * to one optional listener. The list held is the one passed in, not a copy, so after changing it
 * the caller must notify the adapter for rows to update.
 */
package com.fenrorex.common.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.common.R;
import com.fenrorex.common.entity.LanguageItem;

import java.util.List;

/**
 * Rows of languages: name, subname, and a mark on the checked one.
 */
public class LanguageChoiceAdapter extends RecyclerView.Adapter<LanguageChoiceAdapter.ViewHolder> {

    private final List<LanguageItem> items;
    private final Context context;
    private OnItemClickListener listener;

    public LanguageChoiceAdapter(List<LanguageItem> items, Context context) {
        this.items = items;
        this.context = context;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.listener = listener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.universal_language_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, int position) {
        final LanguageItem item = items.get(position);
        holder.name.setText(item.getName());
        holder.subname.setText(item.getSubname());
        // Hides a null or empty subname entirely so the row shows no blank second line.
        holder.subname.setVisibility(TextUtils.isEmpty(item.getSubname()) ? View.GONE : View.VISIBLE);
        // INVISIBLE rather than GONE keeps the mark's space in the layout on unchecked rows.
        holder.checked.setVisibility(item.isChecked() ? View.VISIBLE : View.INVISIBLE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener is read at click time, so one set after binding still receives
                // clicks.
                if (listener != null) {
                    // getAdapterPosition gives the row's current position, which can differ from
                    // the bound one after moves and is -1 while the row is being removed; item is
                    // the one captured at bind.
                    listener.onItemClick(holder.getAdapterPosition(), item);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty; with count 0, onBindViewHolder is never called, so
        // items.get never runs on null.
        return items == null ? 0 : items.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name;
        final TextView subname;
        final ImageView checked;

        ViewHolder(View itemView) {
            super(itemView);
            name = itemView.findViewById(R.id.universal_language_name);
            subname = itemView.findViewById(R.id.universal_language_subname);
            checked = itemView.findViewById(R.id.universal_language_checked);
        }
    }

    public interface OnItemClickListener {
        void onItemClick(int position, LanguageItem item);
    }
}

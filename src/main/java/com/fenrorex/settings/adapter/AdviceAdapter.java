/*
 * List adapter that renders maps with the keys "name" and "value" as two-column rows and can force
 * a minimum row height. Rows are reused through a holder kept in the view tag.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.settings.R;

import java.util.List;
import java.util.Map;

public class AdviceAdapter extends BaseAdapter{
    private Context context;
    private List<Map<String, String>> list;
    private int mode;
    /**
     * -1 means keep the layout's own height; the two-argument constructor leaves it at -1.
     */
    private int minHeight = -1;
    
    public AdviceAdapter(Context context,List<Map<String, String>> list) {
        this.context=context;
        this.list=list;
    }
    public AdviceAdapter(Context context,List<Map<String, String>> list,int minHeight) {
        this.context=context;
        this.list=list;
        this.minHeight = minHeight;
    }

    @Override
    public int getCount() {
        return list!=null? list.size():0;
    }

    @Override
    public Object getItem(int position) {
        // getItem gives null for every position, so the maps are reachable only through the list
        // passed in.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdviceViewHolder holder = null;
        if (convertView == null) {
            holder = new AdviceViewHolder();
            // Inflating against the parent without attaching keeps the root layout parameters from
            // the XML.
            convertView = LayoutInflater.from(context).inflate(R.layout.setting_advice_item, parent, false);
            holder.contentView = convertView.findViewById(R.id.item_content);
            holder.nameView = convertView.findViewById(R.id.item_name);
            holder.valueView = convertView.findViewById(R.id.item_value);
            convertView.setTag(holder);
        } else {
            holder = (AdviceViewHolder) convertView.getTag();
        }
        Map<String,String> map=list.get(position);
        // With a minimum height set, the content layout gets full width and wrap-content height,
        // then at least minHeight pixels; for example, minHeight 120 makes a one-line row 120 px
        // tall, while a longer entry can grow past it.
        if (minHeight!=-1) {
            holder.contentView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            holder.contentView.setMinimumHeight(minHeight);
        }
        holder.nameView.setText(map.get("name"));
        holder.valueView.setText(map.get("value"));
        return convertView;
    }
    
    class AdviceViewHolder {
        TextView nameView,valueView;
        LinearLayout contentView;
    }

    public void setMode(int mode){
        this.mode = mode;
    }
}

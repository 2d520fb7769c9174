/*
 * List adapter for a screen that mixes five row kinds, each chosen by the entity's view type and
 * each reading a different type from getObject(). Each call inflates a new row and discards
 * convertView. Types 1 and 3 show a name and a text value, types 2 and 4 a name and a checkbox,
 * type 5 only a time string; any other type yields a null view.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenrorex.settings.R;
import com.fenrorex.settings.entity.RecordSetEntity;
import com.fenrorex.universal.entity.language.Language;

import java.util.List;

public class RecordSetAdapter extends BaseAdapter{
    private Context context;
    private List<RecordSetEntity> entities;

    public RecordSetAdapter(Context context,List<RecordSetEntity> entities) {
        this.context=context;
        this.entities=entities;
    }

    @Override
    public int getCount() {
        return entities!=null ? entities.size():0;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public int getItemViewType(int position) {
        // The entity's own view type; 1 to 5 are the rows this adapter can build.
        return entities.get(position).getViewType();
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        RecordSetEntity entity = entities.get(position);
        // Type 1: image row with the name; the value is the Language's name only when getObject()
        // holds a Language, otherwise it is left unset.
        if (getItemViewType(position) == 1) {
            TextHolder holder = new TextHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.record_set_imgitem, null);
            holder.imageView  = convertView.findViewById(R.id.imageview);
            holder.nameView = convertView.findViewById(R.id.tv_name1);
            holder.valueView = convertView.findViewById(R.id.tv_name2);
            holder.nameView.setText(entity.getName());

            Object object = entity.getObject();
            if (object instanceof Language) {
                Language language = (Language) object;
                holder.valueView.setText(language.getName());
            }
        } else if (getItemViewType(position) == 2) {
            CheckHolder holder = new CheckHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.reocrd_set_checkitem, null);
            holder.nameView = convertView.findViewById(R.id.tv_name1);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            // The row position is stored as the checkbox tag, which only type 2 does.
            holder.checkBox.setTag(position);
            holder.nameView.setText(entity.getName());
            // getObject() must hold a Boolean here; the cast fails for any other type.
            Boolean isDeleted = (Boolean) entity.getObject();
            holder.checkBox.setChecked(isDeleted);
        }else if (getItemViewType(position) == 4) {
            CheckHolder holder = new CheckHolder();
            // Type 4 differs from type 2 only in its layout and in not tagging the checkbox.
            convertView = LayoutInflater.from(context).inflate(R.layout.record_set_datacheck, null);
            holder.nameView = convertView.findViewById(R.id.tv_name1);
            holder.checkBox = convertView.findViewById(R.id.checkbox);
            holder.nameView.setText(entity.getName());
            Boolean isDeleted = (Boolean) entity.getObject();
            holder.checkBox.setChecked(isDeleted);
        }else if (getItemViewType(position) == 3) {
            // Type 3: name plus a text value, which is set only when getObject() is a String.
            TextHolder holder = new TextHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.record_set_datatext, null);
            holder.nameView = convertView.findViewById(R.id.tv_name1);
            holder.valueView = convertView.findViewById(R.id.tv_name2);
            holder.nameView.setText(entity.getName());
            Object object = entity.getObject();
            if (object instanceof String) {
                String value = (String) object;
                holder.valueView.setText(value);
            }
        }else if (getItemViewType(position) == 5) {
            TextHolder holder = new TextHolder();
            // Type 5 fills only the time text view, from a String object; the entity name is not
            // shown.
            convertView = LayoutInflater.from(context).inflate(R.layout.settings_item_data_time, null);
            holder.nameView = convertView.findViewById(R.id.settings_tv_time);
            Object object = entity.getObject();
            if (object instanceof String) {
                String value = (String) object;
                holder.nameView.setText(value);
            }
        } else {
            convertView = null;
        }
        return convertView;
    }

    /**
     * Shared by types 1, 3 and 5; types 3 and 5 leave imageView unset.
     */
    public class TextHolder {
        ImageView imageView;
        TextView nameView;
        TextView valueView;
    }
    public class CheckHolder {
        public TextView nameView;
        public CheckBox checkBox;
    }
}

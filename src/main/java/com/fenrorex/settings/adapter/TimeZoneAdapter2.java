/*
 * Shows time zone entries, each held as a map, as ChoiceTimeZoneLinearLayout rows: the map's
 * "value" entry fills the main text and its "GMT" entry fills the name text.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrorex.settings.view.ChoiceTimeZoneLinearLayout;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TimeZoneAdapter2 extends BaseAdapter {

    private Context context;
    private List<HashMap<String,Object>> maps;

    public TimeZoneAdapter2(List<HashMap<String,Object>> maps,Context context){
        this.maps = maps;
        this.context = context;
    }

    @Override
    public int getCount() {
        return maps!=null? maps.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return maps.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Each row has id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Map<String, Object> map = maps.get(position);
        // Built anew on every call; convertView is not reused.
        ChoiceTimeZoneLinearLayout langLayout = new ChoiceTimeZoneLinearLayout(context);
        // Each key is checked on its own, so a map missing one key still shows the other and
        // leaves that text view as the layout created it.
        if (map.get("value") != null){
            // toString lets any object type be stored under these keys.
            langLayout.getTv().setText(map.get("value").toString());
        }
        if (map.get("GMT") != null){
            langLayout.getTv_name().setText(map.get("GMT").toString());
        }
        return langLayout;
    }
}

/*
 * Feeds a list of SysLangEntity items into a list widget, one ChoiceLangLinearLayout per row
 * showing the language's name.
 */
package com.fenrorex.settings.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.fenrorex.settings.entity.SysLangEntity;
import com.fenrorex.settings.view.ChoiceLangLinearLayout;

import java.util.List;

public class SysLangAdapter extends BaseAdapter {

    private Context context;
    private List<SysLangEntity> langs;

    public SysLangAdapter(Context context, List<SysLangEntity> langs){
        this.context = context;
        this.langs = langs;
    }

    @Override
    public int getCount() {
        return langs!=null? langs.size(): 0;
    }

    @Override
    public Object getItem(int position) {
        return langs.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        SysLangEntity lang = langs.get(position);
        // A fresh layout is built on every call and convertView is ignored, so no state from a
        // recycled row can carry over between positions.
        ChoiceLangLinearLayout langLayout = new ChoiceLangLinearLayout(context);
        // The flag image is hidden; only the text shows the language.
        langLayout.getImgFlag().setVisibility(View.GONE);
        langLayout.getTv().setText(lang.getName());
        return langLayout;
    }
}

package com.fenrorex.educate.message.chat.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

/**
 * Description: Simple common Used Adapter, just as a logic wrapper of the BaseItemDraggableAdapter<br/>
 */
public abstract class BaseSingleAdapter<T> extends BaseItemDraggableAdapter<T, BaseViewHolder> {

    protected BaseSingleAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    /**
     * Every row binding is forwarded unchanged, so subclasses implement convertCallback instead of
     * overriding convert.
     */
    @Override
    protected void convert(BaseViewHolder helper, T item) {
        convertCallback(helper, item);
    }

    public abstract void convertCallback(BaseViewHolder helper, T item);
}

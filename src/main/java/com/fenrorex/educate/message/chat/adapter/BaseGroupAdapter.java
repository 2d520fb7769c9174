/*
 * Adapts the section-aware quick adapter to two public hooks. Header entries are passed to
 * convertHeader and ordinary entries to convertItem, so subclasses bind both kinds of row without
 * overriding the library's protected callbacks.
 */
package com.fenrorex.educate.message.chat.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

/**
 * Description: Composed Adapter which show section header on the head of the list<br/>
 */
public abstract class BaseGroupAdapter<T extends SectionEntity> extends BaseSectionQuickAdapter<T, BaseViewHolder> {

    /**
     * The two ids are the item row layout and the section header layout, and each entry must be a
     * SectionEntity so the library can tell headers from items.
     */
    protected BaseGroupAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId, sectionHeadResId, data);
    }

    @Override
    protected void convertHead(BaseViewHolder helper, T item) {
        convertHeader(helper, item);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        convertItem(helper, item);
    }

    public abstract void convertHeader(BaseViewHolder helper, T item);

    public abstract void convertItem(BaseViewHolder helper, T item);
}

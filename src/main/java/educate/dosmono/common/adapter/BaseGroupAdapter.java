/*
 * Lets subclasses fill header rows and ordinary rows of a sectioned list adapter through two
 * public hooks. For each entity the library picks one of its two bind methods, and each forwards
 * the same holder and item unchanged.
 */
package educate.dosmono.common.adapter;

import com.chad.library.adapter.base.BaseSectionQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.chad.library.adapter.base.entity.SectionEntity;

import java.util.List;

public abstract class BaseGroupAdapter<T extends SectionEntity> extends BaseSectionQuickAdapter<T, com.chad.library.adapter.base.BaseViewHolder> {

    /**
     * The first id is the layout for ordinary rows and the second is the layout for section
     * headers.
     */
    protected BaseGroupAdapter(int layoutResId, int sectionHeadResId, List<T> data) {
        super(layoutResId,sectionHeadResId,data);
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

package educate.dosmono.common.widget.recyclerview;

import android.util.SparseIntArray;

import educate.fenrorex.common.entity.MultiItemEntity;

/**
 * BaseQuickAdapter with one layout per item type: items are MultiItemEntity and their
 * getItemType() picks the layout registered with addItemType.
 */
public abstract class BaseMultiItemQuickAdapter<T, K extends BaseViewHolder> extends BaseQuickAdapter<T, K> {

    private final SparseIntArray layouts = new SparseIntArray();

    public BaseMultiItemQuickAdapter() {
    }

    protected void addItemType(int type, int layoutResId) {
        layouts.put(type, layoutResId);
    }

    @Override
    protected int getDefItemViewType(int position) {
        T item = getItem(position);
        return item instanceof MultiItemEntity ? ((MultiItemEntity) item).getItemType() : 0;
    }

    @Override
    protected int getLayoutResId(int viewType) {
        return layouts.get(viewType);
    }
}

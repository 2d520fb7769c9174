/*
 * Lets subclasses bind the single row layout of a draggable list adapter by routing the library's
 * bind call, with the same holder and item, to the public convertCallback hook.
 */
package educate.dosmono.common.adapter;

import com.chad.library.adapter.base.BaseItemDraggableAdapter;
import com.chad.library.adapter.base.BaseViewHolder;

import java.util.List;

public abstract class BaseSingleAdapter<T> extends BaseItemDraggableAdapter<T, BaseViewHolder> {
    protected BaseSingleAdapter(int layoutResId, List<T> data) {
        super(layoutResId, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, T item) {
        convertCallback(helper, item);
    }

    public abstract void convertCallback(BaseViewHolder itemView, T itemT);
}

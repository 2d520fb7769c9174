/*
 * Lists the user's payment transactions under a header row, or leaves an empty-state message in
 * place. PayListPresenter loads the list and calls showPayList only with a non-empty result. That
 * call swaps the empty view for the RecyclerView and refills the adapter. The adapter maps item
 * type 1 to the header layout and type 0 to a transaction row, and only type 0 rows get data
 * bound.
 */
package com.fenrorex.educate.children.me.activity.account.paylist;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.PayListBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.util.DateUtil;
import educate.dosmono.common.widget.recyclerview.BaseMultiItemQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;
import educate.dosmono.common.widget.recyclerview.decoration.LinearItemDecoration;

import java.util.List;

public class PayListActivity extends IMVPActivity<PayListPresenter>
        implements PayListContract.View2 {

    private LinearLayout emptyLayout;
    private TextView emptyText;
    private RecyclerView recyclerView;
    private BaseMultiItemQuickAdapter<PayListBean.BodyBean, BaseViewHolder> adapter;

    @Override
    public int initTitleRes() {
        return R.string.account_list;
    }

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_pay_list;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new PayListPresenter(mContext, this);
        emptyLayout = findViewById(R.id.me_empty_layout);
        emptyText = findViewById(R.id.me_tv_empty);
        // The empty message is set here and remains until showPayList hides its layout.
        emptyText.setText(R.string.account_list_empty);
        recyclerView = findViewById(R.id.pay_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(mContext));
        recyclerView.addItemDecoration(new LinearItemDecoration(mContext, LinearLayoutManager.VERTICAL, R.color.app_line_gray));
        recyclerView.setAdapter(adapter = new PayListAdapter());
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void showPayList(List<PayListBean.BodyBean> payItems) {
        recyclerView.setVisibility(View.VISIBLE);
        // INVISIBLE rather than GONE keeps the space of the empty layout reserved.
        emptyLayout.setVisibility(View.INVISIBLE);
        adapter.refreshData(payItems);
    }

    private class PayListAdapter extends BaseMultiItemQuickAdapter<PayListBean.BodyBean, BaseViewHolder> {

        public PayListAdapter() {
            // Type 1 is the value the presenter sets on the head item it prepends.
            addItemType(1, R.layout.me_item_pay_list_head);
            addItemType(0, R.layout.me_item_pay_list_layout);
        }

        @Override
        protected void convert(BaseViewHolder helper, PayListBean.BodyBean item) {
            // Header items are not bound, since the head item the presenter creates carries no
            // data.
            if (helper.getItemViewType() == 0) {
                helper.setText(R.id.pay_tv_money, item.getAmountS())
                        .setText(R.id.pay_tv_text, item.getSummary());
                try {
                    // createtime arrives as a string; if it does not parse as a long, the time
                    // text is not set and only the stack trace is printed.
                    long createTime = Long.parseLong(item.getCreatetime());
                    String timeStr = DateUtil.formatDate(createTime, DateUtil.dateTimeFormat);
                    helper.setText(R.id.pay_tv_time, timeStr);
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
    }

}

/*
 * Shows one level of a region hierarchy in a RecyclerView and forwards each tap to
 * CityPresenterImpl.selectCity. The presenter fetches the next level, pushes it back through
 * showCities and sets the title itself. When a level comes back empty, the address is saved.
 * onSelectionDone then records RESULT_OK before the presenter closes the screen. The first level
 * is requested by CityPresenterImpl.initData, not here.
 */
package com.fenrorex.educate.children.me.activity.userinfo.city;

import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.fenrorex.educate.children.me.R;
import com.fenrorex.educate.children.me.bean.CityBean;

import educate.dosmono.common.activity.IMVPActivity;
import educate.dosmono.common.widget.recyclerview.BaseQuickAdapter;
import educate.dosmono.common.widget.recyclerview.BaseViewHolder;

import java.util.ArrayList;
import java.util.List;

public class CityActivity extends IMVPActivity<CityPresenterImpl> implements CityContract.CityView,
        BaseQuickAdapter.OnItemClickListener {

    private BaseQuickAdapter<CityBean.BodyBean, BaseViewHolder> adapter;
    /**
     * The activity's own copy of the current level, replaced whole on each showCities call.
     */
    private List<CityBean.BodyBean> cities = new ArrayList<>();

    @Override
    public int initContextView(Bundle savedInstanceState) {
        return R.layout.me_activity_city;
    }

    @Override
    public int initTitleRes() {
        return R.string.text_province;
    }

    @Override
    public void setupActivityComponent() {
        mPresenter = new CityPresenterImpl(mContext, this);

        RecyclerView recyclerView = findViewById(R.id.city_recyclerView);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // The adapter is kept in a field so onItemClick can look up the tapped entry by position.
        recyclerView.setAdapter(adapter = new BaseQuickAdapter<CityBean.BodyBean, BaseViewHolder>() {

            @Override
            protected void convert(BaseViewHolder holder, CityBean.BodyBean item) {
                bindItem(holder, item);
            }

            @Override
            protected int getLayoutResId() {
                return R.layout.list_item_address;
            }

            protected void bindItem(BaseViewHolder holder, CityBean.BodyBean item) {
                holder.setText(R.id.item_address_city, item.getName());
            }
        });
        adapter.setOnItemClickListener(this);
    }

    @Override
    public void initData(Bundle savedInstanceState) {

    }

    @Override
    public void onItemClick(View view, int pos) {
        // The position indexes the list last passed to refreshData.
        CityBean.BodyBean cityBean = adapter.getItem(pos);
        mPresenter.selectCity(cityBean);
    }

    @Override
    public void showCities(List<CityBean.BodyBean> bodyList) {
        // Clearing first makes each new level replace the previous one instead of appending to it.
        cities.clear();
        cities.addAll(bodyList);
        adapter.refreshData(cities);
    }

    @Override
    public void onSelectionDone() {
        setResult(RESULT_OK);
    }
}

package com.fenrorex.universal.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.universal.dagger.component.AppComponent;

/**
 * Implementers get the AppComponent in setupFragmentComponent, build their view in initView, fill
 * it in initData, and take outside data through setData.
 */
@Deprecated
public interface IFragment {

    /**
     * 提供AppComponent(提供所有的单例对象)给实现类,进行Component依赖
     *
     * @param appComponent 用于 {@link IFragment} 实现类进行 {@link AppComponent} 依赖
     */
    void setupFragmentComponent(AppComponent appComponent);

    /**
     * 初始化视图
     */
    View initView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化数据
     *
     * @param savedInstanceState 用来初始化数据
     */
    void initData(Bundle savedInstanceState);

    /**
     * 向Fragment传递数据
     */
    void setData(Object data);
}

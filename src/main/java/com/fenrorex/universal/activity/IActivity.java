package com.fenrorex.universal.activity;

import android.os.Bundle;

import com.fenrorex.universal.dagger.component.AppComponent;

/**
 * ================================================
 * 框架要求框架中的每个 Activity 都需要实现此类,以满足规范
 * <p>
 */
@Deprecated
public interface IActivity {

    /**
     * 提供AppComponent(提供所有的单例对象)给实现类,进行Component依赖
     */
    void setupActivityComponent(AppComponent appComponent);

    /**
     * 初始化视图
     */
    int initContextView(Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    void initData(Bundle savedInstanceState);
}

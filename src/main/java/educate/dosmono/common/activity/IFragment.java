package educate.dosmono.common.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * IMVPFragment calls initContextView from onCreateView and initView from onViewCreated. It calls
 * setupFragmentComponent and then initData from onActivityCreated.
 */
public interface IFragment {

    /**
     * 返回一个用于显示界面的view
     *
     * @param inflater
     * @param container
     * @param savedInstanceState
     */
    View initContextView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState);

    /**
     * 初始化View
     *
     * @param view
     * @param savedInstanceState
     */
    void initView(View view, @Nullable Bundle savedInstanceState);

    /**
     * 初始化数据
     */
    void initData(Bundle savedInstanceState);

    /**
     * 初始化Fragment相关对象
     */
    void setupFragmentComponent();
}

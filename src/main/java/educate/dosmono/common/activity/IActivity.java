/*
 * Hooks that a base activity calls while it is being created: the layout id, a title string
 * resource (0 skips it), component setup, and data initialisation.
 */
package educate.dosmono.common.activity;

import android.os.Bundle;

public interface IActivity {
    /**
     * 创建Activity时自动调用 类似Activty的onCreate方法，可以用来初始化数据等操作
     * @param savedInstanceState
     */
    void initData(Bundle savedInstanceState);

    /**
     * Activity对应的contextView
     * @return
     */
    int initContextView(Bundle savedInstanceState);

    /**
     * 初始化一些和context相关的参数，有一些新的因素可以追加
     */
    void setupActivityComponent();


    /**
     * 标题的字符串资源id，为0时不设置标题
     * @return
     */
    int initTitleRes();

}

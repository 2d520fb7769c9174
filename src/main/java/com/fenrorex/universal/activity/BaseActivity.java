package com.fenrorex.universal.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;

import com.fenrorex.universal.app.FenrorexApplication;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.mvp.IPresenter;
import com.fenrorex.universal.mvp.IView;

/**
 * Activity with a presenter: the subclass sets up its presenter (setupActivityComponent), gives
 * its layout (initContextView) and fills it (initData); the presenter is destroyed with the
 * activity.
 */
public abstract class BaseActivity<P extends IPresenter> extends AppCompatActivity implements IActivity, IView {

    protected P mPresenter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupActivityComponent(getAppComponent());
        int layoutId = initContextView(savedInstanceState);
        if (layoutId != 0) {
            setContentView(layoutId);
        }
        initData(savedInstanceState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
    }

    /** the component of FenrorexApplication, null under another application */
    protected AppComponent getAppComponent() {
        Application application = getApplication();
        return application instanceof FenrorexApplication
                ? ((FenrorexApplication) application).getAppComponent() : null;
    }
}

/*
 * Gives a fragment the same presenter lifecycle as the activity base. onCreate looks up the
 * application's component and hands it to setupFragmentComponent, onCreateView delegates to
 * initView, and onActivityCreated runs initData once the host activity exists. mPresenter is never
 * assigned here, so a subclass sets it; onDestroy calls its onDestroy and drops the reference.
 */
package com.fenrorex.universal.activity;

import android.app.Application;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenrorex.universal.app.FenrorexApplication;
import com.fenrorex.universal.dagger.component.AppComponent;
import com.fenrorex.universal.mvp.IPresenter;

/**
 * Fragment with a presenter, the fragment side of {@link BaseActivity}.
 */
public abstract class BaseFragment<P extends IPresenter> extends Fragment implements IFragment {

    protected P mPresenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getActivity() is null while the fragment is not attached, and then the component passed
        // on is null, just as under any application that is not FenrorexApplication.
        Application application = getActivity() == null ? null : getActivity().getApplication();
        AppComponent component = application instanceof FenrorexApplication
                ? ((FenrorexApplication) application).getAppComponent() : null;
        setupFragmentComponent(component);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return initView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initData(savedInstanceState);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mPresenter != null) {
            mPresenter.onDestroy();
        }
        mPresenter = null;
    }
}

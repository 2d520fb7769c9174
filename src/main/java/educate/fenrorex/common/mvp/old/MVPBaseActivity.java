/*
 * Deprecated base activity that builds its presenter by reflection from the second type argument
 * of the subclass's generic superclass. It then attaches itself as that presenter's view. Creation
 * happens in initView rather than onCreate, and onDestroy detaches the presenter.
 */
package educate.fenrorex.common.mvp.old;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import educate.dosmono.common.activity.base.TitleBarActivity;

import java.lang.reflect.ParameterizedType;

/**
 * mvp base activity
 *
 * @param <V> the view
 * @param <T> the presenter
 */
@Deprecated
public abstract class MVPBaseActivity<V extends BaseView, T extends BasePresenterImpl<V>> extends TitleBarActivity implements BaseView {
    
    /**
     * Null until initView runs, and also null if reflection fails.
     */
    public T presenter;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }
    
    /**
     * The presenter exists only after initView has been called, not straight after onCreate.
     */
    @Override
    public void initView() {
        super.initView();
        // Index 1 selects T from MVPBaseActivity<V, T>. A null result makes attachView on the next
        // line throw.
        presenter = createPresenter(this, 1);
        // The unchecked cast assumes the concrete activity implements V.
        presenter.attachView((V) this);
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The presenter is null here if initView never ran.
        if (presenter != null)
            presenter.detachView();
    }
    
    @Override
    public Context getContext() {
        return this;
    }
    
    /**
     * 通过反射创建泛型类形参的实例
     */
    public <T> T createPresenter(Object o, int i) {
        T t = null;
        try {
            // The runtime class's direct superclass must be parameterized. For example, class
            // LoginActivity extends MVPBaseActivity<LoginView, LoginPresenter> gives [LoginView,
            // LoginPresenter], and index 1 yields LoginPresenter.
            ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
            Class modelType = (Class) type.getActualTypeArguments()[i];
            // newInstance needs an accessible no-argument constructor. Any of the caught failures
            // is printed and null is returned.
            t = (T) modelType.newInstance();
        } catch (InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (ClassCastException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return t;
    }
}

/*
 * Base fragment that creates its presenter by reflection in onCreate, attaches itself as the view,
 * and detaches it in onDestroy. It also calls onFirstShow once, the first time onHiddenChanged
 * reports the fragment as visible.
 */
package educate.fenrorex.common.mvp.old;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;

import java.lang.reflect.ParameterizedType;

public abstract class MVPBaseFragment<V extends BaseView, T extends BasePresenterImpl<V>> extends Fragment implements BaseView {
    /**
     * Cleared on the first visible onHiddenChanged, so onFirstShow runs at most once per instance.
     */
    private boolean isFirstShow = true;
    public T presenter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Index 1 picks T from MVPBaseFragment<V, T> as declared by the concrete subclass. A null
        // result makes the next line throw.
        presenter = createPresenter(this, 1);
        presenter.attachView((V) this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        if (presenter != null) presenter.detachView();
    }

    @Override
    public Context getContext() {
        return super.getContext();
    }

    /**
     * 通过反射创建泛型类形参的实例
     */
    public <T> T createPresenter(Object o, int i) {
        T t = null;
        try {
            ParameterizedType type = (ParameterizedType) o.getClass().getGenericSuperclass();
            Class modelType = (Class) type.getActualTypeArguments()[i];
            t = (T) modelType.newInstance();
        } catch (Fragment.InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (IllegalAccessException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (ClassCastException e) {
            ThrowableExtension.printStackTrace(e);
        } catch (java.lang.InstantiationException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return t;
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // onHiddenChanged arrives only when a show or hide changes visibility, so a fragment added
        // already visible gets no onFirstShow from its first display.
        if (!hidden && isFirstShow) {
            isFirstShow = false;
            onFirstShow();
        }
    }

    /**
     * Subclass hook, empty by default.
     */
    protected void onFirstShow() {

    }
}

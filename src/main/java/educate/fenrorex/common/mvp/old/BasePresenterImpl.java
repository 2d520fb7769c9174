package educate.fenrorex.common.mvp.old;

/**
 * Presenter of the reflection-built MVP screens: MVPBaseActivity/MVPBaseFragment create it through
 * its public no-arg constructor and attach their view to it.
 */
public class BasePresenterImpl<V extends BaseView> implements BasePresenter<V> {

    protected V mView;

    public BasePresenterImpl() {
    }

    @Override
    public void attachView(V view) {
        mView = view;
    }

    @Override
    public void detachView() {
        mView = null;
    }
}

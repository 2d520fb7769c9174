/*
 * Older presenter contract: attach a BaseView, then detach it later.
 */
package educate.fenrorex.common.mvp.old;

public interface BasePresenter<V extends BaseView> {
    void attachView(V view);
    void detachView();
}

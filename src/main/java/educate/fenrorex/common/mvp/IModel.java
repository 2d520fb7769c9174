/*
 * Model-layer contract whose only member is an onDestroy teardown hook.
 */
package educate.fenrorex.common.mvp;

public interface IModel {
    void onDestroy();
}

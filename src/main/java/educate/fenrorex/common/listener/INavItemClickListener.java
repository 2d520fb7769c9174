/*
 * Passes a clicked position, and asks through a boolean return whether to intercept the hint for
 * one item's data.
 */
package educate.fenrorex.common.listener;

import educate.fenrorex.common.bean.AuthorityManagementBean;

/**
 * 弹窗禁止点击Item后的回调接口
 **/

public interface INavItemClickListener {

    void onCallback(int position);

    boolean onInterceptHint(AuthorityManagementBean.BodyBean itemData);

}

/*
 * Empty view contract for the measuring screen; it adds nothing to BaseView.
 */
package com.fenrorex.educate.children.me.activity.measuring;

import educate.fenrorex.common.mvp.old.BaseView;

public interface MeasuringView extends BaseView {
}

/*
 * View interface for the birthday screen that adds nothing to BaseView.
 */
package com.fenrorex.educate.children.me.activity.userinfo;

import educate.fenrorex.common.mvp.old.BaseView;

public interface BirthdayView extends BaseView {
}

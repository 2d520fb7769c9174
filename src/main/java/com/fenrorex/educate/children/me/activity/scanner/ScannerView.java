/*
 * Empty view contract for the scanner screen; it adds nothing to BaseView.
 */
package com.fenrorex.educate.children.me.activity.scanner;

import educate.fenrorex.common.mvp.old.BaseView;

public interface ScannerView extends BaseView {
}

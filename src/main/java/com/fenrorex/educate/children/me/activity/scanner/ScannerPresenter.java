package com.fenrorex.educate.children.me.activity.scanner;

import educate.fenrorex.common.mvp.old.BasePresenterImpl;

/**
 * The scanner's presenter, made by MVPBaseActivity through its no-arg constructor; the screen
 * does its work itself.
 */
public class ScannerPresenter extends BasePresenterImpl<ScannerView> {
}

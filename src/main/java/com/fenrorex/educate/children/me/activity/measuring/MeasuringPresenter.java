package com.fenrorex.educate.children.me.activity.measuring;

import educate.fenrorex.common.mvp.old.BasePresenterImpl;

/**
 * The measuring screen's presenter, made by MVPBaseActivity through its no-arg constructor; the
 * screen has no logic of its own.
 */
public class MeasuringPresenter extends BasePresenterImpl<MeasuringView> {
}

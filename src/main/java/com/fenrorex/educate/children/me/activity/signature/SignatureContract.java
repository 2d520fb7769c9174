/*
 * Contract for the signature screen: the presenter adds nothing to IPresenter, and the view
 * receives hints, save success and loaded text.
 */
package com.fenrorex.educate.children.me.activity.signature;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

public interface SignatureContract {
    interface SignaturePresenter extends IPresenter {
    }

    interface SignatureView extends IView {
        void showHint(String msg);

        void onSaveSuccess();

        void showSignature(String txt);
    }
}

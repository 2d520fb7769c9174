/*
 * A presenter ends through onDestroy; BasePresenter's version destroys its model and then drops
 * both references.
 */
package com.fenrorex.universal.mvp;

public interface IPresenter {

    void onDestroy();
}

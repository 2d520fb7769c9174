/*
 * A model frees what it holds through onDestroy, which BasePresenter calls when the presenter
 * itself is destroyed.
 */
package com.fenrorex.universal.mvp;

public interface IModel {

    void onDestroy();
}

/*
 * A view must offer showLoading and hideLoading, which switch a loading state on and off.
 */
package com.fenrorex.universal.mvp;

public interface IView {

    void showLoading();

    void hideLoading();
}

/*
 * Fills a BaseActivity's mPresenter field from a Provider as a dagger MembersInjector. The
 * constructor or create keeps the provider, and injectMembers or the static injectMPresenter
 * assigns a fresh get() result.
 */
package com.fenrorex.universal.activity;

import com.fenrorex.universal.mvp.IPresenter;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class BaseActivity_MembersInjector<P extends IPresenter> implements MembersInjector<BaseActivity<P>> {
  private final Provider<P> mPresenterProvider;

  public BaseActivity_MembersInjector(Provider<P> mPresenterProvider) {  
    // assert runs only when assertions are enabled; otherwise a null provider fails later, at
    // get().
    assert mPresenterProvider != null;
    this.mPresenterProvider = mPresenterProvider;
  }

  public static <P extends IPresenter> MembersInjector<BaseActivity<P>> create(Provider<P> mPresenterProvider) {  
      return new BaseActivity_MembersInjector<P>(mPresenterProvider);
  }

@Override
  public void injectMembers(BaseActivity<P> instance) {
    if (instance == null) {
      throw new NullPointerException("Cannot inject members into a null reference");
    }
    instance.mPresenter = mPresenterProvider.get();
  }

  /**
   * Has no explicit null check, so a null instance fails on the field write instead of with
   * injectMembers' message.
   */
  public static <P extends IPresenter> void injectMPresenter(BaseActivity<P> instance, Provider<P> mPresenterProvider) {
    instance.mPresenter = mPresenterProvider.get();
  }
}

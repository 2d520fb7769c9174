/*
 * Lists what the word list presenter asks of its view: the date range in milliseconds, the list
 * data, and the load-more paging states. onStartTimeReceived passes an earliest start timestamp as
 * text. The presenter side adds nothing to IPresenter.
 */
package com.fenrorex.educate.children.me.activity.wordbook;

import com.fenrorex.educate.children.me.bean.WordBookBean;

import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public class WordBookContract {
    interface PresenterContract extends IPresenter{

    }

   public interface ViewContract extends IView{
        void onStartTimeReceived(String s);

        void showWords(List<WordBookBean.BodyBean.DatasBean> datas);

        long getStartMillis();

        long getEndMillis();

        void notifyDataChanged();

        void showLoadMoreComplete();

        void showLoadMoreEnd(boolean b);

        void showLoadMoreFail();
    }
}

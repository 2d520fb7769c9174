/*
 * Classmate-list roles: the presenter loads a first page and fetches more on nextPage. The model
 * queries one page by grade id and returns a Disposable, and the view receives the bean list.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.educate.message.chat.entity.SameGradeBean;

import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.List;

/**
 * <p> 类名 : ISameGradeContract.java </p>
 * <p> 备注 : 同学MVP 类 </p>
 */
public interface ISameGradeContract {
    interface View extends IView{
        void refrash(List<SameGradeBean.BodyBean> data);
    }
    interface Presenter{
        void querySameGradePeople(String token,boolean isFirst);
        void nextPage();
    }
    interface Model extends IModel{
        Disposable querySameGradePeople(String gradeId, int page, RequestCallback callback);
    }
}

/*
 * Splits the learning-circle feature into view, model and presenter roles, as signatures only.
 * Each model call starts one network request, returns a Disposable and delivers its outcome
 * through the RequestCallback. The view receives lists of posts, per-item results identified by
 * list position, and new-message entities.
 */
package com.fenrorex.educate.message.circle.contract;

import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;

import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.IView;

import io.reactivex.disposables.Disposable;

import java.util.List;

public interface ILearnCircleContract {


    interface View extends IView {
        void refresh(List<LearnCircleResponse.LearnCiecleBean> list, boolean lastPage);

        void operateSuccess(int position);

        void deleteSuccess(int position);

        void commentSuccess(int position);
        void haveNewMessage(List<NewCircleMessageEntity> list);
    }

    interface Model {
        /**
         * The returned Disposable lets the caller cancel the request, so a late callback does not
         * reach a view that is already gone.
         */
        Disposable loadNoteList(String monoid, int curPage, int pageSize, int bizType, RequestCallback callback);

        Disposable deleteNote(String tid, RequestCallback callback);

        Disposable praiseNote(String tid, int operation, RequestCallback callback);

        /**
         * The rOperating and rpId parameters line up with the rOperating and rpId fields of
         * LearnCircleResponse.LearnCiecleBean.ReviewListBean, and content lines up with its
         * rContents.
         */
        Disposable reviewNote(String nid, String content, int rOperating, String rpId, RequestCallback callback);

        Disposable releaseNote(String contents, List<String> videoUrls, List<String> pictureUrls, RequestCallback callback);
    }


    interface Presenter {
        void getData(String relationship, int pageIndex, int pageSize, boolean isRefresh);
        void getUnreadQty(String relationship);

        void clickPraise(LearnCircleResponse.LearnCiecleBean bean, int position);
    }

}

/*
 * Loads pages of learn-circle posts through TravelNoteModel and keeps beans as this presenter's
 * copy of the list, so that praise, delete and comment results can patch entries by position.
 * getData replaces beans on page 1 and appends to it on later pages, and it may put the locally
 * stored published draft first. loadMore and the failure path of getData work together to keep
 * page at the last page that loaded. Praise, delete and review call the server first, and change
 * beans and notify the view only on success. Unread circle messages are read from the local
 * CircleMessageStore.
 */
package com.fenrorex.educate.message.circle.presenter;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.TypeReference;
import com.fenrorex.asmack.data.CircleMessageStore;
import com.fenrorex.asmack.data.DaoManager;
import com.fenrorex.asmack.entity.EidtLearnCircleEntity;
import com.fenrorex.asmack.entity.NewCircleMessageEntity;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.educate.message.circle.contract.ILearnCircleContract;
import com.fenrorex.educate.message.circle.entity.CommentResponse;
import com.fenrorex.educate.message.circle.entity.EditLearnDiaryBean;
import com.fenrorex.educate.message.circle.entity.LearnCircleResponse;
import com.fenrorex.educate.message.circle.model.TravelNoteModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.mvp.BasePresenter;
import educate.dosmono.common.util.LogUtils;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class LearnCirclePresenter extends BasePresenter<ILearnCircleContract.View> implements ILearnCircleContract.Presenter {
    /**
     * Positions in this list must match the view's positions, since clickPraise, deleteItem and
     * review index into it.
     */
    private List<LearnCircleResponse.LearnCiecleBean> beans;
    private TravelNoteModel model;
    /**
     * The last page requested. loadMore advances it, and onFailed steps it back.
     */
    private int page = 1;
    /**
     * The feed type of the last request, reused by loadMore for the next page.
     */
    private int loadType;

    public LearnCirclePresenter(Context context, ILearnCircleContract.View view) {
        super(context, view);
        beans = new ArrayList<>();
        model = new TravelNoteModel();
    }

    @Override
    public void getData(String monoId, final int page, final int type, boolean isShow) {
        // Both fields are set before the request, so loadMore and onFailed see the values of this
        // call.
        this.loadType = type;
        this.page = page;
        // Pages hold 20 items. The same number decides the flag passed to refresh below.
        model.loadNoteList(monoId, this.page, 20, type, new RequestCallback<LearnCircleResponse>() {
            @Override
            public void onSuccess(LearnCircleResponse response) throws JSONException {
                handleResponse(response);
            }

            public void handleResponse(LearnCircleResponse response) {
                mView.hideLoading();
                List<LearnCircleResponse.LearnCiecleBean> responseBeans;
                // A null body is handled like an empty page.
                if (response.getBody() == null) {
                    responseBeans = new ArrayList<>();
                } else {
                    responseBeans = response.getBody();
                }
                // Taken before the draft is inserted, so the local post never counts toward a full
                // page.
                int serverCount = responseBeans.size();
                if (responseBeans.size() > 0) {

                    // For types 0 and 1, a draft stored with status 1 is shown as a local post at
                    // the top of page 1. This happens only when the server returned at least one item.
                    if (type == 1 || type == 0){
                        // The query has no status filter and reads the single record written by
                        // EditLearnDiaryPresenter.saveDiary. Status 1 there means it was saved by
                        // publishing.
                        EidtLearnCircleEntity entity = DaoManager.getInstance(mContext).getEidtLearnCircleEntityDao().queryBuilder()
                                .build()
                                .unique();
                            if (page == 1 && entity != null && entity.getStatus() == 1) {
                                List<EditLearnDiaryBean> data = JSON.parseObject(entity.getData(), new TypeReference<ArrayList<EditLearnDiaryBean>>() {});
                                ArrayList<String> pics = new ArrayList<>();
                                ArrayList<String> videos = new ArrayList<>();
                                if (data != null) {
                                    for (EditLearnDiaryBean datum : data) {
                                        if (datum.getType() == 1) {
                                            pics.add(datum.getPath());
                                        } else if (datum.getType() == 2) {
                                            // A video entry's path is the cover frame, and it is
                                            // added to both the picture and video lists of the
                                            // local post.
                                            pics.add(datum.getPath());
                                            videos.add(datum.getPath());
                                        }
                                    }
                                }
                                LearnCircleResponse.LearnCiecleBean learnCiecleBean = new LearnCircleResponse.LearnCiecleBean();
                                UserEntity userEntity = new UserEntity();
                                // The local post is attributed to the signed-in user given by the
                                // view.
                                userEntity.setNickname(mView.getUserEntity().getNickName());
                                userEntity.setAvatar(mView.getUserEntity().getAvatarImg());
                                userEntity.setMonoid(mView.getUserEntity().getMonoId());
                                learnCiecleBean.setUser(userEntity);
                                learnCiecleBean.setContents(entity.getContents());
                                learnCiecleBean.setReviewCount(0);
                                learnCiecleBean.setPraiseCount(0);
                                learnCiecleBean.setPictures(pics);
                                learnCiecleBean.setVideos(videos);
                                // saveDiary stores the TId as a millisecond timestamp string, so
                                // it serves as the creation time here.
                                learnCiecleBean.setCreateTime(entity.getTId());
                                responseBeans.add(0, learnCiecleBean);
                            }

                        for (int i = 0; i < responseBeans.size(); i ++) {
                            LearnCircleResponse.LearnCiecleBean ciecleBean = responseBeans.get(i);
                            // Type 1 posts, the local one included, start with their reviews
                            // folded.
                            if (type == 1)
                                ciecleBean.setFoldReviews(true);
                        }
                    }

                    // The field is checked, not the page argument, so the merge follows whatever
                    // page the presenter last requested.
                    if (LearnCirclePresenter.this.page == 1) {
                        if (beans == null)
                            beans = new ArrayList<>();
                        else
                            beans.clear();
                        // Page 1 replaces the whole list, and the local post stays first.
                        beans.addAll(0, responseBeans);
                    } else
                        beans.addAll(responseBeans);
                } else if (LearnCirclePresenter.this.page == 1) {
                    // An empty first page empties the list. An empty later page leaves it
                    // unchanged.
                    beans.clear();
                }
                // The flag is true when the server returned fewer than 20 items, the local draft
                // not counted. For example, 13 or 0 give true, while 20 gives false.
                mView.refresh(responseBeans, serverCount < 20);
            }

            @Override
            public void onFailed(int errorCode) {
                mView.hideLoading();
                // The rollback applies only while no newer request has changed the field. A failed
                // load of page 3 sets it back to 2, so the next loadMore asks for 3 again.
                if (page > 1 && LearnCirclePresenter.this.page == page)
                    LearnCirclePresenter.this.page = page - 1;
                super.onFailed(errorCode);
            }
        });


    }

    public void loadMore(String monoId) {
        // The page advances before the request and is rolled back when the request fails.
        page++;
        // isShow is passed as false for more pages.
        getData(monoId, page, loadType, false);
    }

    @Override
    public void getUnreadQty(String monoId) {
        RxUtils.subscribeWithCallback(new BaseDataCallback<List<NewCircleMessageEntity>>() {
            @Override
            public void onSuccess(List<NewCircleMessageEntity> data) {
                showUnread(data);
            }

            public void showUnread(List<NewCircleMessageEntity> data) {
                mView.haveNewMessage(data);
            }

            @Override
            public void onFail(String error) {
                // Failures are only logged, and the view is not told.
                LogUtils.e(error);
            }

            @Override
            public void onFinish() {

            }
        }, new ObservableOnSubscribe<List<NewCircleMessageEntity>>() {
            @Override
            public void subscribe(ObservableEmitter<List<NewCircleMessageEntity>> e) {
                List<NewCircleMessageEntity> list = CircleMessageStore.getNewCircleMessages(1, 100,
                        0);
                // A null result becomes an empty list, so the view always receives a list.
                if (list == null) {
                    List<NewCircleMessageEntity> list1 = new ArrayList<>();
                    e.onNext(list1);
                } else {
                    e.onNext(list);
                }
            }

        });
    }

    @Override
    public void clickPraise(final LearnCircleResponse.LearnCiecleBean bean, final int position) {
        // Passes -1 when the post is already praised by this user and 0 otherwise. The local state
        // is flipped only after the server succeeds.
        model.praiseNote(bean.getTId(), (bean.getIsPraise() ==  1 ? -1 : 0), new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                // The post is read from beans by position, not from the bean argument, so position
                // must still index the same post when the reply arrives.
                LearnCircleResponse.LearnCiecleBean temp = beans.get(position);
                if (temp.getIsPraise() == 1){
                    temp.setIsPraise(0);
                    // The scan covers the first praise-count entries and removes the first whose
                    // monoid equals the current user's.
                    for (int i = 0; i < temp.getPraiseCount(); i++) {
                        UserEntity entity = temp.getPraiseUserList().get(i);
                        if (mView.getUserEntity().getMonoId().equals(entity.getMonoid())){
                            temp.getPraiseUserList().remove(i);
                            break;
                        }
                    }
                    temp.setPraiseCount(temp.getPraiseCount() - 1);
                }else {
                    temp.setIsPraise(1);
                    List<UserEntity> userList;
                    // A null or empty praise list is replaced with a new list that holds just the
                    // current user.
                    if (temp.getPraiseUserList() == null || temp.getPraiseUserList().size() == 0){
                        userList = new ArrayList<>(1);
                    }else {
                        userList = temp.getPraiseUserList();
                    }
                    UserEntity userEntity = new UserEntity();
                    userEntity.setNickname(mView.getUserEntity().getNickName());
                    userEntity.setAvatar(mView.getUserEntity().getAvatarImg());
                    userEntity.setMonoid(mView.getUserEntity().getMonoId());
                    userList.add(userEntity);
                    temp.setPraiseCount(temp.getPraiseCount() + 1);
                    temp.setPraiseUserList(userList);
                }
                mView.operateSuccess(position);
            }
        });
    }

    public void deleteItem(LearnCircleResponse.LearnCiecleBean bean, final int position) {
        model.deleteNote(bean.getTId(), new RequestCallback<Object>() {
            @Override
            public void onSuccess(Object obj) {
                // The local entry is removed only after the server confirms, and the view gets the
                // same position.
                beans.remove(position);
                mView.deleteSuccess(position);
            }
        });
    }

    public void review(String tId, final String content, int operating, LearnCircleResponse.LearnCiecleBean.ReviewListBean target, final int position) {
        // A null target makes a top-level comment. Otherwise the target's rId tells the server
        // which comment is answered.
        model.reviewNote(tId, content, operating, target == null ? null : target.getrId(), new RequestCallback<CommentResponse>() {
            @Override
            public void onSuccess(CommentResponse obj) throws JSONException {
               addReview(obj);
            }
            public void addReview(CommentResponse obj) {
                LearnCircleResponse.LearnCiecleBean.ReviewListBean reviewListBean = new LearnCircleResponse.LearnCiecleBean.ReviewListBean();
                reviewListBean.setCreateTime(String.valueOf(System.currentTimeMillis()));
                reviewListBean.setrContents(content);
                // A top-level comment shows the user's own nickname. A reply shows the nickname of
                // the target's author.
                reviewListBean.setReviewNickname(target == null ? mView.getUserEntity().getNickName() : target.getPraiseUser().getNickname());
                reviewListBean.setrMonoId(mView.getUserEntity().getMonoId());
                reviewListBean.setrOperating(operating);
                // The new comment takes its rId from the first review in the server's reply.
                reviewListBean.setrId(obj.getBody().getReviewList().get(0).getRId());
                UserEntity userEntity = new UserEntity();
                userEntity.setNickname(mView.getUserEntity().getNickName());
                userEntity.setAvatar(mView.getUserEntity().getAvatarImg());
                userEntity.setMonoid(mView.getUserEntity().getMonoId());
                reviewListBean.setPraiseUser(userEntity);
                // A null or empty review list is replaced with a new list holding only this
                // comment.
                List<LearnCircleResponse.LearnCiecleBean.ReviewListBean> reviewList = beans.get(position).getReviewList();
                if (reviewList == null || reviewList.size() == 0) {
                    reviewList = new ArrayList<>();
                    reviewList.add(reviewListBean);
                } else {
                    reviewList.add(reviewListBean);
                }
                beans.get(position).setReviewList(reviewList);
                // The count is raised by one alongside the list, so the two stay in step without a
                // reload.
                beans.get(position).setReviewCount(beans.get(position).getReviewCount() + 1);
                mView.commentSuccess(position);
            }

        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (model != null) {
            // Releases the model when the presenter is destroyed. The null check covers a model
            // that was never set.
            model.onDestroy();
        }
    }

}

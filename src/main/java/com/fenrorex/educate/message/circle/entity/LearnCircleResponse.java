/*
 * Models a list of learning-circle posts as LearnCiecleBean items, each with nested ReviewListBean
 * entries for its reviews. Besides each post's own fields, its author, praisers, pictures and
 * videos, every item also stores on-screen state: fold flags for contents and reviews, an emoji
 * flag and a RecyclerView.ItemDecoration. That state lives only in the object. It lasts while the
 * same bean instance is reused and is lost when the list is replaced by freshly loaded beans. No
 * method holds logic; every member is a field with a getter and setter.
 */
package com.fenrorex.educate.message.circle.entity;

import android.support.v7.widget.RecyclerView;

import com.fenrorex.asmack.entity.UserEntity;

import java.util.ArrayList;
import java.util.List;

public class LearnCircleResponse {

    /**
     * body stays null until it is set, so code that iterates it should check for null first.
     */
    private List<LearnCiecleBean> body;

    public List<LearnCiecleBean> getBody() {
        return body;
    }

    public void setBody(List<LearnCiecleBean> body) {
        this.body = body;
    }

    public static class LearnCiecleBean {

        private int bizType;
        private String createTime;
        /**
         * curPage and pageSize are carried on every item rather than on the response, matching the
         * curPage and pageSize parameters of ILearnCircleContract.Model.loadNoteList.
         */
        private int curPage;
        private String extra;
        /**
         * isPraise and praiseCount are separate ints, so changing one through its setter leaves
         * the other untouched; code that toggles a praise has to update both to keep them
         * consistent.
         */
        private int isPraise;
        private String monoId;
        private int operating;
        private int pageSize;
        private int praiseCount;
        private String relationship;
        private int reviewCount;
        private int statusInfo;
        private String tId;
        private int visible;
        /**
         * The text held here is what isFoldContents folds or unfolds.
         */
        private String contents;
        private List<ReviewListBean> reviewList;
        private List<String> videos;


        // 内容是否折叠，默认折叠
        private boolean isFoldContents = true;
        /**
         * Unlike isFoldContents, this flag and isFoldReviews start false through Java's field
         * defaults.
         */
        private boolean isShowEmoji;

        private boolean isFoldReviews;

        /**
         * Declared as ArrayList rather than List, so setPictures accepts only an ArrayList, while
         * setVideos takes any List.
         */
        private ArrayList<String> pictures;


        /**
         * The getter keeps the "is" prefix but the setter drops it (setFoldContents), and the
         * emoji and review flags follow the same pattern.
         */
        public boolean isFoldContents() {
            return isFoldContents;
        }

        public void setFoldContents(boolean foldContents) {
            isFoldContents = foldContents;
        }

        public boolean isShowEmoji() {
            return isShowEmoji;
        }

        public void setShowEmoji(boolean showEmoji) {
            isShowEmoji = showEmoji;
        }

        public boolean isFoldReviews() {
            return isFoldReviews;
        }

        public void setFoldReviews(boolean foldReviews) {
            isFoldReviews = foldReviews;
        }

        private UserEntity user;

        public void setUser(UserEntity user) {
            this.user = user;
        }

        public UserEntity getUser() {
            return user;
        }

        public List<UserEntity> getPraiseUserList() {
            return praiseUserList;
        }

        public void setPraiseUserList(List<UserEntity> praiseUserList) {
            this.praiseUserList = praiseUserList;
        }

        /**
         * Null until set; it is never initialized to an empty list.
         */
        private List<UserEntity> praiseUserList;

        public RecyclerView.ItemDecoration getItemDecoration() {
            return itemDecoration;
        }

        public void setItemDecoration(RecyclerView.ItemDecoration itemDecoration) {
            this.itemDecoration = itemDecoration;
        }

        /**
         * Holding a RecyclerView.ItemDecoration on each item ties a view object to this bean. The
         * bean keeps it until the setter replaces it, and nothing here creates one.
         */
        private RecyclerView.ItemDecoration itemDecoration;

        public int getBizType() {
            return bizType;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public String getCreateTime() {
            return createTime;
        }

        public void setCreateTime(String createTime) {
            this.createTime = createTime;
        }

        public int getCurPage() {
            return curPage;
        }

        public void setCurPage(int curPage) {
            this.curPage = curPage;
        }

        public String getExtra() {
            return extra;
        }

        public void setExtra(String extra) {
            this.extra = extra;
        }

        public int getIsPraise() {
            return isPraise;
        }

        public void setIsPraise(int isPraise) {
            this.isPraise = isPraise;
        }

        public String getMonoId() {
            return monoId;
        }

        public void setMonoId(String monoId) {
            this.monoId = monoId;
        }

        public int getOperating() {
            return operating;
        }

        public void setOperating(int operating) {
            this.operating = operating;
        }

        public int getPageSize() {
            return pageSize;
        }

        public void setPageSize(int pageSize) {
            this.pageSize = pageSize;
        }

        public int getPraiseCount() {
            return praiseCount;
        }

        public void setPraiseCount(int praiseCount) {
            this.praiseCount = praiseCount;
        }

        public String getRelationship() {
            return relationship;
        }

        public void setRelationship(String relationship) {
            this.relationship = relationship;
        }

        public int getReviewCount() {
            return reviewCount;
        }

        public void setReviewCount(int reviewCount) {
            this.reviewCount = reviewCount;
        }

        public int getStatusInfo() {
            return statusInfo;
        }

        public void setStatusInfo(int statusInfo) {
            this.statusInfo = statusInfo;
        }

        public String getTId() {
            return tId;
        }

        public void setTId(String tId) {
            this.tId = tId;
        }

        public int getVisible() {
            return visible;
        }

        public void setVisible(int visible) {
            this.visible = visible;
        }

        public String getContents() {
            return contents;
        }

        public void setContents(String contents) {
            this.contents = contents;
        }

        public ArrayList<String> getPictures() {
            return pictures;
        }

        public void setPictures(ArrayList<String> pictures) {
            this.pictures = pictures;
        }

        public List<ReviewListBean> getReviewList() {
            return reviewList;
        }

        public void setReviewList(List<ReviewListBean> reviewList) {
            this.reviewList = reviewList;
        }

        public List<String> getVideos() {
            return videos;
        }

        public void setVideos(List<String> videos) {
            this.videos = videos;
        }

        /**
         * One review on a post. rContents, rOperating and rpId match the content, rOperating and
         * rpId parameters of ILearnCircleContract.Model.reviewNote, and rpId is a separate field
         * from rId.
         */
        public static class ReviewListBean {

            private String createTime;
            private String rMonoId;
            private int rOperating;
            private String rContents;
            private String rId;
            private String rpId;
            private String reviewNickname;
            /**
             * praiseUser is a full UserEntity, unlike reviewNickname, which holds a plain String.
             */
            private UserEntity praiseUser;

            public UserEntity getPraiseUser() {
                return praiseUser;
            }

            public void setPraiseUser(UserEntity praiseUser) {
                this.praiseUser = praiseUser;
            }

            /**
             * These accessors put a lowercase letter after get or set (getrId, setrMonoId,
             * getrOperating), unlike getRpId here and getRId in CommentResponse.
             */
            public String getrId() {
                return rId;
            }

            public void setrId(String rId) {
                this.rId = rId;
            }

            public String getRpId() {
                return rpId;
            }

            public void setRpId(String rpId) {
                this.rpId = rpId;
            }

            public String getrMonoId() {
                return rMonoId;
            }

            public void setrMonoId(String rMonoId) {
                this.rMonoId = rMonoId;
            }

            public String getrContents() {
                return rContents;
            }

            public void setrContents(String rContents) {
                this.rContents = rContents;
            }

            public String getCreateTime() {
                return createTime;
            }

            public void setCreateTime(String createTime) {
                this.createTime = createTime;
            }

            public String getReviewNickname() {
                return reviewNickname;
            }

            public void setReviewNickname(String reviewNickname) {
                this.reviewNickname = reviewNickname;
            }

            public int getrOperating() {
                return rOperating;
            }

            public void setrOperating(int rOperating) {
                this.rOperating = rOperating;
            }
        }
    }
}

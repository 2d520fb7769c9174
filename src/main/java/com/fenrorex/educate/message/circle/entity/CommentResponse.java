/*
 * Carries one response body: a post's tId with its praise and review counts, status and
 * visibility, and a list of reviews cut down to an id and a status each. These fields use the same
 * names as LearnCircleResponse.LearnCiecleBean, in a smaller set, and the classes hold nothing but
 * getters and setters.
 */
package com.fenrorex.educate.message.circle.entity;

import java.util.List;

public class CommentResponse {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * reviewCount is stored apart from reviewList, so nothing here keeps the count equal to the
     * list size, and a null reviewList is never replaced by an empty list.
     */
    public static class BodyBean {

        private int praiseCount;
        private String relationship;
        private int reviewCount;
        private int statusInfo;
        private String tId;
        private int visible;
        private List<ReviewListBean> reviewList;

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

        public List<ReviewListBean> getReviewList() {
            return reviewList;
        }

        public void setReviewList(List<ReviewListBean> reviewList) {
            this.reviewList = reviewList;
        }

        /**
         * Only rId and rStatusInfo are kept for each review. The accessors here are getRId and
         * getRStatusInfo, while the review class in LearnCircleResponse uses getrId.
         */
        public static class ReviewListBean {

            private String rId;
            private int rStatusInfo;

            public String getRId() {
                return rId;
            }

            public void setRId(String rId) {
                this.rId = rId;
            }

            public int getRStatusInfo() {
                return rStatusInfo;
            }

            public void setRStatusInfo(int rStatusInfo) {
                this.rStatusInfo = rStatusInfo;
            }
        }
    }
}

/*
 * Holds the transaction list reply as a list of rows. Each row's type field doubles as its
 * multi-item view type, so an adapter built on MultiItemEntity can pick a layout for each row
 * straight from the parsed data.
 */
package com.fenrorex.educate.children.me.bean;

import educate.fenrorex.common.entity.MultiItemEntity;

import java.util.List;

/**
 * Reply of eduTransaction/getTransactionList: the paid orders. In the list, type 1 is the head
 * row and 0 an order.
 */
public class PayListBean {

    /**
     * Null until the parser or setBody fills it.
     */
    private List<BodyBean> body;

    public List<BodyBean> getBody() {
        return body;
    }

    public void setBody(List<BodyBean> body) {
        this.body = body;
    }

    public static class BodyBean implements MultiItemEntity {

        private int type;
        private String amountS;
        private String summary;
        private String createtime;

        public int getType() {
            return type;
        }

        public void setType(int type) {
            this.type = type;
        }

        public String getAmountS() {
            return amountS;
        }

        public void setAmountS(String amountS) {
            this.amountS = amountS;
        }

        public String getSummary() {
            return summary;
        }

        public void setSummary(String summary) {
            this.summary = summary;
        }

        /** Milliseconds, as text. */
        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        /**
         * Returns the same value as getType, so changing the type values the server sends changes
         * which layout each row gets.
         */
        @Override
        public int getItemType() {
            return type;
        }
    }
}

/*
 * Holds the order status reply: a body with the order number and its state, which callers compare
 * with 1 to tell whether the order is paid.
 */
package com.fenrorex.educate.children.me.bean;

/**
 * Reply of eduTransaction/getTransactionStatusByOrderNo: state 1 is paid.
 */
public class PayStatusBean {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean {

        private String order_no;
        /**
         * Defaults to 0 when the reply omits it, which does not match 1 and so reads as not paid.
         */
        private int state;

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public int getState() {
            return state;
        }

        public void setState(int state) {
            this.state = state;
        }
    }
}

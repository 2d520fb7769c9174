/*
 * Holds one payment record under a body field. The inner BodyBean implements Parcelable, so it can
 * be put into an Intent or Bundle. The Parcel constructor reads the sixteen fields in exactly the
 * order writeToParcel writes them, and CREATOR ties the two together when Android rebuilds the
 * object.
 */
package com.fenrorex.educate.children.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class PayInfoBean {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Parcelable record of mixed int and String fields; the parcel format is only the field order
     * shared by the Parcel constructor and writeToParcel.
     */
    public static class BodyBean implements Parcelable {

        /**
         * amount is an int and amountS a String; nothing here converts one into the other, so a
         * caller that sets one must set the other itself.
         */
        private int amount;
        private String amountS;
        private int amountUnit;
        private int bizOpt;
        private int bizType;
        /**
         * Unlike the outer class's body field, this one is a plain String.
         */
        private String body;
        private String code_url;
        private String createtime;
        private int direction;
        private String order_no;
        private int payState;
        private String payer_source;
        private String payerid;
        private int source;
        private String spbill_create_ip;
        private String userid;

        /**
         * A no-argument constructor that leaves every int at 0 and every String null, for callers
         * that fill the fields through setters.
         */
        public BodyBean() {
        }

        /**
         * Each read must match the write at the same position in writeToParcel: int, String, int,
         * int, int, then five Strings and ints in turn. Reordering or adding a field on one side
         * shifts every later read.
         */
        protected BodyBean(Parcel in) {
            amount = in.readInt();
            amountS = in.readString();
            amountUnit = in.readInt();
            bizOpt = in.readInt();
            bizType = in.readInt();
            body = in.readString();
            code_url = in.readString();
            createtime = in.readString();
            direction = in.readInt();
            order_no = in.readString();
            payState = in.readInt();
            payer_source = in.readString();
            payerid = in.readString();
            source = in.readInt();
            spbill_create_ip = in.readString();
            userid = in.readString();
        }

        /**
         * Android looks up a public static field named CREATOR to rebuild the object from a
         * parcel; createFromParcel delegates to the Parcel constructor above.
         */
        public static final Creator<BodyBean> CREATOR = new Creator<BodyBean>() {
            @Override
            public BodyBean createFromParcel(Parcel in) {
                return new BodyBean(in);
            }

            @Override
            public BodyBean[] newArray(int size) {
                return new BodyBean[size];
            }
        };

        public int getAmount() {
            return amount;
        }

        public void setAmount(int amount) {
            this.amount = amount;
        }

        public String getAmountS() {
            return amountS;
        }

        public void setAmountS(String amountS) {
            this.amountS = amountS;
        }

        public int getAmountUnit() {
            return amountUnit;
        }

        public void setAmountUnit(int amountUnit) {
            this.amountUnit = amountUnit;
        }

        public int getBizOpt() {
            return bizOpt;
        }

        public void setBizOpt(int bizOpt) {
            this.bizOpt = bizOpt;
        }

        public int getBizType() {
            return bizType;
        }

        public void setBizType(int bizType) {
            this.bizType = bizType;
        }

        public String getBody() {
            return body;
        }

        public void setBody(String body) {
            this.body = body;
        }

        public String getCode_url() {
            return code_url;
        }

        public void setCode_url(String code_url) {
            this.code_url = code_url;
        }

        public String getCreatetime() {
            return createtime;
        }

        public void setCreatetime(String createtime) {
            this.createtime = createtime;
        }

        public int getDirection() {
            return direction;
        }

        public void setDirection(int direction) {
            this.direction = direction;
        }

        public String getOrder_no() {
            return order_no;
        }

        public void setOrder_no(String order_no) {
            this.order_no = order_no;
        }

        public int getPayState() {
            return payState;
        }

        public void setPayState(int payState) {
            this.payState = payState;
        }

        public String getPayer_source() {
            return payer_source;
        }

        public void setPayer_source(String payer_source) {
            this.payer_source = payer_source;
        }

        public String getPayerid() {
            return payerid;
        }

        public void setPayerid(String payerid) {
            this.payerid = payerid;
        }

        public int getSource() {
            return source;
        }

        public void setSource(int source) {
            this.source = source;
        }

        public String getSpbill_create_ip() {
            return spbill_create_ip;
        }

        public void setSpbill_create_ip(String spbill_create_ip) {
            this.spbill_create_ip = spbill_create_ip;
        }

        public String getUserid() {
            return userid;
        }

        public void setUserid(String userid) {
            this.userid = userid;
        }

        /**
         * Returns 0 because no field holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        /**
         * flags are ignored; all sixteen fields are written in the fixed order the Parcel
         * constructor expects.
         */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeInt(amount);
            dest.writeString(amountS);
            dest.writeInt(amountUnit);
            dest.writeInt(bizOpt);
            dest.writeInt(bizType);
            dest.writeString(body);
            dest.writeString(code_url);
            dest.writeString(createtime);
            dest.writeInt(direction);
            dest.writeString(order_no);
            dest.writeInt(payState);
            dest.writeString(payer_source);
            dest.writeString(payerid);
            dest.writeInt(source);
            dest.writeString(spbill_create_ip);
            dest.writeString(userid);
        }
    }
}

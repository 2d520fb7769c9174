/*
 * Carries the WeChat Pay order fields that the server prepares. The inner body is Parcelable so it
 * can travel in an Intent or Bundle. writeToParcel writes the six strings in a fixed order, the
 * Parcel constructor reads them back in that same order, and CREATOR rebuilds instances for the
 * platform.
 */
package com.fenrorex.educate.children.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A WeChat Pay order as the server prepares it, handed to WXEntryActivity to build the PayReq.
 */
public class WXPayInfoBean {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    public static class BodyBean implements Parcelable {

        private String appid;
        private String mch_id;
        private String prepay_id;
        private String nonce_str;
        private String timestamp;
        private String sign;

        public BodyBean() {
        }

        /**
         * Reads the fields in exactly the order writeToParcel wrote them. Reordering either side,
         * or adding a field to only one side, shifts every later value into the wrong field.
         */
        protected BodyBean(Parcel in) {
            appid = in.readString();
            mch_id = in.readString();
            prepay_id = in.readString();
            nonce_str = in.readString();
            timestamp = in.readString();
            sign = in.readString();
        }

        /**
         * Required by the Parcelable contract: the platform looks it up by this exact name to
         * rebuild a BodyBean from a Parcel, and newArray supplies typed arrays.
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

        @Override
        public int describeContents() {
            // 0 means the parcel holds no file descriptors or other special objects; only strings
            // are written.
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(appid);
            dest.writeString(mch_id);
            dest.writeString(prepay_id);
            dest.writeString(nonce_str);
            dest.writeString(timestamp);
            dest.writeString(sign);
        }

        public String getAppid() {
            return appid;
        }

        public void setAppid(String appid) {
            this.appid = appid;
        }

        public String getMch_id() {
            return mch_id;
        }

        public void setMch_id(String mch_id) {
            this.mch_id = mch_id;
        }

        public String getPrepay_id() {
            return prepay_id;
        }

        public void setPrepay_id(String prepay_id) {
            this.prepay_id = prepay_id;
        }

        public String getNonce_str() {
            return nonce_str;
        }

        public void setNonce_str(String nonce_str) {
            this.nonce_str = nonce_str;
        }

        public String getTimestamp() {
            return timestamp;
        }

        public void setTimestamp(String timestamp) {
            this.timestamp = timestamp;
        }

        public String getSign() {
            return sign;
        }

        public void setSign(String sign) {
            this.sign = sign;
        }
    }
}

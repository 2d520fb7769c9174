/*
 * Holds payment settings: a body with a list of packages and a list of users. BodyBean and both
 * nested types implement Parcelable so the whole tree can go into an Intent or Bundle. BodyBean
 * writes its two lists with writeTypedList, which calls each element's writeToParcel. It reads
 * them back with createTypedArrayList, using PackagesBean.CREATOR and UsersBean.CREATOR to rebuild
 * each element. In every class the Parcel constructor must read fields in the same order
 * writeToParcel writes them.
 */
package com.fenrorex.educate.children.me.bean;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.List;

/**
 * Outer holder; it is not Parcelable itself, so only its BodyBean can be passed through a parcel.
 */
public class PaySettingBean {

    private BodyBean body;

    public BodyBean getBody() {
        return body;
    }

    public void setBody(BodyBean body) {
        this.body = body;
    }

    /**
     * Parcelable container of two lists, written and read in the fixed order packages then users.
     */
    public static class BodyBean implements Parcelable{

        private List<PackagesBean> packages;
        private List<UsersBean> users;

        /**
         * Leaves both lists null until they are set.
         */
        public BodyBean() {
        }

        /**
         * createTypedArrayList rebuilds each element with the given CREATOR. A list written as
         * null by writeTypedList comes back as null, not as an empty list, so readers must handle
         * null.
         */
        protected BodyBean(Parcel in) {
            packages = in.createTypedArrayList(PackagesBean.CREATOR);
            users = in.createTypedArrayList(UsersBean.CREATOR);
        }

        /**
         * Public static CREATOR that Android uses to rebuild the body from a parcel; it delegates
         * to the Parcel constructor.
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

        public List<PackagesBean> getPackages() {
            return packages;
        }

        public void setPackages(List<PackagesBean> packages) {
            this.packages = packages;
        }

        public List<UsersBean> getUsers() {
            return users;
        }

        public void setUsers(List<UsersBean> users) {
            this.users = users;
        }

        /**
         * Returns 0 because nothing in the tree holds a file descriptor.
         */
        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Packages must be written before users, matching the read order in the Parcel
            // constructor.
            dest.writeTypedList(packages);
            dest.writeTypedList(users);
        }


        /**
         * One package entry with eleven fields, all ints or Strings; amount and amountS are kept
         * separately and never converted here.
         */
        public static class PackagesBean implements Parcelable {

            private int amount;
            private String amountS;
            private int bizOpt;
            private String bizOptName;
            private int days;
            private int isValid;
            private String item;
            private int months;
            private int optType;
            private String remark;
            private int statusInfo;

            /**
             * Leaves ints at 0 and Strings null, for callers that fill the fields through setters.
             */
            public PackagesBean() {
            }

            /**
             * Reads eleven values in the order writeToParcel writes them, alternating ints and
             * Strings; a change to one method's order must be made in the other too.
             */
            protected PackagesBean(Parcel in) {
                amount = in.readInt();
                amountS = in.readString();
                bizOpt = in.readInt();
                bizOptName = in.readString();
                days = in.readInt();
                isValid = in.readInt();
                item = in.readString();
                months = in.readInt();
                optType = in.readInt();
                remark = in.readString();
                statusInfo = in.readInt();
            }

            /**
             * Passed to createTypedArrayList by BodyBean, which calls createFromParcel once per
             * package element.
             */
            public static final Creator<PackagesBean> CREATOR = new Creator<PackagesBean>() {
                @Override
                public PackagesBean createFromParcel(Parcel in) {
                    return new PackagesBean(in);
                }

                @Override
                public PackagesBean[] newArray(int size) {
                    return new PackagesBean[size];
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

            public int getBizOpt() {
                return bizOpt;
            }

            public void setBizOpt(int bizOpt) {
                this.bizOpt = bizOpt;
            }

            public String getBizOptName() {
                return bizOptName;
            }

            public void setBizOptName(String bizOptName) {
                this.bizOptName = bizOptName;
            }

            public int getDays() {
                return days;
            }

            public void setDays(int days) {
                this.days = days;
            }

            public int getIsValid() {
                return isValid;
            }

            public void setIsValid(int isValid) {
                this.isValid = isValid;
            }

            public String getItem() {
                return item;
            }

            public void setItem(String item) {
                this.item = item;
            }

            public int getMonths() {
                return months;
            }

            public void setMonths(int months) {
                this.months = months;
            }

            public int getOptType() {
                return optType;
            }

            public void setOptType(int optType) {
                this.optType = optType;
            }

            public String getRemark() {
                return remark;
            }

            public void setRemark(String remark) {
                this.remark = remark;
            }

            public int getStatusInfo() {
                return statusInfo;
            }

            public void setStatusInfo(int statusInfo) {
                this.statusInfo = statusInfo;
            }

            /**
             * Returns 0 because the package holds no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * flags are ignored; fields go out in the same eleven-step order the Parcel
             * constructor reads.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeInt(amount);
                dest.writeString(amountS);
                dest.writeInt(bizOpt);
                dest.writeString(bizOptName);
                dest.writeInt(days);
                dest.writeInt(isValid);
                dest.writeString(item);
                dest.writeInt(months);
                dest.writeInt(optType);
                dest.writeString(remark);
                dest.writeInt(statusInfo);
            }
        }

        /**
         * One user entry of four fields; the expiry is held both as a String and as a long, and
         * nothing here keeps the two in step.
         */
        public static class UsersBean implements Parcelable {

            private String expirationTimeDayEnd;
            private int isMember;
            private String monoid;
            private long totalExpirationTimeDayEndL;

            /**
             * Leaves the Strings null and the numbers at 0 until set.
             */
            public UsersBean() {
            }

            /**
             * Order is String, int, String, long; the last value must be read with readLong to
             * match the writeLong in writeToParcel.
             */
            protected UsersBean(Parcel in) {
                expirationTimeDayEnd = in.readString();
                isMember = in.readInt();
                monoid = in.readString();
                totalExpirationTimeDayEndL = in.readLong();
            }

            /**
             * Used by BodyBean's createTypedArrayList to rebuild each user element.
             */
            public static final Creator<UsersBean> CREATOR = new Creator<UsersBean>() {
                @Override
                public UsersBean createFromParcel(Parcel in) {
                    return new UsersBean(in);
                }

                @Override
                public UsersBean[] newArray(int size) {
                    return new UsersBean[size];
                }
            };

            public String getExpirationTimeDayEnd() {
                return expirationTimeDayEnd;
            }

            public void setExpirationTimeDayEnd(String expirationTimeDayEnd) {
                this.expirationTimeDayEnd = expirationTimeDayEnd;
            }

            public int getIsMember() {
                return isMember;
            }

            public void setIsMember(int isMember) {
                this.isMember = isMember;
            }

            public String getMonoid() {
                return monoid;
            }

            public void setMonoid(String monoid) {
                this.monoid = monoid;
            }

            public long getTotalExpirationTimeDayEndL() {
                return totalExpirationTimeDayEndL;
            }

            public void setTotalExpirationTimeDayEndL(long totalExpirationTimeDayEndL) {
                this.totalExpirationTimeDayEndL = totalExpirationTimeDayEndL;
            }

            /**
             * Returns 0 because the user entry holds no file descriptors.
             */
            @Override
            public int describeContents() {
                return 0;
            }

            /**
             * flags are ignored; the four values are written in the order the Parcel constructor
             * reads them back.
             */
            @Override
            public void writeToParcel(Parcel dest, int flags) {
                dest.writeString(expirationTimeDayEnd);
                dest.writeInt(isMember);
                dest.writeString(monoid);
                dest.writeLong(totalExpirationTimeDayEndL);
            }
        }
    }
}

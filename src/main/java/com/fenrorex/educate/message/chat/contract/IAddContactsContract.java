/*
 * Groups the view and presenter roles for adding contacts: the view handles taps, scanning and QR
 * display, and the presenter runs group, person and barcode lookups, while Model stays empty.
 */
package com.fenrorex.educate.message.chat.contract;

import educate.fenrorex.common.mvp.IView;

/**
 * <p> 类名 : IAddContactsContract.java </p>
 * <p> 备注 : AddContacts mvp 类 </p>
 */
public interface IAddContactsContract {

    interface View extends IView {
        void onClickSameGrade();
        void onClickCreateGroup();
        void onScan();
        void showQRCode();
    }

    interface Presenter{
        void searchGroup(String keyword);
        void getBarCode(String result);
        void searchPerson(String mobile);
    }
    interface Model{

    }
}

/*
 * Backs the contacts screen. getContacts fetches users plus index letters from ContactsModel and
 * gives both to the view. clickDot then finds the first contact whose memo name converts to the
 * tapped letter key and scrolls the view there. The search runs through handleDisposable and walks
 * the list stored by getContacts, so getContacts must have succeeded first. A shared flag tells a
 * real match at position 0 apart from no match.
 */
package com.fenrorex.educate.message.chat.presenter;

import android.annotation.SuppressLint;

import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.util.PinyinUtil;
import com.fenrorex.educate.message.chat.contract.IContactsContract;
import com.fenrorex.educate.message.chat.model.ContactsModel;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.BasePresenter;

import java.util.List;
import java.util.Map;

public class ContactsPresenter extends BasePresenter<IContactsContract.View> implements IContactsContract.Presenter {
    private ContactsModel contactsRepository;
    /**
     * Contacts from the latest successful load, and null until one arrives.
     */
    private List<UserBean> mangerDevices;
    /**
     * True only when the last clickDot search matched the contact at position 0.
     */
    private boolean dotFirstBuull = false;

    public ContactsPresenter( IContactsContract.View iContactsView) {
        super(iContactsView);
        this.contactsRepository = new ContactsModel();
    }

    @SuppressLint("CheckResult")
    @Override
    public void getContacts(String key, boolean isShowLoading) {
        if (isShowLoading) {
            mView.showLoading();
        }
        contactsRepository.queryContacts(key, new BaseDataCallback<Map<String, Object>>() {
            @Override
            public void onSuccess(Map<String, Object> map) {
                onContactsLoaded(map);
            }

            private void onContactsLoaded(Map<String, Object> map) {
                mView.hideLoading();
                // The model's result map holds the users under "key_users" and the index letters
                // under "key_dots"; both casts are unchecked.
                mangerDevices = (List<UserBean>) map.get("key_users");
                mView.refresh(mangerDevices, (List) map.get("key_dots"));
            }

            @Override
            public void onFinish() {
                mView.hideLoading();
            }
        });
    }


    @SuppressLint("CheckResult")
    @Override
    public void clickDot(String key) {
        handleDisposable(new BaseDataCallback<Integer>() {
            @Override
            public void onFinish() {
            }

            @Override
            public void onSuccess(Integer position) {
                onDotMatched(position);
            }

            private void onDotMatched(Integer integer) {
                // Position 0 means either a miss or a match on the first contact. A key matching
                // contact 0 sets the flag and scrolls to 0. A miss emits 0 with the flag false and
                // leaves the list where it is.
                if (integer != 0) {
                    mView.moveToPosition(integer);
                } else if (dotFirstBuull) {
                    mView.moveToPosition(0);
                }
            }
        }, new io.reactivex.ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(io.reactivex.ObservableEmitter<Integer> emitter) {
                int index = 0;
                dotFirstBuull = false;
                // Throws NullPointerException if called before getContacts has stored a list.
                int size = mangerDevices.size();
                for (int i = 0; i < size; i++) {
                    String name = mangerDevices.get(i).getMemoname();
                    String pinyin = PinyinUtil.toPinyin(name);
                    // The comparison is exact and case-sensitive against the pinyin of each memo
                    // name, and the first match ends the scan.
                    if (key.equals(pinyin)) {
                        index = i;
                        // Cleared before the loop, so a miss leaves it false.
                        dotFirstBuull = index == 0;
                        break;
                    }
                }
                emitter.onNext(index);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        contactsRepository.onDestroy();
    }


}

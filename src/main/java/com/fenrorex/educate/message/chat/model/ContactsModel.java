/*
 * Builds the contacts screen data in one emission. It takes the users that UserDb.searchUsers
 * returns for userId, drops the logged-in account, and converts and sorts the rest as UserBean. It
 * adds 26 index entries, A to Z, with only A selected. Both lists go into a map under "key_users"
 * and "key_dots", and the latest disposable is kept for onDestroy.
 */
package com.fenrorex.educate.message.chat.model;

import com.fenrorex.asmack.data.UserDb;
import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.UserBean;
import com.fenrorex.asmack.util.LoginCache;
import com.fenrorex.educate.message.chat.contract.IContactsContract;
import com.fenrorex.educate.message.chat.entity.ContactsDotBean;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.util.RxUtils;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.disposables.Disposable;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactsModel implements IContactsContract.Model {

    private Disposable disposable;

    @Override
    public void queryContacts(String userId, BaseDataCallback<Map<String, Object>> callback) {

        disposable = RxUtils.subscribeWithCallback(callback, new ObservableOnSubscribe<Map<String, Object>>() {
            @Override
            public void subscribe(ObservableEmitter<Map<String, Object>> emitter) {
                List<UserEntity> userEntities = UserDb.searchUsers(userId);
                // Stays null when the search returns null or nothing, so "key_users" then holds
                // null, not an empty list.
                List<UserBean> userBeans = null;
                if (userEntities != null && userEntities.size() > 0) {
                    for (UserEntity entity : userEntities) {
                        if (userBeans == null) {
                            userBeans = new ArrayList<>();
                        }

                        // The monoid is compared in its string form, made by concatenation, with
                        // the login monoid. Only non-matching users are kept, so if the sole match
                        // is the logged-in user the list ends up empty.
                        if(!("" + entity.getMonoid()).equals(LoginCache.getLogin().monoid)) {
                            userBeans.add(toUserBean(entity));
                        }
                    }
                    // Only reached after at least one loop pass, so the list exists here. The
                    // order is UserBean's natural ordering.
                    Collections.sort(userBeans);
                }

                List<ContactsDotBean> dots = new ArrayList<>();
                // Incrementing the char walks from 'A' to 'Z' over the 26 passes.
                char letter = 'A';
                for (int i = 0; i < 26; i++) {
                    ContactsDotBean dotBean = new ContactsDotBean();
                    dotBean.setFirstWord(String.valueOf(letter));
                    dotBean.setSelected(i == 0 ? true : false);
                    dots.add(dotBean);
                    letter++;
                }

                // Sized for the two keys put below.
                Map<String, Object> map = new HashMap<>(2);

                map.put("key_users", userBeans);
                map.put("key_dots", dots);

                emitter.onNext(map);
            }
        });
    }

    private UserBean toUserBean(UserEntity userEntity) {
        UserBean userBean = new UserBean();
        // The username gets "@" appended, so "alice" becomes "alice@".
        userBean.setUsername(userEntity.getUsername() + "@");
        userBean.setMonoid(userEntity.getMonoid());
        userBean.setAvatar(userEntity.getAvatar());
        userBean.setNickname(userEntity.getNickname());
        userBean.setSex(userEntity.getSex());
        userBean.setIntro(userEntity.getIntro());
        userBean.setRelationship(userEntity.getRelationship());
        userBean.setAdr(userEntity.getAdr());
        userBean.setBirthdate(userEntity.getBirthdate());
        userBean.setCreationDate(userEntity.getCreationDate());
        userBean.setMemoname(userEntity.getMemoname());
        return userBean;
    }

    @Override
    public void onDestroy() {
        if(disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
    }
}

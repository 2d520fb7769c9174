/*
 * Builds a UserBean from a UserEntity by copying the thirteen profile fields one to one. The
 * entity's local row id has no counterpart in the bean, so it is dropped.
 */
package com.fenrorex.asmack.data;

import com.fenrorex.asmack.entity.UserEntity;
import com.fenrorex.asmack.model.UserBean;

/**
 * Turns a stored user back into the bean the server sends, the reverse of UserDb.saveUserFromBean.
 */
public class UserBeanConverter {

    public static UserBean toUserBean(UserEntity entity) {
        UserBean bean = new UserBean();
        // isCheck and isInGroup are not set, so a bean made here starts unticked and outside any
        // group.
        bean.setMonoid(entity.getMonoid());
        bean.setUsername(entity.getUsername());
        bean.setNickname(entity.getNickname());
        bean.setAvatar(entity.getAvatar());
        bean.setBirthdate(entity.getBirthdate());
        bean.setAdr(entity.getAdr());
        bean.setIntro(entity.getIntro());
        bean.setRelationship(entity.getRelationship());
        bean.setCreationDate(entity.getCreationDate());
        bean.setSex(entity.getSex());
        bean.setMemoname(entity.getMemoname());
        bean.setReason(entity.getReason());
        bean.setSource(entity.getSource());
        return bean;
    }
}

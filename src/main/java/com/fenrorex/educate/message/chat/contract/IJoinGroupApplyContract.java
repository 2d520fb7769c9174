/*
 * Join-request roles: the presenter loads details for one notification and accepts or refuses it.
 * The model returns the details as a key-value map and reports each decision through a Boolean
 * callback. The view shows the map and is told through opreateSuccess.
 */
package com.fenrorex.educate.message.chat.contract;

import com.fenrorex.asmack.entity.NotiListEntity;

import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.fenrorex.common.mvp.IModel;
import educate.fenrorex.common.mvp.IView;

import java.util.Map;

/**
 * <p> 类名 : IJoinGroupApplyContract.java </p>
 * <p> 备注 : 加群申请 </p>
 */
public interface IJoinGroupApplyContract {
    interface View extends IView{
        void getInfoSuccess(Map<String, Object> map);
        void opreateSuccess();
    }
    interface Model extends IModel{
        void queryInfo(NotiListEntity notiEntity, BaseDataCallback<Map<String, Object>> callback);
        void agreeApply(NotiListEntity notiEntity,BaseDataCallback<Boolean>callback);
        void refuseApply(NotiListEntity notiEntity,String reason,BaseDataCallback<Boolean>callback);
    }
    interface Presenter {
        void getInfo(NotiListEntity notiEntity);
        void agreeApply(NotiListEntity notiEntity);
        /**
         * Takes no reason, while Model.refuseApply needs one, so the presenter must supply that
         * String itself.
         */
        void refuseApply(NotiListEntity notiEntity);

    }
}

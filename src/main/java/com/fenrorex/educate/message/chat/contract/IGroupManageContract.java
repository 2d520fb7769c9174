package com.fenrorex.educate.message.chat.contract;

import educate.fenrorex.common.mvp.IView;

/**
 * <p> 类名 : IGroupManageContract.java </p>
 * <p> 备注 : 群管理 MVP 类 </p>
 */
public interface IGroupManageContract {
    /**
     * All three interfaces are empty, and any method added becomes mandatory for every
     * implementer.
     */
    interface View extends IView{

    }
    interface Model{

    }
    interface Presenter{

    }
}

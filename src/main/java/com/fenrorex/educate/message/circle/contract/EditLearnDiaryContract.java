/*
 * Declares the view callbacks for diary editing: an int-coded operation result and a list of
 * EditLearnDiaryBean items to display.
 */
package com.fenrorex.educate.message.circle.contract;

import com.fenrorex.educate.message.circle.entity.EditLearnDiaryBean;

import educate.fenrorex.common.mvp.IView;

import java.util.ArrayList;

public interface EditLearnDiaryContract {

    interface EditDiaryView extends IView {

        void onOperateResult(int operate);

        void refreshDiaries(ArrayList<EditLearnDiaryBean> list);

    }

}

/*
 * The MVP contract for the dialogue screen. The presenter adds nothing to IPresenter. The view
 * shows and refreshes dialogue lines, plays a line's audio at a list position, reports a
 * recording's result with the tries left, and returns class info to the caller.
 */
package com.fenrorex.educate.children.curriculum.activity.dialogue;

import com.fenrorex.educate.children.curriculum.bean.ClassDialogueBean;

import educate.fenrorex.common.bean.ClassInfoBean;
import educate.dosmono.common.mvp.IPresenter;
import educate.fenrorex.common.mvp.IView;

import java.util.List;

public interface DialogueContract {
    interface Presenter extends IPresenter {


    }

    /**
     * The presenter drives every one of these methods, and DialogueActivity implements them.
     */
    interface View2 extends IView {

        /**
         * 显示对话
         **/
        void showDialogues(List<ClassDialogueBean> dialogues);

        /**
         * 刷新 对话列表
         */
        void refreshDialogue();

        /**
         * @param playPath  对话播放录音文件
         * @param diPosition 对话列表 索引
         * 对话 录音播放
         */
        void onSpeechResult(String playPath, int diPosition);

        /**
         * @param result                 评测结果是否正确
         * @param corrected                是否还能作答
         */
        void showRecordState(boolean result, int corrected);

        /**
         * 返回课程信息
         */
        void returnClassInfo(ClassInfoBean.BodyBean classInfo);
    }
}

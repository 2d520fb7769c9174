/*
 * Defines the view and presenter sides of a hold-to-record chat screen. The presenter receives the
 * phases of the record gesture (start, moving, cancel, stop) along with word-list and course
 * requests. It answers through the view, which shows course info and the recording overlay, adds
 * chat messages and plays the welcome audio.
 */
package com.fenrorex.educate.children.risk.activity;

import educate.fenrorex.common.bean.ClassTodayBean;
import educate.fenrorex.common.mvp.IView;

public interface IRiskContract {

    interface View extends IView {

        /**
         * 显示课程信息
         */
        void showCourse(ClassTodayBean.BodyBean body);

        /**
         * 更新录音状态
         * @param type
         * 0 -- 录音中
         * 1 -- 上移取消
         * 3 -- 隐藏
         * @param duration
         * 录音时长
         */
        void updateState(int type, int duration);

        /**
         * RiskActivity creates its chat adapter here, so this must run before addChatMsg or
         * playWelcome.
         */
        void showHead(String code);

        /**
         * 添加聊天信息
         */
        void addChatMsg(String id, String content, boolean isMine);

        /**
         * 播放欢迎语
         */
        void playWelcome(String id);

        /**
         * 获取时长
         */
        int getDuration(String code);
    }

    interface Presenter {

        /**
         * 开始录音
         */
        void recordStart();

        /**
         * 录音中
         */
        void recording();

        /**
         * 取消录音
         */
        void recordCancel();

        /**
         * 录音结束
         */
        void recordStop();

        /**
         * 获取单词列表
         */
        void getWordList(boolean isFirst);

        /**
         * 打开课程
         */
        void openCourse();

    }
}

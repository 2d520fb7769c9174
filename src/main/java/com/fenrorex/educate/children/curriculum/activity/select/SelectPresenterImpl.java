/*
 * Runs a picture-choice exercise over the elements passed in the Intent, one at a time. Each
 * element is shown and its audio played, with one automatic replay a second after the first
 * playback ends. Picks arrive through scheduleResult and are handled two seconds later on
 * MessageHandler2. A right pick records a pass; a wrong one costs one of three chances, and a fail
 * is recorded when none are left. After the last element the records are uploaded unless data_from
 * is 5, and finishSession decides how a result is returned and the screen closed.
 */
package com.fenrorex.educate.children.curriculum.activity.select;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.fenrorex.educate.children.curriculum.R;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassPassBean;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.fenrorex.common.util.NetworkUtils2;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class SelectPresenterImpl extends NavigationPresenter<SelectContract.SelectView> implements SelectContract.SelectPresenter {

    private List<ClassInfoBean.BodyBean.ElementInfoBean> elements;
    private List<ClassPassBean> passRecords;
    private final EducationApi dataHelper;
    private final long monoId;
    private final int audioLang;

    private MessageHandler2 handler;
    private ClassInfoBean.BodyBean classBody;
    private ClassInfoBean.BodyBean.ElementInfoBean currentElement;

    private long startTime;
    private int dataFrom;
    private int classSid;
    private int elementIndex;
    /**
     * Wrong picks left on the current element; loadElement resets it to 3.
     */
    private int remainingChances = 3;

    // play stage: 0-playing; 1-replay scheduled after first playback
    private int playState;

    public SelectPresenterImpl(Context context, SelectContract.SelectView view) {
        super(context, view);
        elements = new ArrayList<>();
        passRecords = new ArrayList<>();
        handler=new MessageHandler2(this);
        dataHelper=new EducationApi();
        monoId=Long.parseLong(UserHelper.getMonoId(mContext));
        audioLang= CourseHelper.getAudioLangByCourse(context);
    }

    @Override
    public void initData(Intent arguments) {
        super.initData(arguments);
        if (arguments != null) {
            dataFrom = arguments.getIntExtra("data_from", 1);
            classSid = arguments.getIntExtra("class_sid", -1);
            classBody=arguments.getParcelableExtra("class_info");
            elements.addAll(classBody.getElementInfo());
            // Sidtype 3 gets the sentence title and enlarged text. Otherwise audioLang 3 picks the
            // en title, and any other value picks the zh title.
            mView.setTitle(mContext.getString(classBody.getSidtype()==3? R.string.select_sentence_title :(audioLang==3? R.string.select_en_title :R.string.select_zh_title)));
            if(classBody.getSidtype()==3)mView.enlargeText();
            // classBody and its element list must be present, because with an empty list
            // elements.get(0) throws.
            loadElement();
        }
    }

    private void loadElement(){
        // Resets per-element state, so each element gets a fresh timer, three chances and its own
        // automatic replay.
        startTime = System.currentTimeMillis();
        playState=0;
        remainingChances=3;
        currentElement=elements.get(elementIndex);
        if(mView!=null)mView.showElement(currentElement);
        playCurrentAudio();
    }

    private void playCurrentAudio(){
        if((playState==0||playState==1)&&mView!=null)mView.playAudio(currentElement.getAudio());
    }

    public void onAudioCompleted(){
        if(playState==0){
            playState=1;
            // Only the first completion schedules a replay: playState moves to 1, so the replay's
            // own completion schedules nothing.
            handler.sendEmptyMessageDelayed(0,1000);
        }
    }

    public void replayAudio(){
        playCurrentAudio();
    }

    public void scheduleResult(boolean right){
        // Cancels a pending automatic replay so it cannot start during feedback. In the message,
        // arg1 0 means right and 1 means wrong.
        handler.removeMessages(0);
        Message message=handler.obtainMessage(1);
        message.arg1=right?0:1;
        handler.sendMessageDelayed(message,2000);
    }

    private void recordAnswer(boolean passed) {
        // Pass sign 0 is a pass and 1 a fail. The int cast applies before the division, so 4700 ms
        // gives 4 seconds.
        ClassPassBean passBean = new ClassPassBean(currentElement.getSid(), currentElement.getSidtype(),
                currentElement.getSubtype(),passed?0:1, "",(int)(System.currentTimeMillis()-startTime)/ 1000,
                currentElement.getClasstid());
        passRecords.add(passBean);
        advance();
    }

    private void advance() {
        ++elementIndex;
        // Past the last element, for example index 3 of 3 elements, the records are submitted
        // instead of loading another element.
        if(elementIndex<elements.size())loadElement();
        else submitRecords();
    }

    private void submitRecords() {
        // data_from 5 skips the upload. Without a network the screen closes with no result.
        if (dataFrom == 5) finishSession();
        else if (!NetworkUtils2.isNetworkConnected(mContext)) mView.killMyself();
        else {
            mView.showLoading();
            dataHelper.settingSpecialCompletion(monoId, dataFrom, classBody.getLearnId(), passRecords, new RequestCallback<String>() {
                @Override
                public void onSuccess(String object) throws JSONException {
                    String status = object;
                    onSubmitted(status);
                }

                public void onSubmitted(String status) {
                    finishSession();
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    mView.killMyself();
                }
            });
        }
    }

    private void finishSession(){
        // The checks run in this order: no network closes the screen; data_from 2 returns the
        // local body; data_from 5 goes through reportResult. Otherwise a body not marked last
        // returns directly, and only the last one queries the server summary.
        if (!NetworkUtils2.isNetworkConnected(mContext)) mView.killMyself();
        else if(dataFrom == 2)returnResult();
        else if(dataFrom == 5)reportResult();
        else if (classBody.getIsLast()!= 1) returnResult();
        else{
            dataHelper.queryClassLearnProcess(monoId, classBody.getClasstid(), classSid, new RequestCallback<ClassInfoBean>() {
                @Override
                public void onSuccess(ClassInfoBean object) throws JSONException {
                    ClassInfoBean body = object;
                    onSummaryLoaded(body);
                }

                public void onSummaryLoaded(ClassInfoBean body) {
                    mView.hideLoading();
                    if (body != null && body.getBody() != null &&
                            isSummaryPassed(body.getBody())) {
                        // The fetched body is returned only when it passes isSummaryPassed; the
                        // screen closes either way.
                        mView.finishWithResult(body.getBody());
                    }
                    mView.killMyself();
                }

                @Override
                public void onFailed(int code) {
                    // The callback's default failure handling runs only when no class_sid was
                    // passed.
                    if(classSid==-1)super.onFailed(code);
                    mView.hideLoading();
                    mView.killMyself();
                }
            });
        }
    }

    private void returnResult(){
        // Marks the body with subtype 5 before handing it back, and sets the result before closing
        // the screen.
        classBody.setSubtype(5);
        mView.hideLoading();
        mView.finishWithResult(classBody);
        mView.killMyself();
    }

    private void reportResult() {
        int isRight = classBody.getIsRight();
        String wrongWordId = "";
        // The loop stops at the first failed record and clears isRight. If none failed,
        // wrongWordId ends as the last record's sid; for example, records for A then B give B.
        if (isRight == 1) {
            for (ClassPassBean bean : passRecords) {
                wrongWordId = bean.getSid();
                if (bean.getPassSign()==1) {
                    isRight = 0;
                    break;
                }
            }
        }
        classBody.setIsRight(isRight);
        // The wrong word is removed on the server only for a last, wrong-word body still marked
        // right, and returnResult waits for that call to succeed.
        if (classBody.getIsLast() == 1 && classBody.getIsWrongWord() == 1
                && isRight == 1) {
            mView.showLoading();
            dataHelper.removeWrongWord(monoId, wrongWordId, new RequestCallback<String>() {
                @Override
                public void onSuccess(String object) throws JSONException {
                    String status = object;
                    onWrongWordRemoved(status);
                }

                public void onWrongWordRemoved(String status) throws JSONException {
                    returnResult();
                }

                @Override
                public void onFailed(int code) {
                    mView.hideLoading();
                    super.onFailed(code);
                    mView.killMyself();
                }
            });
        }else returnResult();
    }

    private boolean isSummaryPassed(ClassInfoBean.BodyBean body) {
        // A classSid of -1, the default when class_sid is missing, always counts as passed.
        return classSid==-1 || 1 == body.getClassSummary();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (handler != null) {
            // Drops pending replay and answer messages so none of them run after destroy.
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        if (dataHelper != null) {
            dataHelper.onDestroy();
        }
    }

    /**
     * Static and holding the presenter weakly, so queued delayed messages do not keep it alive.
     * Message what 0 is a replay and what 1 is a pick outcome.
     */
    private static class MessageHandler2 extends Handler {
        WeakReference<SelectPresenterImpl> presenterRef;

        public MessageHandler2(SelectPresenterImpl presenter) {
            presenterRef = new WeakReference<>(presenter);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (presenterRef != null && presenterRef.get() != null) {
                SelectPresenterImpl presenter = presenterRef.get();
                if(msg.what==0)presenter.playCurrentAudio();
                else if(msg.what==1){
                    if(msg.arg1==0)presenter.recordAnswer(true);
                    else{
                        --presenter.remainingChances;
                        // With 3 chances, the first two wrong picks only decrement the count; the
                        // third reaches 0 and records a fail.
                        if(presenter.remainingChances<=0)presenter.recordAnswer(false);
                    }
                }
            }
        }
    }
}

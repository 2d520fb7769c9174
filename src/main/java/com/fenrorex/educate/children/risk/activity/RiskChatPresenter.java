/*
 * Runs a voice chat screen: the child records speech, the recognizer turns it into text, the text
 * goes to a chat server, and the reply is turned into audio and shown in the view. The view drives
 * recording through recordStart, recording, recordCancel and recordStop; RecordHandler adds a
 * countdown and an automatic stop. Recognizer and synthesizer answers come back on their own
 * threads and are posted to the handler before they touch the view. One shared ChatInfo holds the
 * message in progress, and each step overwrites it before refreshChatView shows it and uploads it.
 * Loading the avatar, today's course and opening a course are separate request paths to the same
 * view.
 */
package com.fenrorex.educate.children.risk.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.fenrorex.educate.children.risk.R;

import educate.dosmono.common.activity.navigation.NavigationPresenter;
import educate.fenrorex.common.api.EducationApi;
import educate.fenrorex.common.api.SpeechRecognizer2;
import educate.fenrorex.common.api.SpeechSynthesizer2;
import educate.fenrorex.common.bean.AuthorityManagementBean;
import educate.fenrorex.common.bean.ClassInfoBean;
import educate.fenrorex.common.bean.ClassTodayBean;
import educate.dosmono.common.bean.UploadBean;
import educate.dosmono.common.constant.StoragePaths;
import educate.fenrorex.common.entity.UserEntity;
import educate.fenrorex.common.entity.helper.CourseHelper;
import educate.fenrorex.common.entity.helper.UserHelper;
import educate.fenrorex.common.httprequest.BaseDataCallback;
import educate.dosmono.common.httprequest.HttpService;
import educate.fenrorex.common.httprequest.RequestCallback;
import educate.dosmono.common.httprequest.RetrofitClient;
import educate.fenrorex.common.listener.INavItemClickListener;
import educate.fenrorex.common.listener.IRecordAudioCallback;
import educate.fenrorex.common.listener.ISynthesisAudioCallback;
import educate.dosmono.common.util.AudioMerger;
import educate.dosmono.common.util.FileUtils2;
import educate.dosmono.common.util.LogUtils;
import educate.fenrorex.common.util.NetworkUtils2;
import educate.dosmono.common.util.RxUtils;
import educate.fenrorex.common.util.SynthesisFlag;
import educate.dosmono.common.util.ToastUtil;

import io.reactivex.functions.Consumer;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.io.File;
import java.lang.ref.WeakReference;

import okhttp3.ResponseBody;

import org.json.JSONException;

public class RiskChatPresenter extends NavigationPresenter<IRiskContract.View> implements IRiskContract.Presenter,
        IRecordAudioCallback, ISynthesisAudioCallback {

    /**
     * Speech-to-text engine; it writes the recording to a file and reports text or errors back to
     * this presenter through the callback set in the constructor.
     */
    private SpeechRecognizer2 recognizer;
    private SpeechSynthesizer2 synthesizer;
    private final EducationApi apiClient;
    /**
     * Parsed once from the stored id and reused as the user id in every course, upload and message
     * request.
     */
    private final long monoId;
    /**
     * The value 3 selects English texts and the "en" code; any other value selects Chinese and
     * "zh".
     */
    private final int languageId;
    private final String languageCode;
    // 0 recording, 1 cancelling, 3 idle
    private int recordState = 3;
    /**
     * Wall-clock time of recordStart; the countdown and the recorded duration are both measured
     * from it.
     */
    private long recordStartTime = 0;
    /**
     * Taken in recordStop from the cancelling state and read later by onRecognizerError, which may
     * arrive after the state has been reset.
     */
    private boolean cancelled;
    /**
     * Milliseconds between start and stop; 1000 or less counts as too short, and
     * handleRecordResult stores it as whole seconds.
     */
    private long recordDuration;
    /**
     * A single slot reused for every message, so each flow overwrites the fields the previous one
     * set.
     */
    private ChatInfo chatInfo = new ChatInfo();
    /**
     * Built with the no-argument constructor, so it uses the looper of the thread that creates the
     * presenter; the engine callbacks post to it to reach the main thread.
     */
    private RecordHandler handler = new RecordHandler(this);

    /**
     * Registers this presenter as the callback for both engines; Long.parseLong throws if the
     * stored mono id is null or not numeric.
     */
    public RiskChatPresenter(Context context, IRiskContract.View view) {
        super(context, view);
        recognizer = new SpeechRecognizer2(context);
        recognizer.setCallback(this);
        synthesizer = new SpeechSynthesizer2(context);
        synthesizer.setCallback(this);

        apiClient = new EducationApi();
        monoId = Long.parseLong(UserHelper.getMonoId(mContext));
        languageId = CourseHelper.getLanguageId(context);
        languageCode = languageId == 3 ? "en" : "zh";
    }

    @Override
    public void initData(Intent intent) {
        // The avatar is read inside an observable and then passed to showHead. Only on success
        // does the welcome message (type 32) start, so the welcome is never played when the avatar
        // read fails.
        RxUtils.subscribeWithCallback(new BaseDataCallback<String>() {
            @Override
            public void onSuccess(String data) {
                showAvatar(data);
            }

            private void showAvatar(String data) {
                mView.showHead(data);
                prepareChatMessage(32, "");
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String error) {
                mView.showHead("");
            }
        }, new ObservableOnSubscribe<String>() {
            @Override
            public void subscribe(ObservableEmitter<String> e) throws Exception {
                // Falls back to an empty string when there is no entity or no avatar, so onSuccess
                // receives "" rather than null.
                UserEntity entity = mView.getUserEntity();
                String head;
                if (entity != null && !TextUtils.isEmpty(entity.getAvatarImg())) {
                    head = entity.getAvatarImg();
                } else {
                    head = "";
                }
                e.onNext(head);
            }
        });

        // The course request starts at once, without waiting for the avatar, and shows a toast if
        // the device is offline.
        getWordList(true);
    }

    @Override
    public void getWordList(boolean showToast) {
        // When offline, the toast is optional and no request is sent.
        if (!NetworkUtils2.isNetworkConnected(mContext)) {
            if (showToast)
                ToastUtil.showResId(mContext, R.string.error_network);
            return;
        }
        // Both a class type and a class id must be stored, or the method returns without a request
        // or a message.
        if (!CourseHelper.isSetClassType(mContext) || !CourseHelper.isSetClassId(mContext)) {
            return;
        }
        apiClient.queryTodayCourseDetails(monoId, new RequestCallback<ClassTodayBean>() {
            @Override
            public void onSuccess(ClassTodayBean today) throws JSONException {
                onTodayCourse(today);
            }

            private void onTodayCourse(ClassTodayBean today) {
                // An empty response is ignored like a failed one, and the view keeps whatever
                // course it shows.
                if (today == null || today.getBody() == null) {
                    return;
                }
                mView.showCourse(today.getBody());
            }

            @Override
            public void onFailed(int error) {
            }
        });
    }

    @Override
    public void openCourse() {
        // With a class set, navigation item 1 is shown and its callback loads the learning
        // progress with -1 before opening the transfer screen; without a class, the curriculum
        // choice screen opens with data_from 6.
        if (CourseHelper.isSetClassType(mContext) && CourseHelper.isSetClassId(mContext)) {
            navigation(1, new INavItemClickListener() {
                @Override
                public void onCallback(int itemId) {
                    mView.showLoading();
                    apiClient.queryClassLearnProcess(monoId, CourseHelper.getClassId(mContext), -1, new
                            RequestCallback<ClassInfoBean>() {
                                @Override
                                public void onSuccess(ClassInfoBean classInfo) throws JSONException {
                                    onClassInfo(classInfo);
                                }

                                private void onClassInfo(ClassInfoBean classInfo) {
                                    mView.hideLoading();
                                    if (classInfo != null && classInfo.getBody() != null) {
                                        openClassTransfer(classInfo.getBody(), -1);
                                    } else {
                                        mView.showMessage(R.string.error_request_failed);
                                    }
                                }

                                @Override
                                public void onFailed(int error) {
                                    // The spinner is hidden before the base failure handling runs,
                                    // so it does not stay on screen.
                                    mView.hideLoading();
                                    super.onFailed(error);
                                }
                            });
                }

                @Override
                public boolean onInterceptHint(AuthorityManagementBean.BodyBean body) {
                    return false;
                }
            });
        } else {
            Intent intent = new Intent("com.educate.children.curriculum.choice");
            intent.putExtra("data_from", 6);
            mView.launchActivity(intent);
        }
    }

    /**
     * The class body travels as an Intent extra, so it must be Serializable or Parcelable.
     */
    private void openClassTransfer(ClassInfoBean.BodyBean body, int classSid) {
        Intent intent = new Intent("com.educate.children.curriculum.transfer");
        intent.putExtra("class_info", body);
        intent.putExtra("data_from", 1);
        intent.putExtra("class_sid", classSid);
        mView.launchActivity(intent);
    }

    /**
     * Ignored while already recording; from cancelling (1) or idle (3) it starts over. Message 1
     * at 20 s starts the countdown with about 10 s left, and message 0 at 30 s forces a stop. The
     * audio goes to a new aac file in riskDir (type 35).
     */
    @Override
    public void recordStart() {
        if (recordState != 0) {
            recordStartTime = System.currentTimeMillis();
            recordState = 0;
            mView.updateState(recordState, -1);
            handler.sendEmptyMessageDelayed(1, 20000);
            handler.sendEmptyMessageDelayed(0, 30000);
            if (recognizer != null)
                recognizer.start(languageId, getAudioFile(35));
        }
    }

    @Override
    public void recording() {
        // Unless idle, this returns the state to recording (for example from cancelling). It
        // reports the remaining seconds only in the last ten. Example: 25,300 ms after start, time
        // is 4,700 and tick is 4, which is shown; 5 s after start, tick is 25, so -1 is sent.
        if (recordState != 3) {
            recordState = 0;
            long time = 30000 - (System.currentTimeMillis() - recordStartTime);
            int tick = (int) (time / 1000);
            if (tick < 0 || tick > 10) {
                mView.updateState(recordState, -1);
            } else {
                mView.updateState(recordState, tick);
            }
        }
    }

    @Override
    public void recordCancel() {
        // Only marks the state as cancelling and updates the view; the recognizer keeps running
        // until recordStop decides to cancel it.
        if (recordState != 1) {
            recordState = 1;
            long time = 30000 - (System.currentTimeMillis() - recordStartTime);
            int tick = (int) (time / 1000);
            if (tick < 0 || tick > 10) {
                mView.updateState(recordState, -1);
            } else {
                mView.updateState(recordState, tick);
            }
        }
    }

    @Override
    public void recordStop() {
        // Both timers are cleared first so a pending auto-stop or countdown message cannot fire
        // after the stop. cancelled is read before the state is reset to idle.
        handler.removeCallbacksAndMessages(null);
        cancelled = (recordState == 1);
        // When already idle, a second stop (timer plus finger release) does nothing more.
        if (recordState != 3) {
            recordState = 3;
            mView.updateState(recordState, -1);
            recordDuration = System.currentTimeMillis() - recordStartTime;
            // Three outcomes: 1000 ms or less cancels and shows a hint; a cancelled take cancels
            // silently; otherwise stop lets the recognizer deliver text to onRecognizerResult.
            if (recordDuration <= 1000) {
                mView.showMessage(R.string.risk_record_short_time);
                if (recognizer != null) {
                    recognizer.cancel();
                }
            } else if (cancelled) {
                if (recognizer != null) {
                    recognizer.cancel();
                }
            } else {
                if (recognizer != null) {
                    recognizer.stop();
                }
            }
        }
    }

    @Override
    public void onRecognizeEncodeFile(String filePath) {
    }

    @Override
    public void onRecognizerError(int errType) {
        // The engines answer on their own threads; the chat view is touched on the main thread.
        if (handler != null && Looper.myLooper() != Looper.getMainLooper()) {
            // Re-posts itself to the handler, so the rest runs on the handler's thread.
            handler.post(() -> onRecognizerError(errType));
            return;
        }
        if (mView != null) {
            mView.hideLoading();
        }
        // Checked in order: a short take shows the hint; a cancelled take is silent; error 10118
        // after the state is idle is silent; 20001 shows the network message; any other code is
        // only logged.
        if (recordDuration <= 1000) {
            if (mView != null) {
                mView.showMessage(R.string.risk_record_short_time);
            }
        } else if (cancelled) {
        } else if (errType == 10118 && recordState == 3) {
        } else if (errType == 20001) {
            if (mView != null) {
                mView.showMessage(R.string.error_network);
            }
        } else {
            LogUtils.e("RecordAudioModel  onRecognizerError：" + errType);
        }
    }

    @Override
    public void onRecognizerResult(int partIndex, int totalPart, boolean lastPart, String text, String
            filePath) {
        // Each part is handled the same way, whatever partIndex or lastPart says. Results are
        // dropped once onDestroy has set handler to null.
        if (handler != null) handler.post(() -> handleRecordResult(text, filePath));
    }

    /**
     * An empty text shows a hint and deletes the file. A text with a non-empty file becomes the
     * child's own message (type 35) and is sent for a reply. Otherwise a failure message is shown
     * and the file deleted.
     */
    private void handleRecordResult(String text, String filePath) {
        File file = new File(filePath);
        if (TextUtils.isEmpty(text)) {
            if (mView != null) {
                mView.showMessage(R.string.risk_record_no_talk);
                mView.hideLoading();
            }
            FileUtils2.deletePath(filePath);
        } else if (file.exists() && file.length() != 0) {
            if (mView != null) {
                mView.showLoading();
            }
            chatInfo.type = 35;
            chatInfo.text = text;
            chatInfo.path = filePath;
            chatInfo.userId = monoId + "";  //mono_id
            chatInfo.appId = "100004";
            // Truncated to whole seconds: 3,800 ms gives 3.
            chatInfo.duration = (int) (recordDuration / 1000);
            // The child's message is shown and uploaded before the reply request, because the
            // reply later overwrites chatInfo.
            refreshChatView();
            requestChatReply(text);
        } else {
            if (mView != null) {
                mView.hideLoading();
                mView.showMessage(R.string.risk_record_failed);
            }
            FileUtils2.deletePath(filePath);
        }
    }

    /**
     * Posts the text and language code as a form to the chat server, with a 60-second timeout. The
     * base URL comes from the educate.chat.server system property or a default. The call runs on
     * the io scheduler and is observed on the main thread, and addDisposable registers it. A
     * non-empty body becomes a reply (34); an empty body or an error becomes the not-understood
     * message (33).
     */
    public void requestChatReply(String text) {
        if (mView != null) {
            mView.showLoading(R.string.text_loading);
        }

        addDisposable(RetrofitClient.getRetrofitWithTimeout(60 * 1000).create(HttpService.class).postForm(
                System.getProperty("educate.chat.server", "http://203.0.113.10:9505") + "/assistant/chat/communicate", text, languageCode).subscribeOn(io.reactivex.schedulers.Schedulers.io()).observeOn(io.reactivex
                .android.schedulers.AndroidSchedulers.mainThread()).subscribe(new Consumer<ResponseBody>() {
            @Override
            public void accept(ResponseBody body) throws Exception {
                onReply(body);
            }

            private void onReply(ResponseBody body) throws Exception {
                if (mView != null) {
                    mView.hideLoading();
                }
                if (body != null) {
                    // string() reads the whole body once; if it throws, RxJava routes the
                    // exception to the error consumer below, which also falls back to type 33.
                    String content = body.string();
                    if (!TextUtils.isEmpty(content)) {
                        prepareChatMessage(34, content);
                        return;
                    }
                }
                prepareChatMessage(33, "");
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                onError(throwable);
            }

            private void onError(Throwable throwable) throws Exception {
                LogUtils.i("error：" + throwable.toString());
                if (mView != null) {
                    mView.hideLoading();
                }
                prepareChatMessage(33, "");
            }
        }));
    }

    /**
     * Fills chatInfo for the given type and starts synthesis into chatInfo.path; the result
     * arrives in onSynthesisResult. For 32 and 33, a cached non-empty file is shown at once and
     * synthesis is skipped. A reply (34) is always synthesized into a fresh mp3 path.
     */
    private void prepareChatMessage(int type, String text) {
        if (type == 34) {
            chatInfo.type = type;
            chatInfo.text = text;
            chatInfo.path = getAudioFile(type);
        } else if (type == 32) {
            chatInfo.type = type;
            chatInfo.text = languageId == 3 ? "talk with me!" : "和我聊天吧!";
            chatInfo.path = getAudioFile(type);
            File file = new File(chatInfo.path);
            // getAudioFile returns a found wav or else an mp3 path that may not exist yet; the
            // length check also rejects an empty file left at that path.
            if (file.exists() && file.length() > 0) {
                refreshChatView();
                return;
            }
        } else if (type == 33) {
            chatInfo.type = type;
            chatInfo.text = languageId == 3 ?
                    "I can't understand what you are talking. try again!" : "我听不懂你在说什么，请再说一次";
            chatInfo.path = getAudioFile(type);
            File file = new File(chatInfo.path);
            if (file.exists() && file.length() > 0) {
                refreshChatView();
                return;
            }
        }
        synthesizer.start(chatInfo.type, chatInfo.text, languageId, chatInfo.path, false);
    }

    /**
     * Hides the loading first. Own recordings (35) and replies (34) are uploaded with the chatInfo
     * values at this moment. Then 35 is shown on the child's side (true), 33 and 34 on the other
     * side, and 32 is played as the welcome instead of being added to the list.
     */
    private void refreshChatView() {
        if (mView != null) {
            mView.hideLoading();
        }
        if (chatInfo.type == 35 || chatInfo.type == 34) {
            uploadRecordAudio(chatInfo.userId, chatInfo.appId, chatInfo.path, chatInfo.text, chatInfo
                    .duration);
        }
        if (chatInfo.type == 35) {
            if (mView != null) {
                mView.addChatMsg(chatInfo.text, chatInfo.path, true);
            }
        } else if (chatInfo.type == 33 || chatInfo.type == 34) {
            if (mView != null) {
                mView.addChatMsg(chatInfo.text, chatInfo.path, false);
            }
        } else if (chatInfo.type == 32) {
            if (mView != null) {
                mView.playWelcome(chatInfo.path);
            }
        }
    }

    @Override
    public void onSynthesisResult(int type, int flag, String path) {
        if (handler != null && Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> onSynthesisResult(type, flag, path));
            return;
        }
        if (SynthesisFlag.isAudioFile(flag)) {
            applySynthesisPath(chatInfo.type, path);
        } else if (SynthesisFlag.isPcmData(flag)) {
            convertPcmToWav(type, path);
        }

    }

    @Override
    public void onSynthesisError(int type, int error) {
        if (handler != null && Looper.myLooper() != Looper.getMainLooper()) {
            handler.post(() -> onSynthesisError(type, error));
            return;
        }
        //SDK合成异常（默认不提示给用户，统一使用正常处理文件来播放）
        chatInfo.path = "";
        // The message is still shown with its text, with an empty audio path.
        refreshChatView();
    }

    /**
     * The wav target comes from getAudioPath; for 32 and 33 it is the fixed "<lang>_welcome.wav"
     * or "<lang>_receive.wav", which getAudioFile finds next time, so these clips are synthesized
     * once per language. Other types have no target, and the method just hides the loading. The
     * source path's extension is switched to pcm, and the merge runs at 16000 Hz through
     * handleDisposable.
     */
    private void convertPcmToWav(int type, String srcPath) {
        final String wavPath = getAudioPath(type);
        if (wavPath == null) {
            if (mView != null) {
                mView.hideLoading();
            }
            return;
        }
        final String pcmFile = FileUtils2.changeFileExtension(srcPath, "pcm");
        handleDisposable(new BaseDataCallback<Boolean>() {
            @Override
            public void onSuccess(Boolean data) {
                onConverted(data);
            }

            private void onConverted(Boolean data) {
                // true applies the wav path; false or an error (onFail) shows the text with no
                // audio.
                if (data) {
                    applySynthesisPath(type, wavPath);
                } else {
                    chatInfo.path = "";
                    refreshChatView();
                }
            }

            @Override
            public void onFinish() {
            }

            @Override
            public void onFail(String error) {
                LogUtils.e("Pcm2Wav error:" + error);
                chatInfo.path = "";
                refreshChatView();
            }
        }, new ObservableOnSubscribe<Boolean>() {
            @Override
            public void subscribe(ObservableEmitter<Boolean> e) throws Exception {
                e.onNext(AudioMerger.mergePcmFilesToWavFile(new File(pcmFile), wavPath, 16000));
            }
        });
    }

    /**
     * Stores the final audio path. For a reply (34), it also reads the clip length from the view
     * in milliseconds, keeps whole seconds and sets the two ids before refreshChatView uploads the
     * message.
     */
    private void applySynthesisPath(int type, String path) {
        chatInfo.path = path;
        if (34 == type) {
            chatInfo.duration = mView.getDuration(path) / 1000;
            chatInfo.userId = "100004";
            chatInfo.appId = monoId + "";

        }
        refreshChatView();
    }

    /**
     * Gives wav targets for converted PCM: fixed cache names for 32 and 33, a generated name for
     * 34, and null for any other type.
     */
    private String getAudioPath(int type) {
        if (32 == type) {
            return FileUtils2.createFile(StoragePaths.audioDir, languageCode + "_welcome.wav");
        } else if (34 == type) {
            return FileUtils2.createFile(StoragePaths.riskDir, FileUtils2
                    .generateWavName());
        } else if (33 == type) {
            return FileUtils2.createFile(StoragePaths.audioDir, languageCode +
                    "_receive.wav");
        }
        return null;
    }

    /**
     * Gives paths where synthesis or recording writes: a cached wav or an mp3 fallback for 32 and
     * 33, a new mp3 for replies (34), a new aac for recordings (35), and null otherwise.
     */
    private String getAudioFile(int type) {
        if (32 == type) {
            String file = FileUtils2.findFileContaining(StoragePaths.audioDir, languageCode + "_welcome.wav");
            if (file == null) {
                file = FileUtils2.createFile(StoragePaths.audioDir, languageCode + "_welcome" +
                        ".mp3");
            }
            return file;
        } else if (34 == type) {
            return FileUtils2.createFile(StoragePaths.riskDir, FileUtils2.generateFileName("mp3"));
        } else if (33 == type) {
            String file = FileUtils2.findFileContaining(StoragePaths.audioDir, languageCode + "_receive.wav");
            if (file == null) {
                file = FileUtils2.createFile(StoragePaths.audioDir, languageCode + "_receive" +
                        ".mp3");
            }
            return file;
        } else if (35 == type) {
            return FileUtils2.createFile(StoragePaths.riskDir, FileUtils2.generateFileName("aac"));
        }
        return null;
    }

    /**
     * Two chained requests: the audio file is uploaded first, then the server path it returns is
     * saved with the text and duration. A missing path or a failure is only logged and never shown
     * to the user.
     */
    private void uploadRecordAudio(final String mono_id, final String app_id, String filePath, final String
            text, final int duration) {
        apiClient.uploadFile(mono_id, 1, new File(filePath), new RequestCallback<UploadBean>() {
            @Override
            public void onSuccess(UploadBean upload) throws JSONException {
                onUploaded(upload);
            }

            private void onUploaded(UploadBean upload) throws JSONException {
                if (upload == null || upload.getBody() == null || TextUtils.isEmpty(upload.getBody().getFilePath
                        ())) {
                    LogUtils.i("uploadAudioFile error：" + (upload == null ? "response is Null" : upload
                            .toString()));
                    return;
                }
                uploadChatRecord(mono_id, app_id, upload.getBody().getFilePath(), text, duration);
            }

            @Override
            public void onFailed(int error) {
                LogUtils.i("uploadAudioFile error：" + error);
            }
        });
    }

    /**
     * A successful save is ignored; failures are only logged.
     */
    private void uploadChatRecord(final String mono_id, final String app_id, String filepath, final String
            text, final int duration) {
        apiClient.saveMessage(mono_id, app_id, filepath, text, duration, new RequestCallback<String>() {
            @Override
            public void onSuccess(String upload) throws JSONException {
                onSaved(upload);
            }

            private void onSaved(String upload) throws JSONException {
            }

            @Override
            public void onFailed(int error) {
                LogUtils.i("uploadRiskChat error：" + error);
            }
        });
    }

    /**
     * Releases the engines and the API client, then clears the handler and sets it to null so
     * later engine callbacks stop posting. Last, it deletes riskDir with the recordings and
     * replies; the welcome and fallback cache in audioDir is kept.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (synthesizer != null) {
            synthesizer.destroy();
        }
        if (recognizer != null) {
            recognizer.destroy();
        }
        if (apiClient != null) {
            apiClient.onDestroy();
        }
        if (handler != null) {
            handler.removeCallbacksAndMessages(null);
            handler = null;
        }
        FileUtils2.deleteDirectory(StoragePaths.riskDir);
    }

    /**
     * Fields are package-private and written directly by the presenter's steps; nothing resets
     * them between messages.
     */
    class ChatInfo {
        // 32 welcome, 33 not understood, 34 reply, 35 own recording
        int type;
        String text;
        String path;
        /**
         * Both ids are sent as strings with the upload and the saved message.
         */
        String userId;
        String appId;
        /**
         * Whole seconds, not milliseconds.
         */
        int duration;
    }

    // Message 1 ticks the countdown, message 0 stops recording at the time limit.
    private static class RecordHandler extends Handler {
        /**
         * A weak reference, so delayed messages still queued do not keep the presenter alive.
         */
        private WeakReference<RiskChatPresenter> activityRef;

        public RecordHandler(RiskChatPresenter activity) {
            activityRef = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // If the presenter has been collected, the message is dropped.
            if (activityRef == null || activityRef.get() == null) {
                return;
            }
            RiskChatPresenter activity = activityRef.get();
            // An auto-stop follows the same path as a user release; the state is then 0, so the
            // take is not treated as cancelled and its text is processed.
            if (msg.what == 0) {
                activity.recordStop();
            } else if (msg.what == 1) {
                // Fires first at 20 s, so time is about 10,000 and tick is 10, then it reschedules
                // itself every second. It stops when tick goes negative or when recordStop removes
                // all messages.
                long time = 30000 - (System.currentTimeMillis() - activity.recordStartTime);
                int tick = (int) (time / 1000);
                if (tick >= 0) {
                    activity.mView.updateState(activity.recordState, tick);
                    sendEmptyMessageDelayed(1, 1000);
                }
            }
        }
    }
}

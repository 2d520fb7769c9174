/*
 * Wraps text-to-speech for a single caller. start builds a request for one session, text, language
 * and output path. The result reaches the ISynthesisAudioCallback only when the engine reports
 * onFinished. onAudio just stores the latest reply, and onFinished turns it into a result or, if
 * none arrived, an error with codes 0 and -1. Engine errors are forwarded with their own two
 * codes.
 */
package educate.fenrorex.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.fenrorex.model.ai.synthesis.ICallback;
import com.fenrorex.model.ai.synthesis.SynthesisReply;
import com.fenrorex.model.ai.synthesis.TtsSynthesisModel;

import educate.fenrorex.common.listener.ISynthesisAudioCallback;
import educate.dosmono.common.util.LogUtils;

public class SpeechSynthesizer2 {

    private Context context;
    private TtsSynthesisModel synthesizer;
    private ISynthesisAudioCallback callback;
    // the engines answer on their own thread: the listener gets each event on the main thread
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Holds the last reply seen by onAudio. If several arrive before onFinished, only the last one
     * is reported.
     */
    private SynthesisReply audio = null;
    private ICallback synthesisCallback = new ICallback() {
        @Override
        public void onStarted(int i) {

        }

        @Override
        public void onAudio(@Nullable SynthesisReply reply) {
            LogUtils.i("onAudio:" + (reply == null ? "null" : reply.getAudioPath() + reply.getSession()));
            audio = reply;
        }

        @Override
        public void onFinished(int i) {

            LogUtils.i("onFinished:" + i);
            // The reply of this run is taken and cleared here, before the next run can deliver audio.
            final SynthesisReply finishedAudio = audio;
            audio = null;
            mainHandler.post(() -> {
            if (callback != null) {
                if (finishedAudio == null){
                    // A finished run that delivered no audio is reported with codes 0 and -1, the
                    // same pair Translator uses for a null reply.
                    callback.onSynthesisError(0, -1);
                }else {
                    callback.onSynthesisResult(
                            finishedAudio.getSession(), finishedAudio.getAudioType(), finishedAudio.getAudioPath());
                }
            }
            });
        }

        @Override
        public void onError(int i, int i1) {
            LogUtils.i("onAudio  onError:" + i);
            mainHandler.post(() -> {
            if (callback != null) {
                callback.onSynthesisError(i, i1);
            }
            });
        }
    };

    public SpeechSynthesizer2(Context context) {
        this.context = context;
    }

    /**
     * isShortSentence drives setAutoPlay directly. Each call builds a new synthesizer and
     * overwrites the field, so destroy reaches only the latest one.
     */
    public void start(int session, String text, int langId, String path, boolean isShortSentence){
        synthesizer = TtsSynthesisModel.Companion.obtainRequest(context)
                .setSessionId(session)
                .setLanguageId(langId)
                .setText(text)
                .setAutoPlay(isShortSentence)
                .setAudioPath(path)
                .setCallback(synthesisCallback)
                .build();
        synthesizer.start();
    }

    public void destroy(){
        if (synthesizer != null) {
            synthesizer.destroy();
        }
    }

    public void setCallback(ISynthesisAudioCallback callback) {
        this.callback = callback;
    }
}

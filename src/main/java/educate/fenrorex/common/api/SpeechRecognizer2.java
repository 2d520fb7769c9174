/*
 * Wraps the speech recognizer for a single caller. start builds a new recognizer configured with
 * the language, the output path and a codec chosen from that path's extension. The recognizer's
 * result, encoded-file and error events are forwarded to the IRecordAudioCallback. stop, cancel
 * and destroy act on the most recently started recognizer and do nothing before the first start.
 */
package educate.fenrorex.common.api;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.fenrorex.model.ai.AudioFormat;
import com.fenrorex.model.ai.recognizer.ICallback;
import com.fenrorex.model.ai.recognizer.RecognizerReply;

import educate.fenrorex.common.listener.IRecordAudioCallback;
import educate.dosmono.common.util.LogUtils;

public class SpeechRecognizer2 {

    private Context context;
    private com.fenrorex.model.ai.recognizer.SpeechRecognizer2 recognizer;
    private IRecordAudioCallback recordCallback;
    // the engines answer on their own thread: the listener gets each event on the main thread
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    private ICallback recognizerCallback = new ICallback() {
        @Override
        public void onResult(@Nullable RecognizerReply reply) {
            // The whole body runs in the posted runnable, so the null check and the listener call
            // both happen on the main thread.
            mainHandler.post(() -> {
            LogUtils.i("onResult:" + (reply == null ? "null" : reply.getAudioPath()));
            if (recordCallback != null) {
                // A null reply is reported as onRecognizeEncodeFile(null), not as an error.
                // Listeners see it the same way as an encode event that has no path.
                if (reply == null){
                    recordCallback.onRecognizeEncodeFile(null);
                }else {
                    recordCallback.onRecognizerResult(reply.getSession(), reply.getLangId(), reply.getStream(),
                            reply.getText(), reply.getAudioPath());
                }
            }
            });
        }

        @Override
        public void onEncodeFile(@Nullable String path) {

            LogUtils.i("onEncodeFile:" + path);
            mainHandler.post(() -> {
            // recordCallback is read when the posted runnable runs, so a listener set or cleared
            // in the meantime decides who receives the event.
            if (recordCallback != null) {
                recordCallback.onRecognizeEncodeFile(path);
            }
            });
        }

        @Override
        public void onError(int code) {

            LogUtils.i("onError:" + code);
            mainHandler.post(() -> {
            if (recordCallback != null) {
                recordCallback.onRecognizerError(code);
            }
            });
        }
    };

    public SpeechRecognizer2(Context context) {
        this.context = context;
    }

    /**
     * Each call builds a new recognizer and overwrites the field, so stop, cancel and destroy
     * reach only the latest one.
     */
    public void start(int langId, String path){

        // The path decides both where the audio is saved, through setAudioPath, and its format,
        // through setExtra with the codec from getCodecType.
        recognizer = com.fenrorex.model.ai.recognizer.SpeechRecognizer2.Companion.obtain(context)
                .setMode(0)
                .setLangId(langId)
                .setAudioSaved(true)
                .setExtra(getCodecType(path))
                .setAudioPath(path)
                .setCallback(recognizerCallback)
                .build();
        recognizer.start();
    }

    public void stop(){
        if (recognizer != null){
            recognizer.stop();
        }
    }

    public void cancel(){
        if (recognizer != null){
            recognizer.cancel();
        }
    }

    public void destroy(){
        if (recognizer != null){
            recognizer.destroy();
        }
    }

    public void setCallback(IRecordAudioCallback recordCallback) {
        this.recordCallback = recordCallback;
    }

    // Picks the encoding from the file extension: aac files use the aac format, everything else the default one.
    private int getCodecType(String audioPath){
        if (!TextUtils.isEmpty(audioPath)) {
            // For "rec/a.AAC" the last dot gives "AAC", which matches case-insensitively and
            // yields aac. For "rec.v1/clip" the text after the dot is "v1/clip", so it falls
            // through to wav, as do null, "" and names with no dot.
            int position = audioPath.lastIndexOf(".");
            if (position != -1) {
                String type = audioPath.substring(position + 1);
                if ("aac".equalsIgnoreCase(type)) {
                    return AudioFormat.INSTANCE.aac();
                }
            }
        }
        return AudioFormat.INSTANCE.wav();
    }
}

/*
 * Wraps a translation model for a single caller. start configures a model with the session, the
 * text and the source and target languages. Its result or error goes to the
 * ITranslateLangCallback, and a null reply becomes onTranslateError(0, -1). Unlike the two speech
 * wrappers, nothing here is posted to the main thread, so the listener runs on whatever thread the
 * model calls back on.
 */
package educate.fenrorex.common.api;

import android.content.Context;
import android.support.annotation.Nullable;

import com.fenrorex.model.ai.translate.ICallback;
import com.fenrorex.model.ai.translate.TranslateModel2;
import com.fenrorex.model.ai.translate.TranslateReply;

import educate.fenrorex.common.listener.ITranslateLangCallback;

public class Translator {

    private Context context;
    private TranslateModel2 translator;
    private ITranslateLangCallback callback;
    private ICallback translateCallback = new ICallback() {

        @Override
        public void onResult(@Nullable TranslateReply translateReply) {
            // The listener is read on each event, so setting it to null stops delivery without
            // touching the model.
            if (callback != null) {
                if (translateReply != null) {
                    callback.onTranslateResult(translateReply.getSession(), translateReply.getText());
                }else {
                    callback.onTranslateError(0, -1);
                }
            }
        }

        @Override
        public void onError(int i, int i1) {

            if (callback != null) {
                callback.onTranslateError(i, i1);
            }
        }
    };


    public Translator(Context context) {
        this.context = context;
    }

    /**
     * Builds a new model on each call and keeps only the latest in translator, so destroy affects
     * just that one. The reply's session is passed to the listener, which lets the caller tell
     * overlapping results apart.
     */
    public void start(int session, String text, int srcLang, int dstLang){
        translator = TranslateModel2.Companion.getModel(context)
                .setSession(session)
                .setSrcLangId(srcLang)
                .setText(text)
                .setDstLangId(dstLang)
                .setCallback(translateCallback)
                .getModel();
        translator.start();
    }

    public void destroy(){
        if (translator != null) {
            translator.destroy();
        }
    }

    public void setCallback(ITranslateLangCallback callback) {
        this.callback = callback;
    }
}

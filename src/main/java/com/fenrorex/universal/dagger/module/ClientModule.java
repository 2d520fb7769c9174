/*
 * Supplies the client services to their factories: a Translate built on the stored Context, the
 * INSTANCE fields of Recorder, Recognition and Synthesis, and the SparseArray of Language entries
 * that ConfigUtils.INSTANCE.getLanguages gives for that Context.
 */
package com.fenrorex.universal.dagger.module;

import android.content.Context;
import android.util.SparseArray;

import com.fenrorex.universal.entity.language.Language;
import com.fenrorex.universal.record.Recorder;
import com.fenrorex.universal.speech.Recognition;
import com.fenrorex.universal.speech.Synthesis;
import com.fenrorex.universal.translate.Translate;
import com.fenrorex.universal.utils.ConfigUtils;

public class ClientModule {
    private Context context;

    public ClientModule(Context context) {
        this.context = context;
    }

    /**
     * Unlike the other providers, this one constructs a new Translate on every call.
     */
    public Translate provideTranslate() {
        return new Translate(context);
    }

    public Recorder provideRecorder() {
        return Recorder.INSTANCE;
    }

    public Recognition provideRecognition() {
        return Recognition.INSTANCE;
    }

    public Synthesis provideSynthesis() {
        return Synthesis.INSTANCE;
    }

    public SparseArray<Language> provideLanguages() {
        return ConfigUtils.INSTANCE.getLanguages(context);
    }
}

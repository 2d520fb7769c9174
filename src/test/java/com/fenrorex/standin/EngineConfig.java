package com.fenrorex.standin;

import android.content.Context;

import com.fenrorex.universal.common.Constant;
import com.fenrorex.universal.utils.config.LanguageHelper;

import java.io.File;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

/** Puts the tests' language config where ConfigUtils reads it and reloads it, as the config download does. */
public final class EngineConfig {
    private EngineConfig() {
    }

    public static void install(Context context) throws Exception {
        File target = new File(Constant.getConfigPath(context), "mono_language_config.json");
        try (InputStream in = EngineConfig.class.getResourceAsStream("/engines/mono_language_config.json")) {
            Files.copy(in, target.toPath(), StandardCopyOption.REPLACE_EXISTING);
        }
        // the helper lives on between tests: point it at this test's application and reload
        LanguageHelper helper = LanguageHelper.Companion.build(context);
        helper.setContextRef(new WeakReference<>(context));
        helper.configChanged();
    }

    /** back to the config the app ships (its asset), for the tests that follow */
    public static void uninstall(Context context) {
        new File(Constant.getConfigPath(context), "mono_language_config.json").delete();
        LanguageHelper helper = LanguageHelper.Companion.build(context);
        helper.setContextRef(new WeakReference<>(context));
        helper.configChanged();
    }

    /** the 16 kHz mono PCM of the recorded test clip (the WAV without its 44-byte header) */
    public static byte[] clipPcm() throws Exception {
        try (InputStream in = EngineConfig.class.getResourceAsStream("/engines/hello_16k.wav")) {
            byte[] wav = in.readAllBytes();
            byte[] pcm = new byte[wav.length - 44];
            System.arraycopy(wav, 44, pcm, 0, pcm.length);
            return pcm;
        }
    }
}

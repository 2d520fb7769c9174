/*
 * Builds a RecognitionClient from a config object. createDataClient supplies an empty
 * authentication URI and proxy port and passes through createClientWithDefaults and
 * createClientWithOptions to buildConfig. buildConfig sets the locale, key, authentication URI and
 * proxy host, a silence timeout and an endpoint chosen by the recognition mode.
 */
package com.fenrorex.microsoft.recognizer.java;

import android.content.Context;
import android.text.TextUtils;

import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents;
import com.microsoft.cognitiveservices.speechrecognition.a;
import com.microsoft.cognitiveservices.speechrecognition.i;

public class RecognitionFactory {

    private static a buildConfig(Context context, i recognitionMode, String locale, String subscriptionKey, String authenticationUri, String proxyHost, String proxyPort) {
        a config = new a(context);
        config.setLocale(locale);
        config.b(subscriptionKey);
        config.c(authenticationUri);
        config.d(proxyHost);

        // 设置超时时间
        int initialSilenceTimeoutMs = (recognitionMode == i.LongDictation ? -1 : 5000);
        config.a(initialSilenceTimeoutMs);

        // ShortPhrase and unmatched modes share the base endpoint; only LongDictation uses the
        // continuous path.
        switch (recognitionMode) {
            case ShortPhrase:
                config.a("https://websockets.platform.bing.com/ws/speech/recognize");
                break;
            case LongDictation:
                config.a("https://websockets.platform.bing.com/ws/speech/recognize/continuous");
                break;
            default:
                config.a("https://websockets.platform.bing.com/ws/speech/recognize");
                break;
        }

        // This runs after the endpoint call and uses the same config.a(String) method; on the
        // createDataClient path the port is empty, so the call is skipped.
        if (!TextUtils.isEmpty(proxyPort)) {
            config.a(proxyPort);
        }
        return config;
    }

    public static RecognitionClient createDataClient(
            Context context,
            i recognitionMode,
            String locale,
            String subscriptionKey,
            ISpeechRecognitionServerEvents listener) {
        return createClientWithDefaults(context, recognitionMode, locale, subscriptionKey, "", listener);
    }

    private static RecognitionClient createClientWithDefaults(
            Context context,
            i recognitionMode,
            String locale,
            String subscriptionKey,
            String authenticationUri,
            ISpeechRecognitionServerEvents listener) {
        return createClientWithOptions(context, recognitionMode, locale, subscriptionKey, authenticationUri, "", listener);
    }

    private static RecognitionClient createClientWithOptions(
            Context context,
            i recognitionMode,
            String locale,
            String subscriptionKey,
            String authenticationUri,
            String proxyPort,
            ISpeechRecognitionServerEvents listener) {
        // The application context is taken again here, and the proxy host is fixed to an empty
        // string.
        final a config = buildConfig(context.getApplicationContext(), recognitionMode, locale, subscriptionKey, authenticationUri, "", proxyPort);
        return new RecognitionClient(config, recognitionMode, listener);
    }

}

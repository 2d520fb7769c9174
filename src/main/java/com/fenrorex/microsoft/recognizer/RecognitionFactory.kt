/*
 * Builds preference objects for the speech service and wraps them in RecognitionClient instances.
 * Both createDataClient overloads go through buildPrefs, one with the application Context and one
 * with a null Context. Both always pass an empty LUIS subscription id.
 */
package com.fenrorex.microsoft.recognizer

import android.content.Context
import android.text.TextUtils
import com.microsoft.cognitiveservices.speechrecognition.ISpeechRecognitionServerEvents
import com.microsoft.cognitiveservices.speechrecognition.a
import com.microsoft.cognitiveservices.speechrecognition.i

object RecognitionFactory {

    private fun buildPrefs(context: Context?, recognitionMode: i, locale: String, clientId: String,
                           luisAppid: String, luisSubscriptionId: String, serviceUri: String?): a {
        val prefs = a(context)
        prefs.setLocale(locale)
        prefs.b(clientId)
        prefs.c(luisAppid)
        prefs.d(luisSubscriptionId)
        // LongDictation passes -1, and every other mode passes 5000.
        prefs.a(if (recognitionMode == i.LongDictation) -1 else 5000)
        // Picks the endpoint by mode. Any mode other than LongDictation gets the same endpoint as
        // ShortPhrase.
        when (recognitionMode) {
            i.ShortPhrase -> prefs.a("https://websockets.platform.bing.com/ws/speech/recognize")
            i.LongDictation -> prefs.a("https://websockets.platform.bing.com/ws/speech/recognize/continuous")
            else -> prefs.a("https://websockets.platform.bing.com/ws/speech/recognize")
        }
        // Runs after the mode-based endpoint is set, so a non-empty serviceUri replaces it. Null
        // or empty keeps the default.
        if (!TextUtils.isEmpty(serviceUri)) {
            prefs.a(serviceUri)
        }
        return prefs
    }

    /*
	 * Create and initialize the recognition preferences
	 */
    fun CreatePrefs(
            recognitionMode: i,
            locale: String,
            clientId: String,
            luisAppid: String,
            luisSubscriptionId: String,
            serviceUri: String?): a {
        // Passes a null Context to buildPrefs.
        return buildPrefs(null, recognitionMode, locale, clientId, luisAppid, luisSubscriptionId, serviceUri)
    }

    /**
     * Java callers get overloads that leave out serviceUri and then luisAppid. Both default to
     * empty, which buildPrefs treats as no endpoint override.
     */
    @JvmOverloads
    fun createDataClient(context: Context, recognitionMode: i, locale: String, clientId: String, luisAppid: String = "", serviceUri: String = "", events: ISpeechRecognitionServerEvents): RecognitionClient {
        // Passes the application context rather than the caller's Context.
        val prefs = buildPrefs(context.applicationContext, recognitionMode, locale, clientId, luisAppid, "", serviceUri)
        return RecognitionClient(prefs, recognitionMode, events)
    }

    @JvmOverloads
    fun createDataClient(recognitionMode: i, locale: String, clientId: String, luisAppid: String = "", serviceUri: String = "", events: ISpeechRecognitionServerEvents): RecognitionClient {
        val prefs = CreatePrefs(recognitionMode, locale, clientId, luisAppid, "", serviceUri)
        return RecognitionClient(prefs, recognitionMode, events)
    }

}

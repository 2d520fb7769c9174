/*
 * Starts the iFlytek speech SDK on a background thread, taking the app id from stored
 * configuration or from ApiKeys. The first run, tracked by a flag in shared preferences, turns
 * Wi‑Fi on and waits for it before creating the SDK utility. The file also turns
 * recognition-result JSON into plain text by joining the "w" word fields.
 */
package com.fenrorex.library.iflytek

import android.content.Context
import android.text.TextUtils
import com.fenrorex.device.ApiKeys
import com.fenrorex.universal.entity.key.Key
import com.fenrorex.universal.utils.ConfigUtils
import com.iflytek.cloud.Setting
import com.iflytek.cloud.SpeechConstant
import com.iflytek.cloud.SpeechUtility
import org.json.JSONObject
import org.json.JSONTokener

object Iflytek {

    /**
     * Returns at once; the SDK is created later on the new thread. On the first run the Wi‑Fi step
     * comes before SDK creation; later runs go straight to startInitIflytek.
     */
    fun initIflytek(context: Context) {
        Thread(Runnable {
            if (!isInitIflytek(context)) {
                if (!WifiUtil.isWifiEnabled(context)) {
                    WifiUtil.enableWifiAndWait(context)
                    startInitIflytek(context)
                } else {
                    startInitIflytek(context)
                }
                // The flag is written after startInitIflytek returns and its result is not
                // checked, so the Wi‑Fi step happens only on the first launch.
                setIflytekInit(context)
            } else {
                startInitIflytek(context)
            }
        }).start()
    }

    private fun startInitIflytek(context: Context) {
        // Uses the recognizer key of configuration entry 0. ApiKeys supplies the app id when the
        // entry, its recognizer or its appid is null.
        val key: Key? = ConfigUtils.getKey(context, 0)?.recognizer
        val appid = key?.appid ?: ApiKeys.getIflytekAppid()

        // The SDK takes one comma-separated key=value parameter string.
        SpeechUtility.createUtility(context, SpeechConstant.APPID + "=" + appid
                + ",force_login=true")
        Setting.setShowLog(false)
    }

    private fun isInitIflytek(context: Context): Boolean {
        return context.getSharedPreferences("iflytek-init",
            Context.MODE_PRIVATE).getBoolean("init", false)
    }

    private fun setIflytekInit(context: Context) {
        context.getSharedPreferences("iflytek-init",
            Context.MODE_PRIVATE).edit().apply {
            putBoolean("init", true)
            apply()
        }
    }

    /**
     * Expects {"ws":[{"cw":[{"w":…}]}]} and takes only the first candidate of each ws entry: ws
     * entries with "he" and "llo" give "hello". A parse error returns the text gathered so far.
     */
    fun parserIatResult(json: String): String {
        val builder = StringBuffer()
        try {
            val root = JSONObject(JSONTokener(json))
            val words = root.getJSONArray("ws")
            for (i in 0..(words.length() - 1)) {
                val wsItem: JSONObject = words.getJSONObject(i)
                val items = wsItem.getJSONArray("cw")
                val obj: JSONObject = items.getJSONObject(0)
                builder.append(obj.getString("w"))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        return builder.toString()
    }

    /**
     * Walks cn.st.rt[].ws[].cw[].w and appends every candidate in each cw array, unlike
     * parserIatResult, which keeps only the first. A missing or null key skips that branch rather
     * than throwing.
     */
    fun parserStreamResult(json: String?): String {
        val builder = StringBuilder()
        // Null or empty input returns "" before any parsing.
        if (TextUtils.isEmpty(json)) return ""
        try {
            val jsonObject = JSONObject(json)

            if (jsonObject.has("cn") && !jsonObject.isNull("cn")) {
                val nbestObject = jsonObject.getJSONObject("cn")

                if (nbestObject.has("st") && !nbestObject.isNull("st")) {
                    val wsObject = nbestObject.getJSONObject("st")

                    if (wsObject.has("rt") && !wsObject.isNull("rt")) {
                        val rtArray = wsObject.getJSONArray("rt")

                        if (rtArray != null && rtArray.length() > 0) {
                            for (i in 0..rtArray.length() - 1) {
                                val rtObj = rtArray.getJSONObject(i)!!

                                if (rtObj.has("ws") && !rtObj.isNull("ws")) {
                                    val wsArray = rtObj.getJSONArray("ws")

                                    if (wsArray != null && wsArray.length() > 0) {
                                        for (j in 0..wsArray.length() - 1) {
                                            val wsObj = wsArray.getJSONObject(j)!!

                                            if (wsObj.has("cw") && !wsObj.isNull("cw")) {
                                                val cwArray = wsObj.getJSONArray("cw")

                                                if (cwArray != null && cwArray.length() > 0) {
                                                    for (t in 0..cwArray.length() - 1) {
                                                        val cwObj = cwArray.getJSONObject(t)!!

                                                        if (cwObj.has("w")
                                                                && !cwObj.isNull("w")) {
                                                            builder.append(cwObj.getString("w"))
                                                        }
                                                    }
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
        } catch (e: Exception) {
            // Malformed JSON is logged, and the text appended before the error is still returned.
            e.printStackTrace()
        }
        return builder.toString()
    }
}
